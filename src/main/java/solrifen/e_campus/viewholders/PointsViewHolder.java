/*
 * Holds the name, type and points text views of one points row, with no custom typeface applied.
 */
package solrifen.e_campus.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;

public class PointsViewHolder extends RecyclerView.ViewHolder {

    View view;
    TextView contentName;
    TextView contentType;
    TextView marks;

    public PointsViewHolder(View itemView) {
        super(itemView);
        // view is the inner points_layout child, not itemView. getView therefore returns that
        // layout, or null if the row lacks the id.
        view = itemView.findViewById(R.id.points_layout);
        contentName = (TextView) itemView.findViewById(R.id.content_name);
        contentType = (TextView) itemView.findViewById(R.id.content_type);
        marks = (TextView) itemView.findViewById(R.id.number_points);

    }

    public TextView getContentName() {
        return contentName;
    }

    public TextView getContentType() {
        return contentType;
    }

    public TextView getMarks() {
        return marks;
    }

    public View getView() {
        return view;
    }

}
