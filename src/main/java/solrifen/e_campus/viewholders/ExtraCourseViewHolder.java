package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

/**
 * Holds the title, description and optional count of one extra course row.
 */
public class ExtraCourseViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView numberOf;
    TextView description;


    public ExtraCourseViewHolder(View itemView, boolean isShowNumberOf) {
        super(itemView);
        Typeface typeface = Utilities.createTypeFace(itemView.getContext());
        title = (TextView) itemView.findViewById(R.id.title_subtopic);
        description = (TextView) itemView.findViewById(R.id.description_subtopic);
        numberOf = (TextView) itemView.findViewById(R.id.number_of);
        // The count's visibility is first set here, when the holder is created; the binder shows
        // it again on a recycled row. Lists mixing both modes need separate holders.
        numberOf.setVisibility(isShowNumberOf ? View.VISIBLE : View.GONE);

        title.setTypeface(typeface);
        description.setTypeface(typeface);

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

}
