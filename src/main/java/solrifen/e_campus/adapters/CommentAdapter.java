/*
 * Fills ListView rows with comments: text, a relative posting time, up and down vote counts, user
 * name and initials. The initials sit on a circle background picked at random. Each bind starts a
 * new ImageLoader for the profile picture, and it works with the row's progress wheel, image view
 * and initials layout. Rows are recycled through a ViewHolder kept as the view's tag, and the
 * holder field is overwritten by every getView call.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Comments;
import solrifen.e_campus.ui.ImageLoader.ImageLoader;
import solrifen.e_campus.ui.ProgressWheel;
import solrifen.e_campus.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CommentAdapter extends ArrayAdapter<Comments> {
    private Context mContext;
    private List<Comments> mData;
    /**
     * Shared across all rows and reassigned on every getView, so it is valid only within a single
     * bind.
     */
    ViewHolder holder;
    /**
     * Replaced on every bind, with each instance tied to one row's views.
     */
    private ImageLoader mImageLoader;
    private Typeface mTypeface;

    public CommentAdapter(Context context, List<Comments> data) {
        super(context, R.layout.discussion_comments, data);
        // The application context is kept for inflation and image loading, while the typeface is
        // built from the context passed in.
        mContext = context.getApplicationContext();
        mData = data;
        mTypeface = Utilities.createTypeFace(context);

    }

    @Override
    public long getItemId(int position) {
        // The row id is the comment id rather than the position.
        return mData.get(position).getCommentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.discussion_comments, parent, false);
            holder.answer = (TextView) view.findViewById(R.id.comment);
            holder.dateOfPost = (TextView) view.findViewById(R.id.post_date);
            holder.progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            holder.numOfDownVotes = (TextView) view.findViewById(R.id.number_of_downvotes);
            holder.numOfUpVotes = (TextView) view.findViewById(R.id.number_of_upvotes);
            holder.username = (TextView) view.findViewById(R.id.user_name);
            holder.imageView = (CircleImageView) view.findViewById(R.id.profile_pic);
            holder.initialLayout = (LinearLayout) view.findViewById(R.id.initials_layout);
            holder.initials = (TextView) view.findViewById(R.id.initials);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Comments mComment = mData.get(position);
        holder.answer.setTypeface(mTypeface);
        holder.answer.setText(mComment.getmComment());

        String date_time = mComment.getmDateOfComment();
        // The timestamp is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. If
        // parsing fails, date keeps the current time and the comment shows as just posted.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date();
        try {
            date = timeStampFormat.parse(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.dateOfPost.setTypeface(mTypeface);
        holder.numOfDownVotes.setTypeface(mTypeface);
        holder.numOfUpVotes.setTypeface(mTypeface);
        holder.username.setTypeface(mTypeface);
        holder.dateOfPost.setTypeface(mTypeface);
        holder.initials.setTypeface(mTypeface);

        // The time is measured against the current moment with one-second resolution, so very
        // recent comments show their age in seconds.
        CharSequence stringDate = DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS);

        String dateString = stringDate.toString();
        holder.dateOfPost.setText(dateString);
        holder.numOfDownVotes.setText("" + mComment.getmNumberOfDownVotes());
        holder.numOfUpVotes.setText("" + mComment.getmNumberOfUpvotes());
        holder.username.setText(mComment.getmUsername());
        holder.initials.setText(mComment.getInitials());
        int drawable = -1;
        // The colour is drawn afresh on every bind, so the same comment can change circle colour
        // when its row is rebound or scrolled back into view.
        switch (new Random().nextInt(13)) {
            case 0:
                drawable = R.drawable.circular_textview;
                break;
            case 1:
                drawable = R.drawable.circular_textview1;
                break;
            case 2:
                drawable = R.drawable.circular_textview2;
                break;
            case 3:
                drawable = R.drawable.circular_textview3;
                break;
            case 4:
                drawable = R.drawable.circular_textview4;
                break;
            case 5:
                drawable = R.drawable.circular_textview5;
                break;
            case 6:
                drawable = R.drawable.circular_textview6;
                break;
            case 7:
                drawable = R.drawable.circular_textview7;
                break;
            case 8:
                drawable = R.drawable.circular_textview8;
                break;
            case 9:
                drawable = R.drawable.circular_textview9;
                break;
            case 10:
                drawable = R.drawable.circular_textview10;
                break;
            case 11:
                drawable = R.drawable.circular_textview11;
                break;
            case 12:
                drawable = R.drawable.circular_textview12;
                break;
            case 13:
                drawable = R.drawable.circular_textview13;
                break;
        }
        holder.initialLayout.setBackgroundResource(drawable);
        // The loader gets this row's progress wheel, image and initials layout, so it works on the
        // views of the row being bound.
        mImageLoader = new ImageLoader(mContext, holder.progressWheel, holder.imageView, holder.initialLayout, null);
        mImageLoader.DisplayImage("http://" + mComment.getmPicString());

        return view;
    }

    class ViewHolder {
        TextView answer;
        TextView dateOfPost;
        ProgressWheel progressWheel;
        TextView numOfUpVotes, numOfDownVotes;
        TextView username, initials;
        CircleImageView imageView;
        LinearLayout initialLayout;
    }

}
