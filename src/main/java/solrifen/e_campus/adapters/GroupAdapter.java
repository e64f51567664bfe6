/*
 * Supplies student groups to a drop-down widget, using each group's id as its item id. The closed
 * view is left to ArrayAdapter, which fills the group_tv text view from the item's toString.
 * Drop-down rows are built here with the display name and the app typeface.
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
import solrifen.e_campus.models.StudentGroups;
import solrifen.e_campus.utilities.Utilities;

import java.util.ArrayList;

public class GroupAdapter extends ArrayAdapter<StudentGroups> {

    private ArrayList<StudentGroups> mStudentGroups;


    public GroupAdapter(Context context, ArrayList<StudentGroups> objects) {
        super(context,R.layout.group_layout,R.id.group_tv,objects);
        this.mStudentGroups = objects;
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the group id, so a selected id identifies the group and not its
        // position.
        return mStudentGroups.get(position).getmGroupId();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if(view==null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_layout
                    ,parent,false);

            holder = new ViewHolder();
            holder.groupName = (TextView)view.findViewById(R.id.group_tv);
            view.setTag(holder);
        }

        else {
            holder = (ViewHolder)view.getTag();
        }
        // The typeface is created again on every drop-down bind rather than cached in a field.
        Typeface mTypeface = Utilities.createTypeFace(parent.getContext());
        holder.groupName.setTypeface(mTypeface);
        holder.groupName.setText(mStudentGroups.get(position).getmDisplayName());
        return view;
    }

    class ViewHolder{
        TextView groupName;
    }
}
