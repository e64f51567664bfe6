/*
 * Holds one profile property row, an icon plus a name and a value, found once and returned through
 * getters. The name and value take the shared typeface, while the icon stays as the layout defines
 * it.
 */
package solrifen.e_campus.viewholders;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.utilities.Utilities;

public class ProfileViewHolder extends RecyclerView.ViewHolder  {
    private ImageView mPropertyIcon;
    private TextView mPropertyValue;
    private TextView mPropertyName;


    public ProfileViewHolder(View view) {
        super(view);
        mPropertyIcon = (ImageView) view.findViewById(R.id.property_icon);
        mPropertyValue = (TextView) view.findViewById(R.id.property_value);
        mPropertyName = (TextView) view.findViewById(R.id.property_name);
        // The typeface is built after the lookups here, and only the two text views receive it.
        Typeface typeface = Utilities.createTypeFace(view.getContext());
        mPropertyValue.setTypeface(typeface);
        mPropertyName.setTypeface(typeface);
    }

    public ImageView getPropertyIcon() {
        return mPropertyIcon;
    }

    public TextView getmPropertyValue() {
        return mPropertyValue;
    }

    public TextView getmPropertyName() {
        return mPropertyName;
    }

}
