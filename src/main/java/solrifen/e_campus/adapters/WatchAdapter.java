package solrifen.e_campus.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Watch;
import solrifen.e_campus.ui.VideoActivity;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * <p/>
 * An adapter for populating the
 * listview for watch activity
 */
public class WatchAdapter extends ArrayAdapter<Watch> {

    /**
     * Position compared against each row's position to pick its animation; it starts at -1.
     */
    private int mPosition = -1;
    private List<Watch> mData;
    private Typeface mTypeface;
    private Context mContext;
    /**
     * Refers to the play button of the row bound most recently.
     */
    private ImageButton mImageButton;

    public WatchAdapter(Context context, List<Watch> data) {
        super(context, R.layout.listen_listview, data);
        mContext = context;
        mData = data;
        mTypeface = Utilities.createTypeFace(context);
    }

    /**
     * Gets the URL of a video
     *
     * @param position position of the URL
     * @return the URL of a video
     */
    public String getResourceUrl(int position) {
        return mData.get(position).getmResourceUrl();
    }

    /**
     * Gets the content id
     *
     * @param position position of the id
     * @return the ID of the video
     */
    public int getContentId(int position) {
        return mData.get(position).getmContentId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new view stores a ViewHolder as its tag, so recycled views reuse the button and
            // text view already found.
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .listen_listview, parent, false);
            holder.mPlayButton = (ImageButton) convertView.findViewById(R.id.image_audio);
            holder.mTextView = (TextView) convertView.findViewById(R.id.list_content);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        mImageButton = holder.mPlayButton;

        // Below Honeycomb the play button gets the layout_audio_video_pressed_lower background;
        // newer versions keep the layout's own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            mImageButton.setBackgroundResource(R.drawable.layout_audio_video_pressed_lower);

        // The listener is set on every bind and captures this bind's position, so a recycled
        // button opens the item shown now.
        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                // Extras are keyed "VideoURL" and "content_id", and the activity is started from
                // the adapter's context.
                intent.putExtra("VideoURL", "http://" + mData.get(position).getmResourceUrl());
                intent.putExtra("content_id", mData.get(position).getmContentId());
                // With FLAG_ACTIVITY_CLEAR_TOP, if a VideoActivity is already in the task, the
                // activities above it are closed instead of another being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });
        holder.mTextView.setTypeface(mTypeface);
        // Jsoup.parse followed by text() drops the tags and keeps the readable text, so
        // "<p>Intro</p>" shows as "Intro".
        String resourceText = Jsoup.parse(mData.get(position).getmResourceText()).text();
        holder.mTextView.setText(resourceText);
        // A position above mPosition slides up from the bottom and any other slides down from the
        // top; with mPosition at -1, row 0 slides up.
        Animation animation = AnimationUtils.loadAnimation(mContext,
                (position > mPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        convertView.startAnimation(animation);
        return convertView;
    }

    class ViewHolder {
        TextView mTextView;
        ImageButton mPlayButton;
    }
}
