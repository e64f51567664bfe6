/*
 * Binds announcements to RecyclerView rows, setting date, details and title from each Announcement
 * through an AnnouncementViewHolder.
 */
package solrifen.e_campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Announcement;
import solrifen.e_campus.viewholders.AnnouncementViewHolder;

import java.util.List;

public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementViewHolder> {
    private List<Announcement> mAnnouncements;

    public AnnouncementsAdapter(List<Announcement> announcements) {
        // The adapter keeps the caller's list itself, so changes to that list appear only after
        // the adapter is notified.
        mAnnouncements = announcements;
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new AnnouncementViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.annoucement_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
        Announcement announcement = mAnnouncements.get(position);
        holder.getDate().setText(announcement.getmDate());
        holder.getDetails().setText(announcement.getmDetails());
        holder.getTitle().setText(announcement.getmAnnoucementName());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size; an empty list shows no rows.
        return mAnnouncements.size();
    }
}
