package solrifen.e_campus.ui.ImageLoader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import solrifen.e_campus.ui.ProgressWheel;

/**
 * Loads a profile picture into an ImageView with Picasso. The wheel is shown while the picture
 * loads. On success the picture replaces the initials badge; on failure the badge stays.
 */
public class ImageLoader {
    private Context mContext;
    private ProgressWheel mProgressWheel;
    private ImageView mImageView;
    private LinearLayout mInitialsLayout;
    /**
     * DiscussionAdapter passes its comment count and CommentAdapter passes null. Nothing here
     * needs it, so it is kept but not used.
     */
    private TextView mTextView;

    public ImageLoader(Context context, ProgressWheel progressWheel, ImageView imageView,
                       LinearLayout initialsLayout, TextView textView) {
        mContext = context;
        mProgressWheel = progressWheel;
        mImageView = imageView;
        mInitialsLayout = initialsLayout;
        mTextView = textView;
    }

    public void DisplayImage(String url) {
        setVisibility(mProgressWheel, View.VISIBLE);
        // Rows are recycled, so a badge hidden for an earlier picture is shown again until this
        // one arrives.
        setVisibility(mInitialsLayout, View.VISIBLE);
        if (url == null || url.isEmpty()) {
            setVisibility(mProgressWheel, View.GONE);
            return;
        }
        // noFade, because CircleImageView cannot draw Picasso's fading drawable.
        Picasso.with(mContext).load(url).noFade().into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                setVisibility(mProgressWheel, View.GONE);
                setVisibility(mInitialsLayout, View.GONE);
                mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                setVisibility(mProgressWheel, View.GONE);
            }
        });
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
