package solrifen.e_campus.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;

/**
 * Holds the views of one section header of the points list: the class name and its points total.
 */
public class SectionViewHolder extends RecyclerView.ViewHolder {

    TextView mSectionTitle;
    TextView mSectionPoints;

    public SectionViewHolder(View itemView) {
        super(itemView);
        mSectionTitle = (TextView) itemView.findViewById(R.id.section_title);
        mSectionPoints = (TextView) itemView.findViewById(R.id.section_points);
    }

    /**
     * pointsText is shown as given, for example " - 5 Points".
     */
    public void bind(String className, String pointsText) {
        mSectionTitle.setText(className);
        mSectionPoints.setText(pointsText);
    }
}
