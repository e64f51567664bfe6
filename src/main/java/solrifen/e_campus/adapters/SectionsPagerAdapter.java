/*
 * Supplies the five pages of a ViewPager, in the order Read, Listen, Watch, Practice and Discuss,
 * along with their tab titles taken from string resources. The position constants tie getItem and
 * getPageTitle to the same order, so reordering one switch without the other mismatches titles and
 * pages. Each time the pager sets its current page, the new position is also handed to
 * DiscussionFragment.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.ui.DiscussionFragment;
import solrifen.e_campus.ui.ListenFragment;
import solrifen.e_campus.ui.PracticeFragment;
import solrifen.e_campus.ui.ReadFragment;
import solrifen.e_campus.ui.WatchFragment;

/**
 * SectionsPagerAdapter returns a fragment corresponding to one of the
 * topics we have.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the number of page constants below; getCount returns it, so the pager asks only
     * for positions 0 to 4.
     */
    private static final int NUMBER_OF_LIST = 5;

    private static final int READ = 0;
    private static final int LISTEN = 1;
    private static final int WATCH = 2;
    private static final int PRACTICE = 3;
    private static final int DISCUSS = 4;

    /**
     * Held only to resolve title strings in getPageTitle.
     */
    private Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs the standard primary-page handling before the position is passed on.
        super.setPrimaryItem(container, position, object);
        // change the ui of FAB to reflect the change when position is changed
        DiscussionFragment.scaleFloatingButton(position);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment mFragment;

        // FragmentPagerAdapter calls getItem only when no fragment for this position is kept yet,
        // so each case builds a fresh instance.
        switch (position) {
            case READ:
                mFragment = new ReadFragment();
                break;
            case LISTEN:
                mFragment = new ListenFragment();
                break;
            case WATCH:
                mFragment = new WatchFragment();
                break;
            case PRACTICE:
                mFragment = new PracticeFragment();
                break;
            case DISCUSS:
                mFragment = new DiscussionFragment();
                break;
            // Positions outside 0 to 4 get an empty plain Fragment instead of failing.
            default:
                mFragment = new Fragment();
                break;
        }

        return mFragment;
    }

    @Override
    public int getCount() {
        // Show all pages
        return NUMBER_OF_LIST;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String mTitle;

        switch (position) {
            case READ:
                mTitle = mContext.getString(R.string.read);
                break;
            case LISTEN:
                mTitle = mContext.getString(R.string.listen);
                break;
            case WATCH:
                mTitle = mContext.getString(R.string.watch);
                break;
            case PRACTICE:
                mTitle = mContext.getString(R.string.practice);
                break;
            case DISCUSS:
                mTitle = mContext.getString(R.string.discuss);
                break;
            // Out-of-range positions have no title.
            default:
                mTitle = null;
                break;
        }

        return mTitle;
    }
}
