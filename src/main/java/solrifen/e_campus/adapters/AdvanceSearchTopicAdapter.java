/*
 * Binds a list of Topics to rows of advance_search_listview and shows each topic's name in the app
 * typeface. getView reuses recycled rows through a ViewHolder stored in the view's tag, so
 * findViewById runs only when a row is first inflated.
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
import solrifen.e_campus.models.Topics;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

public class AdvanceSearchTopicAdapter extends ArrayAdapter<Topics> {
    /**
     * The list given to the constructor, which getItemId and getView index by position.
     */
    private List<Topics> mTopics;
    private Context mContext;
    private Typeface mTypeface;

    public AdvanceSearchTopicAdapter(Context context, List<Topics> topics) {
        super(context, R.layout.advance_search_listview, topics);
        mContext = context;
        mTopics = topics;
        // Built once per adapter and applied to every row that getView binds.
        mTypeface = Utilities.createTypeFace(context);
    }

    /**
     * Item ids are topic ids, so the id passed to list click callbacks identifies the topic, not
     * the row position.
     */
    @Override
    public long getItemId(int position) {
        return mTopics.get(position).getmId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the list adds the returned row to itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.advance_search_listview, parent, false);
            holder.topicName = (TextView) view.findViewById(R.id.course_name);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        Topics mTopic = mTopics.get(position);
        holder.topicName.setTypeface(mTypeface);
        holder.topicName.setText(mTopic.getmName());

        return view;
    }

    class ViewHolder {
        TextView topicName;
    }
}
