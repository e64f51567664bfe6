/*
 * Builds a sectioned list of earned points, one section per UserPoints entry. Each section header
 * shows the class name and total mark, and each row shows one point object's name, source and
 * marks. onCreateViewHolder inflates the header layout for VIEW_TYPE_HEADER and the points layout
 * for anything else. The two bind methods cast to the matching holder types, so the layout choice
 * and the casts must stay in step.
 */
package solrifen.e_campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import solrifen.e_campus.R;
import solrifen.e_campus.models.UserPoints;
import solrifen.e_campus.utilities.Utilities;
import solrifen.e_campus.viewholders.PointsViewHolder;
import solrifen.e_campus.viewholders.SectionViewHolder;

import java.util.List;

/**
 * An adapter for User points object. A detailed representation of earned points
 * filtered by class
 */
public class UserPointsAdapter extends SectionedRecyclerViewAdapter<RecyclerView
        .ViewHolder> {

    /**
     * Section n is the entry at index n, and its row count is the size of that entry's point
     * objects list.
     */
    private List<UserPoints> mUserPointsList;

    public UserPointsAdapter(List<UserPoints> list) {
        mUserPointsList = list;
    }

    @Override
    public int getSectionCount() {
        return mUserPointsList.size();
    }

    @Override
    public int getItemCount(int section) {
        return mUserPointsList.get(section).getmPointObjects().size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int
            section) {
        UserPoints userPoints = mUserPointsList.get(section);
        String sectionName = userPoints.getmClassName();
        SectionViewHolder viewHolder = (SectionViewHolder) holder;
        int totalClassMark = userPoints.getmTotalClassMark();
        // Only a total above 1 is plural: 5 gives " - 5 Points", 1 gives " - 1 Point" and 0 gives
        // " - 0 Point".
        String points = totalClassMark > 1 ? " Points" : " Point";
        viewHolder.bind(sectionName," - " + String.valueOf(totalClassMark) + points);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int
            relativePosition, int absolutePosition) {
        UserPoints userPoints = mUserPointsList.get(section);
        // relativePosition counts rows within the section, so it indexes that section's point
        // objects directly.
        final UserPoints.PointObject object = userPoints.getmPointObjects().get
                (relativePosition);
        PointsViewHolder viewHolder = (PointsViewHolder) holder;
        // The background is set from Utilities.getColor() on every bind, including for recycled
        // rows.
        viewHolder.getView().setBackgroundColor(Utilities.getColor());
        viewHolder.getContentName().setText(object.getmPointName());
        viewHolder.getContentType().setText(object.getmFrom());
        // Marks are converted with String.valueOf so they are not taken as a resource id by
        // setText.
        viewHolder.getMarks().setText(String.valueOf(object.getmMarks()));

        // Logs the row's position within its section, tagged with the point name and source.
        Log.v("Relative Position " + object.getmPointName() + " - " + object
                .getmFrom(), String.valueOf(relativePosition));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup
                                                              parent, int
                                                              viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        // VIEW_TYPE_HEADER comes from the sectioned base adapter; every other view type gets a
        // points row.
        if (viewType == VIEW_TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .points_item_header, parent, false);
            holder = new SectionViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .points_layout, parent, false);
            holder = new PointsViewHolder(itemView);
        }

        return holder;
    }
}
