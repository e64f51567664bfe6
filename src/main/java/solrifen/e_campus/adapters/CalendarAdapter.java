/*
 * Binds calendar events to RecyclerView rows through CalendarViewHolder, filling the day, time,
 * month, description, title and location text from each Event.
 */
package solrifen.e_campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Event;
import solrifen.e_campus.viewholders.CalendarViewHolder;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarViewHolder> {
    private List<Event> mCalendarEvents;

    public CalendarAdapter(List<Event> events) {
        // The caller's list is kept as is, so later changes to it need an adapter notification
        // before they show.
        mCalendarEvents = events;
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the activity_calendar layout, with attachToRoot false so
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_calendar, parent, false);
        return new CalendarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        Event event = mCalendarEvents.get(position);
        holder.getDay().setText(event.getDay());
        holder.getTime().setText(event.getTime());
        holder.getMonth().setText(event.getMonth());
        holder.getDescription().setText(event.getDescription());
        holder.getTitle().setText(event.getTitle());
        holder.getLocation().setText(event.getLocation());
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return mCalendarEvents.size();
    }
}
