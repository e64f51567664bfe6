/*
 * Binds topics or courses to RecyclerView rows with title, description and a topic count. Each
 * ExtraCourseViewHolder receives a flag at creation. onBindViewHolder then uses that same flag to
 * decide whether a positive count is made visible.
 */
package solrifen.e_campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.models.ExtraCourses;
import solrifen.e_campus.viewholders.ExtraCourseViewHolder;

import java.util.List;

public class CoursesAdapter extends RecyclerView.Adapter<ExtraCourseViewHolder> {
    private List<ExtraCourses> mExtraCourses;
    /**
     * Given to every holder at creation and checked again on bind before a positive count is
     * shown.
     */
    private boolean isShowNumberOf;

    public CoursesAdapter(List<ExtraCourses> extraCourses, boolean isShow) {
        this.mExtraCourses = extraCourses;
        isShowNumberOf = isShow;
    }

    @Override
    public ExtraCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_topics, parent
                , false);
        return new ExtraCourseViewHolder(view, isShowNumberOf);
    }

    @Override
    public void onBindViewHolder(ExtraCourseViewHolder holder, int position) {
        ExtraCourses extraCourses = mExtraCourses.get(position);
        // The labels are fixed English text: 1 shows "1 Topic" and 4 shows "4 Topics". Zero or
        // less hides the line, so "No Topic" is not seen; a recycled row shows it again.
        String topicOrTopics = extraCourses.getmNumberOf() > 1 ? " Topics" : " Topic";
        holder.getNumberOf().setText(extraCourses.getmNumberOf() == 0 ? "No " +
                topicOrTopics : extraCourses.getmNumberOf() + topicOrTopics);
        if (extraCourses.getmNumberOf() <= 0) {
            holder.getNumberOf().setVisibility(View.GONE);
        } else if (isShowNumberOf) {
            holder.getNumberOf().setVisibility(View.VISIBLE);
        }
        holder.getTitle().setText(extraCourses.getmTitle());
        holder.getDescription().setText(extraCourses.getmDescription());
    }

    @Override
    public int getItemCount() {
        // Follows the caller's list size, so an empty list gives no rows.
        return mExtraCourses.size();
    }
}
