/*
 * Binds each Discussion to a recycled row showing the poster's name, a relative post time, the
 * topic, a comment count and a profile picture, with the child views cached in a ViewHolder stored
 * in the row's tag. getView picks the picture view by platform level and parses the stored
 * timestamp. It then formats the count with the singular or plural string and hands the picture
 * path to a new ImageLoader along with the progress wheel, initials layout and count view. The
 * constructor's flag decides whether the count is shown.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Discussion;
import solrifen.e_campus.ui.ImageLoader.ImageLoader;
import solrifen.e_campus.ui.ProgressWheel;
import solrifen.e_campus.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiscussionAdapter extends ArrayAdapter<Discussion> {

    private List<Discussion> mData;
    private Context mContext;
    ViewHolder holder;
    private ImageView mImageView;
    private int mPosition = -1;
    private Typeface mTypeface;
    /**
     * When false the count view is set to GONE on every bind, and when true it is made VISIBLE
     * again, so a recycled row never keeps the other state.
     */
    boolean showTotalComment;

    public DiscussionAdapter(Context context, List<Discussion> data,boolean showTotalComment) {
        super(context, R.layout.discusion_listview, data);
        this.mData = data;
        this.mContext = context;
        this.mTypeface = Utilities.createTypeFace(context);
        this.showTotalComment = showTotalComment;


    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the post id, so an id follows the discussion rather than its position
        // in the list.
        return mData.get(position).getPostId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView == null) {

            holder = new ViewHolder();
            int layoutId = R.layout.discusion_listview;
            view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder.date = (TextView) view.findViewById(R.id.post_date);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.profilePic = (CircleImageView) view.findViewById(R.id.profile_pic);
            holder.topicDiscussion = (TextView) view.findViewById(R.id.discussion_question);
            holder.numOfAnswers = (TextView) view.findViewById(R.id.number_answers);
            holder.progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

            // For api 10 and below
            holder.profilePicImg = (ImageView) view.findViewById(R.id.profile_pic_img);
            holder.initialLayout = (LinearLayout) view.findViewById(R.id.initials_layout);
            holder.initials = (TextView) view.findViewById(R.id.initials);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Chosen on each bind before the ImageLoader below is built, because the loader receives
        // whatever mImageView holds at that moment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) //for api 10 and lower use imageView else Circular imageView
            mImageView = holder.profilePicImg;
        else
            mImageView = holder.profilePic;


        Discussion current = mData.get(position);
        //Time
         String date_time = current.getDateOfPost();
         SimpleDateFormat sdf;
         // Timestamps must be in the yyyy-MM-dd HH:mm:ss form. If parsing fails the trace is
         // printed and dt keeps the moment it was created, so the row shows a span of about zero
         // from now.
         sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         Date dt = new Date();
         try {
             dt = sdf.parse(date_time);
         } catch (ParseException e) {
             e.printStackTrace();
         }


       // Setting up typeface for all the textviews
        holder.date.setTypeface(mTypeface);
        holder.userName.setTypeface(mTypeface);
        holder.topicDiscussion.setTypeface(mTypeface);
        holder.initials.setTypeface(mTypeface);

        // The span is measured against the current time with one-second resolution; for example, a
        // post 90 seconds old is rendered by DateUtils as one minute ago.
        String time = DateUtils.getRelativeTimeSpanString(dt.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS).toString();
        holder.date.setText(time);
        holder.userName.setText(current.getUsername());

        //Accounting for the plural
        int numOfAnswers = current.getmNumberOfAnswers();
        String answers;

        Context context = holder.numOfAnswers.getContext();

        // Zero gives "No " plus the singular string. Otherwise the number is prefixed with no
        // added space: 1 gives 1 followed by the comment string, and 4 gives 4 followed by the
        // comments string.
        if(numOfAnswers==0){

            answers = "No "+context.getString(R.string.comment);

        }
        else {
            answers = numOfAnswers + (numOfAnswers > 1 ? context.getString(R.string.comments) : context.getString(R.string.comment));

        }

        holder.numOfAnswers.setText(answers);
        holder.numOfAnswers.setVisibility(showTotalComment ? View.VISIBLE : View.GONE);
        holder.topicDiscussion.setText(current.getmPostTopic());
        holder.initials.setText(current.getInitials());
        // The resource id returned by Utilities.getBackground is applied to the initials layout on
        // each bind.
        int background = Utilities.getBackground();
        holder.initialLayout.setBackgroundResource(background);

        // Add progressWheel when loading the image
        ImageLoader mImageLoader = new ImageLoader(mContext,holder.progressWheel,mImageView,holder.initialLayout, holder.numOfAnswers);
        mImageLoader.DisplayImage("http://" + current.getProfilePicUrl());


        //Adding animations
        int from;
        if (position > mPosition) {
            from = R.anim.up_from_bottom;

        }


        else {
            from = R.anim.down_from_top;

        }
        Animation animation = AnimationUtils.loadAnimation(mContext,from);
        view.startAnimation(animation);


        return view;

    }

    /**
     * Both picture views are looked up, but only one is used, depending on the platform level.
     */
    class ViewHolder {
        LinearLayout initialLayout;
        ImageView profilePicImg;
        TextView date;
        TextView userName;
        TextView topicDiscussion;
        CircleImageView profilePic;
        TextView numOfAnswers;
        ProgressWheel progressWheel;
        TextView initials;


    }

}
