/*
 * Shows each time string in a row under the same header text given at construction, both in the
 * typeface built by Utilities.createTypeFace. Inflated views are reused through a tag holder, and
 * every bind starts an entry animation.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

public class TimeListViewAdapter extends ArrayAdapter<String> {

    /**
     * Position compared against each row's position to pick its animation; it starts at -1.
     */
    private int mPosition = -1;
    private String mHeader;
    private List<String> mData;
    private Typeface mTypeface;
    private Context mContext;

    public TimeListViewAdapter(Context context, List<String> data, String header) {
        super(context, R.layout.time_listview, data);
        mContext = context;
        mData = data;
        mHeader = header;
        mTypeface = Utilities.createTypeFace(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new view stores a Holder as its tag, so recycled views skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.time_listview
                    , parent, false);
            holder = new Holder();
            holder.mHeader = (TextView) convertView.findViewById(R.id.time_heading);
            holder.mTime = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        holder.mHeader.setTypeface(mTypeface);
        holder.mTime.setTypeface(mTypeface);
        // Every row shows the same header; only the time text comes from the list.
        holder.mHeader.setText(mHeader);
        holder.mTime.setText(mData.get(position));
        // A position above mPosition slides up from the bottom and any other slides down from the
        // top; with mPosition at -1, row 0 slides up.
        Animation animation = AnimationUtils.loadAnimation(mContext,
                (position > mPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        convertView.startAnimation(animation);
        return convertView;
    }

    class Holder {
        TextView mHeader, mTime;
    }
}
