/*
 * Caches the views of one discussion row and returns them through getters for an adapter to fill.
 * These are the date, the user name, a circular profile picture plus a plain image variant, the
 * question text, a count shown in the votes view and a ProgressWheel. The shared typeface goes
 * onto date, user name and votes.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import solrifen.e_campus.R;
import solrifen.e_campus.ui.ProgressWheel;
import solrifen.e_campus.utilities.Utilities;

public class DiscussionViewHolder extends RecyclerView.ViewHolder {

    TextView time;
    TextView date;
    TextView userName;
    /**
     * Two picture views are kept: profile_pic as a CircleImageView and profile_pic_img as a plain
     * ImageView. Which one is shown is left to the code that binds the row.
     */
    CircleImageView profilePic;

    TextView votes;
    TextView topicDiscussion;
    ProgressWheel progressWheel;
    ImageView profilePicImg;


    public DiscussionViewHolder(View view) {
        super(view);
        Typeface typeFace = Utilities.createTypeFace(view.getContext());


        date = (TextView) view.findViewById(R.id.post_date);
        userName = (TextView) view.findViewById(R.id.user_name);
        profilePic = (CircleImageView) view.findViewById(R.id.profile_pic);
        topicDiscussion = (TextView) view.findViewById(R.id.discussion_question);
        // The field named votes reads the number_answers view.
        votes = (TextView) view.findViewById(R.id.number_answers);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        profilePicImg = (ImageView) view.findViewById(R.id.profile_pic_img);


        date.setTypeface(typeFace);
        // time is never looked up in the layout, so it may still be null here
        if (time != null) {
            time.setTypeface(typeFace);
        }
        userName.setTypeface(typeFace);
        votes.setTypeface(typeFace);

    }

    public ImageView getProfilePicImg() {
        return profilePicImg;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getUserName() {
        return userName;
    }

    public TextView getVotes() {
        return votes;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getTime() {
        return time;
    }

    public TextView getTopicDiscussion() {
        return topicDiscussion;
    }

    public ProgressWheel getProgressWheel() {
        return progressWheel;
    }
}
