/*
 * Shows courses in a ListView as single rows of course names in the app's typeface. Each row
 * reuses a recycled view, and the TextView is cached in a ViewHolder stored as the view's tag.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Course;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

public class AdvanceSearchCourseAdapter extends ArrayAdapter<Course> {
    private List<Course> mCourses;
    private Context mContext;
    private Typeface mTypeface;

    public AdvanceSearchCourseAdapter(Context context, List<Course> courses) {
        super(context, R.layout.advance_search_listview, courses);
        mContext = context;
        mCourses = courses;
        mTypeface = Utilities.createTypeFace(context);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the course code, not the position, so the ids stay tied to the course
        // data.
        return mCourses.get(position).getCourseCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        view = convertView;
        // A row is inflated only when there is no recycled view, and its holder is saved as the
        // tag so later binds skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.advance_search_listview, parent, false);
            holder.courseName = (TextView) view.findViewById(R.id.course_name);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        Course course = mCourses.get(position);
        // The typeface is set on every bind, so a recycled view always gets it.
        holder.courseName.setTypeface(mTypeface);
        holder.courseName.setText(course.getCourseName());

        return view;
    }

    class ViewHolder {
        TextView courseName;
    }
}
