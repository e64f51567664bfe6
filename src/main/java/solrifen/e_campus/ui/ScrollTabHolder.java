/*
 * Declares two callbacks, one taking a scroll height and one passing list scroll events with the
 * position of the page they came from.
 */
package solrifen.e_campus.ui;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	public void adjustScroll(int scrollHeight);

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
