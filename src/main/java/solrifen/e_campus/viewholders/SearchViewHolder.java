/*
 * Holds the resource text, subtopic and date views of one search result row for an adapter to fill
 * through the getters.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    private TextView resourceText;
    private TextView subTopic;
    private TextView searchDate;

    public TextView getResourceText() {
        return resourceText;
    }

    public TextView getSubTopic() {
        return subTopic;
    }

    public TextView getSearchDate() {
        return searchDate;
    }

    /**
     * Takes the typeface from the caller instead of building one, so an adapter can share a single
     * instance across rows. The date view keeps its layout font.
     */
    public SearchViewHolder(View view, Typeface typeface) {
        super(view);
        subTopic = (TextView) view.findViewById(R.id.subtopic);
        searchDate = (TextView) view.findViewById(R.id.search_date);
        resourceText = (TextView) view.findViewById(R.id.resource_text);
        subTopic.setTypeface(typeface);
        resourceText.setTypeface(typeface);
    }
}
