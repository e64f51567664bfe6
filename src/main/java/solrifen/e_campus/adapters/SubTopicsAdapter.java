/*
 * Shows ExtraCourses sub-topics in the sub_topics layout, one row per entry with a title, a
 * description and a content line. Rows are recycled through a ViewHolder stored as the view's tag.
 * Every bind reapplies the typeface from Utilities to all three lines before setting their text.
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
import solrifen.e_campus.models.ExtraCourses;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

/**
 * A custom ArrayAdapter to show courses with sub-topics
 *
 */
public class SubTopicsAdapter extends ArrayAdapter<ExtraCourses.SubTopic> {
    private List<ExtraCourses.SubTopic> mSubTopics;

	public SubTopicsAdapter(Context context, List<ExtraCourses.SubTopic> values) {
		super(context, R.layout.sub_topics, values);
		mSubTopics = values;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
        View myView = convertView;

		// Only a fresh row is inflated and looked up; a recycled one already carries its
		// ViewHolder.
		if (myView == null) {
			mHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			myView = inflater.inflate(R.layout.sub_topics, parent, false);
			mHolder.title = (TextView) myView.findViewById(R.id.title_subtopic);
			mHolder.description = (TextView) myView.findViewById(R.id.description_subtopic);
			// The layout's third line, the count in CoursesAdapter, holds the content here.
			mHolder.content = (TextView) myView.findViewById(R.id.number_of);

			myView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) myView.getTag();
		}

        // Built from the row's own context on every call, since the adapter keeps no context or
        // typeface field.
        Typeface mTypeface = Utilities.createTypeFace(myView.getContext());

        mHolder.title.setTypeface(mTypeface);
		mHolder.description.setTypeface(mTypeface);
		mHolder.content.setTypeface(mTypeface);

        ExtraCourses.SubTopic subTopic = mSubTopics.get(position);
        // The content and description lines are both filled from getmDescription, and the title
        // from getmTitle.
        mHolder.content.setText(subTopic.getmDescription());
        mHolder.description.setText(subTopic.getmDescription());
        mHolder.title.setText(subTopic.getmTitle());

		return myView;
	}

	class ViewHolder {
		TextView title, description, content;
	}
}
