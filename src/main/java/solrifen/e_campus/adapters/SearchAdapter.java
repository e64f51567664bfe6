/*
 * Fills a RecyclerView with recent searches from the recent_listview layout, showing each entry's
 * resource, sub-topic and search time as a relative date. The typeface is created once per new
 * view holder in onCreateViewHolder, not on every bind.
 */
package solrifen.e_campus.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Searches;
import solrifen.e_campus.utilities.Utilities;
import solrifen.e_campus.viewholders.SearchViewHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {
    private List<Searches> mSearches;

    public SearchAdapter(List<Searches> list) {
        mSearches = list;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_listview, parent, false);
        Typeface tf = Utilities.createTypeFace(parent.getContext());

        return new SearchViewHolder(v, tf);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        Searches searches = mSearches.get(position);

        holder.getResourceText().setText(searches.getResources());
        holder.getSubTopic().setText(searches.getSubTopic());

        long searchTime = searches.getmTimeOfSearch();
        // The value is read as epoch milliseconds; with minute resolution and a one-week
        // transition, a search from three hours ago reads as a relative span with a clock time,
        // while one older than a week shows an absolute date with an abbreviated month.
        String relativeTime = DateUtils.getRelativeDateTimeString(
                holder.getSearchDate().getContext(), searchTime, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH)
                .toString();

        holder.getSearchDate().setText(relativeTime);
    }

    @Override
    public int getItemCount() {
        return mSearches.size();
    }
}
