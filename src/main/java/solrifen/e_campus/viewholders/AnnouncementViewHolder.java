/*
 * Caches the title, details and date text views of one announcement row so an adapter can fill
 * them through the getters without repeated lookups. All three views take the typeface from
 * Utilities.createTypeFace when the holder is built.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

public class AnnouncementViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView details;
    TextView date;

    public AnnouncementViewHolder(View itemView) {
        super(itemView);
        // One typeface per holder, built from the row's context and applied to each of the three
        // views below.
        Typeface typeface = Utilities.createTypeFace(itemView.getContext());
        details = (TextView) itemView.findViewById(R.id.details);
        date = (TextView) itemView.findViewById(R.id.date);
        title = (TextView) itemView.findViewById(R.id.title);

        details.setTypeface(typeface);
        date.setTypeface(typeface);
        title.setTypeface(typeface);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDetails() {
        return details;
    }

    public TextView getDate() {
        return date;
    }
}
