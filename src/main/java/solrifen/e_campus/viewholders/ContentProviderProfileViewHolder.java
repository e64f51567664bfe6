/*
 * Binds one content provider as the parent row of an expandable list: its name, its description
 * and a logo loaded by Picasso. The description starts hidden, and an indicator image turns to
 * show the row's state. setExpanded snaps the indicator to 0 or 180 degrees with no animation,
 * while onExpansionToggled plays a short rotation when the row is toggled.
 */
package solrifen.e_campus.viewholders;

import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.squareup.picasso.Picasso;

import solrifen.e_campus.R;
import solrifen.e_campus.models.ContentProvider;

public class ContentProviderProfileViewHolder extends ParentViewHolder {

    /**
     * Indicator angles in degrees: 0 when collapsed, 180 when expanded.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    private TextView mContentProviderName;
    private TextView mContentProviderDescription;
    private ImageView mExpandedImageView;
    private ImageView mContentProviderImageView;

    public ContentProviderProfileViewHolder(View itemView) {
        super(itemView);

        mContentProviderName = (TextView) itemView.findViewById(R.id.content_provider_name);
        mContentProviderImageView = (ImageView) itemView.findViewById(R.id.content_provider_image);
        mExpandedImageView = (ImageView) itemView.findViewById(R.id.expand_indicator);
        mContentProviderDescription = (TextView) itemView.findViewById(R.id.extra_content_description);
        // Hidden from creation; this holder never makes it visible itself.
        mContentProviderDescription.setVisibility(View.GONE);
    }

    public void bind(ContentProvider contentProvider) {
        mContentProviderName.setText(contentProvider.getmContentProviderName());
        mContentProviderDescription.setText(contentProvider.getmContentProviderDescription());
        Picasso.with(mContentProviderImageView.getContext()).load(
                "http://" + contentProvider.getmLogoUrl()).into(mContentProviderImageView);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // View.setRotation needs API 11, so on older devices the indicator is never rotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (expanded) {
                mExpandedImageView.setRotation(ROTATED_POSITION);
            } else {
                mExpandedImageView.setRotation(INITIAL_POSITION);
            }
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            if (expanded) {
                // Both branches pivot on the image centre and end at 0 degrees of added turn. They
                // differ only in the start angle, 180 versus -180, so the arrow spins in opposite
                // directions for the two cases.
                rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
            } else {
                rotateAnimation = new RotateAnimation(-ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
            }

            rotateAnimation.setDuration(200);
            // fillAfter keeps the last frame, so the animation's transform does not jump back when
            // it ends.
            rotateAnimation.setFillAfter(true);
            mExpandedImageView.startAnimation(rotateAnimation);
        }
    }
}
