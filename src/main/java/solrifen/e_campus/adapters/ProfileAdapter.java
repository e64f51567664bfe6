/*
 * Feeds a RecyclerView with one list_item_card per UserProperties entry, showing its icon
 * resource, value and name through ProfileViewHolder. The list passed in is held as is, so the
 * item count follows its current size.
 */
package solrifen.e_campus.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.models.UserProperties;
import solrifen.e_campus.viewholders.ProfileViewHolder;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder>{

    private List<UserProperties> mPersonalList;

    public ProfileAdapter(List<UserProperties> mPersonalList) {
        this.mPersonalList = mPersonalList;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card,
                parent, false);

        return new ProfileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        UserProperties properties = mPersonalList.get(position);

        holder.getPropertyIcon().setImageResource(properties.getPropertyIcon());
        holder.getmPropertyValue().setText(properties.getPropertyValue());

        // A value containing the text "Expired on" is drawn in a fixed opaque ARGB color; other
        // values are not recolored here.
        if (properties.getPropertyValue().contains("Expired on")) {
            holder.getmPropertyValue().setTextColor(0xffe7492e);
        }
        holder.getmPropertyName().setText(properties.getmPropertyName());
    }

    @Override
    public int getItemCount() {
        return mPersonalList.size();
    }
}
