/*
 * Serves as the child row of an expandable list, one subscription under a parent. It caches the
 * row's card, title, description, subscribed and expiry labels, class count, image and loading
 * bar. The image starts hidden, and only description, title and subscribed receive the shared
 * typeface, so the expiry and count labels keep the layout font.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

public class SubscriptionViewHolderProfile extends ChildViewHolder {

    CardView cardView;
    TextView description;
    TextView extraContent;
    TextView subscribed;
    TextView isExpired;
    TextView mNumberOfClasses;
    ImageView imageView;
    ProgressBar progressBar;

    public SubscriptionViewHolderProfile(View itemView) {
        super(itemView);
        Typeface typeface = Utilities.createTypeFace(itemView.getContext());
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        description = (TextView) itemView.findViewById(R.id.extra_content_description);
        // The title view is held in the field named extraContent and returned by getExtraContent.
        extraContent = (TextView) itemView.findViewById(R.id.extra_content_title);
        subscribed = (TextView) itemView.findViewById(R.id.subscribed);
        isExpired = (TextView) itemView.findViewById(R.id.is_expired);
        imageView = (ImageView) itemView.findViewById(R.id.extra_content_img);
        // Hidden on creation. Binding code has to make it visible for rows that need an image and
        // hide it again on recycled rows.
        imageView.setVisibility(View.GONE);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        progressBar = (ProgressBar) itemView.findViewById(R.id.loading);
        // number_of is the same id ExtraClassViewHolder uses for its count, so the two row layouts
        // share that id name.
        mNumberOfClasses = (TextView) itemView.findViewById(R.id.number_of);

        description.setTypeface(typeface);
        extraContent.setTypeface(typeface);
        subscribed.setTypeface(typeface);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getmNumberOfClasses() {
        return mNumberOfClasses;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getExtraContent() {
        return extraContent;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getSubscribed() {
        return subscribed;
    }

    public TextView getIsExpired() {
        return isExpired;
    }
}
