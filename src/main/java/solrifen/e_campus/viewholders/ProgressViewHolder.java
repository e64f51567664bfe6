package solrifen.e_campus.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import solrifen.e_campus.R;

/**
 * Holds the progress bar of the loading row at the end of a list (layout progress_bar).
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    ProgressBar mProgressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        // findViewById also matches the root itself, so the bar may be the layout's root view.
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    public ProgressBar getmProgressBar() {
        return mProgressBar;
    }
}
