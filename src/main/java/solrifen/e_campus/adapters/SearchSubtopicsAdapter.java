/*
 * Lists Course items by name in the advance_search_listview layout, applying the typeface from
 * Utilities to each row and reusing recycled rows through a ViewHolder held in the row's tag. Item
 * ids come from the course code, and the first row is drawn selected.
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

public class SearchSubtopicsAdapter extends ArrayAdapter<Course> {
	private List<Course> mCourses;
	private Context mContext;
    private Typeface mTypeface;

	public SearchSubtopicsAdapter(Context context, List<Course> values) {
		super(context, R.layout.advance_search_listview, values);
        mContext = context;
		mCourses = values;
        mTypeface = Utilities.createTypeFace(mContext);
	}

	@Override
	public long getItemId(int position) {
		// ListView passes this value as the id to item click listeners, so a click reports the
		// course code rather than the position.
		return mCourses.get(position).getCourseCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		ViewHolder mHolder;

		if (myView == null) {
			mHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			myView = inflater.inflate(R.layout.advance_search_listview, parent, false);
			mHolder.courseName = (TextView) myView.findViewById(R.id.course_name);
			myView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) myView.getTag();
		}

		Course course = mCourses.get(position);
		mHolder.courseName.setTypeface(mTypeface);
		mHolder.courseName.setText(course.getCourseName());
        // Set on every bind, so a recycled view that was row 0 loses its selected state when shown
        // at another position.
        myView.setSelected(position==0);

		return myView;
	}

	class ViewHolder {
		TextView courseName;
	}
}
