/*
 * Holds the views of one extra-class row for an adapter to fill through getters, including the
 * whole item view, a subscription fee and a loading ProgressBar. The subscribed label starts
 * hidden, and only title and description get the shared typeface.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

public class ExtraClassViewHolder extends RecyclerView.ViewHolder {
    /**
     * The root item view, returned by getView for work on the whole row.
     */
    View view;

    TextView title;
    TextView numberOf;
    TextView description;
    TextView subscriptionFee;
    TextView subscribed;
    ProgressBar progressBar;

    public ExtraClassViewHolder(View itemView) {
        super(itemView);
        Typeface typeface = Utilities.createTypeFace(itemView.getContext());
        view = itemView;
        title = (TextView) itemView.findViewById(R.id.title_subtopic);
        description = (TextView) itemView.findViewById(R.id.description_subtopic);
        numberOf = (TextView) itemView.findViewById(R.id.number_of);
        subscriptionFee = (TextView) itemView.findViewById(R.id.subscription_monthly);
        subscribed = (TextView) itemView.findViewById(R.id.subscribed);
        // Hidden at creation. Because holders are recycled, binding code has to set this label's
        // visibility for every row, or a label shown for one item can carry over to another.
        subscribed.setVisibility(View.GONE);
        progressBar = (ProgressBar) itemView.findViewById(R.id.loading);

        title.setTypeface(typeface);
        description.setTypeface(typeface);
    }

    public View getView() {
        return view;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getNumberOf() {
        return numberOf;
    }

    public TextView getSubscribed() {
        return subscribed;
    }

    public TextView getSubscriptionFee() {
        return subscriptionFee;
    }
}
