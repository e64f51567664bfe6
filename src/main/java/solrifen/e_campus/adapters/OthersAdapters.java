/*
 * Shows a fixed menu of personal entries, each row with an icon picked by its position, a title
 * and a subtitle in the app typeface. Rows are recycled through a ViewHolder. Each bind plays a
 * slide animation whose direction depends on the previously bound position, kept in mPosition.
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
import android.widget.ImageView;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.models.Personal;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

public class OthersAdapters extends ArrayAdapter<Personal>{

    private List<Personal> mData;
    private Context mContext;
    private Typeface mTypeface;
    /**
     * Starts at -1, so the first row bound, position 0, slides up from the bottom.
     */
    private int mPosition = -1;

    public OthersAdapters(Context context,List<Personal> data) {
        super(context, R.layout.custom_listview, data);
        this.mContext = context;
        this.mData = data;
        this.mTypeface = Utilities.createTypeFace(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        if(view==null){

            holder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.custom_listview, parent, false);
            holder.imageView = (ImageView) view.findViewById(R.id.listview_image);
            holder.subText = (TextView) view.findViewById(R.id.text_subtitle);
            holder.titleText = (TextView) view.findViewById(R.id.text_title);

            view.setTag(holder);

        }else{

            holder = (ViewHolder)view.getTag();

        }

        // Only the first three positions have icons; any later row passes 0, so setImageResource
        // leaves it without a drawable.
        int drawable = 0;
        switch (position){
            case 0:
                drawable = R.drawable.ic_action_users;
                break;
            case 1:
                drawable = R.drawable.ic_action_achievement;
                break;
            case 2:
                drawable = R.drawable.ic_action_user;
                break;
        }

        holder.imageView.setImageResource(drawable);

        holder.subText.setTypeface(mTypeface);
        holder.titleText.setTypeface(mTypeface);
        holder.titleText.setText(mData.get(position).getTitle());
        holder.subText.setText(mData.get(position).getSubText());

        //Apply animations on ListView

        // mPosition is the last position bound: a row below it slides up, a row above it drops
        // down.
        Animation animation = AnimationUtils.loadAnimation(mContext,
                (position > mPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        // Updated after the animation is chosen. For example, binding 6 after 5 slides up, then
        // scrolling back to bind 2 after 6 drops down.
        mPosition = position;


        //Done adding animations

        return view;
    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    private class ViewHolder{

        ImageView imageView;
        TextView titleText;
        TextView subText;

    }
}
