/*
 * Holds the six text views of one calendar event row (day, month, time, title, description and
 * location), found once at construction and handed to the adapter through getters. Each view gets
 * the typeface from Utilities.createTypeFace before any binding happens.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

public class CalendarViewHolder extends RecyclerView.ViewHolder {

    TextView day;
    TextView month;
    TextView time;
    TextView description;
    TextView title;
    TextView location;

    public CalendarViewHolder(View itemView) {
        super(itemView);
        Typeface mTypeface = Utilities.createTypeFace(itemView.getContext());
        day = (TextView) itemView.findViewById(R.id.day);
        time = (TextView) itemView.findViewById(R.id.time);
        description = (TextView) itemView.findViewById(R.id.description);
        month = (TextView) itemView.findViewById(R.id.month);
        // The title is looked up by the calendar_title id, so the row layout must define that id;
        // otherwise the lookup returns null and the setTypeface call below throws a
        // NullPointerException.
        title = (TextView) itemView.findViewById(R.id.calendar_title);
        location = (TextView) itemView.findViewById(R.id.location);

        day.setTypeface(mTypeface);
        time.setTypeface(mTypeface);
        description.setTypeface(mTypeface);
        month.setTypeface(mTypeface);
        title.setTypeface(mTypeface);
        location.setTypeface(mTypeface);
    }

    public TextView getDay() {
        return day;
    }

    public TextView getMonth() {
        return month;
    }

    public TextView getTime() {
        return time;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getLocation() {
        return location;
    }
}
