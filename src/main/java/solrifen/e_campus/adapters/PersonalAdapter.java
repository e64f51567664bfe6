/*
 * Binds a list of Personal items into rows of the custom_listview layout, each with an icon, a
 * title and a subtitle in the typeface from Utilities. getView reuses recycled rows through a
 * ViewHolder held in the row's tag. It picks the icon from the row position rather than from the
 * item. It animates each row by whether the list is moving toward higher or lower positions, and
 * the mPosition field carries the last bound position from one getView call to the next for that
 * comparison.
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

/**
 * Fetch supplied arrays and configure layout accordingly
 *
 */
public class PersonalAdapter extends ArrayAdapter<Personal> {
    private Context mContext;
    /**
     * Last position bound by getView; starting at -1 makes the very first row, position 0, count
     * as moving down the list.
     */
    private int mPosition = -1;
    private List<Personal> mData;
    private Typeface mTypeface;

	public PersonalAdapter(Context context, List<Personal> personals) {
		super(context, R.layout.custom_listview, personals);

        mContext = context;
        mData = personals;
        mTypeface = Utilities.createTypeFace(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;

        ViewHolder mHolder;
	    if (myView == null) {
            mHolder = new ViewHolder();
	        LayoutInflater inflater = LayoutInflater.from(mContext);
            myView = inflater.inflate(R.layout.custom_listview, parent, false);
            mHolder.imageView = (ImageView) myView.findViewById(R.id.listview_image);
            mHolder.subText = (TextView) myView.findViewById(R.id.text_subtitle);
            mHolder.titleText = (TextView) myView.findViewById(R.id.text_title);

            myView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) myView.getTag();
        }

        // Rows 0, 1 and 2 get the mail, phone and location icons by position alone, whatever the
        // Personal item holds.
        int mDrawable = 0;
        switch (position) {
            case 0:
                mDrawable = R.drawable.ic_mail;
                break;
            case 1:
                mDrawable = R.drawable.ic_phone;
                break;
            case 2:
                mDrawable = R.drawable.ic_location;
                break;
        }

        mHolder.imageView.setImageDrawable(mContext.getResources().getDrawable(mDrawable));
        mHolder.subText.setTypeface(mTypeface);
        mHolder.titleText.setTypeface(mTypeface);

        mHolder.titleText.setText(mData.get(position).getTitle());
        mHolder.subText.setText(mData.get(position).getSubText());

        // Compares with the previous bind: after position 3, binding 4 plays up_from_bottom, while
        // binding 2 plays down_from_top.
        Animation mAnimation = AnimationUtils.loadAnimation(mContext,
                (position > mPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        myView.startAnimation(mAnimation);
        mPosition = position;

		return myView;
	}

    /**
     * Lookups cached once per inflated row and stored as its tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView titleText, subText;
    }

}
