/*
 * Hosts a paged view with a title strip, whose pages come from a SectionsPagerAdapter built on the
 * activity's fragment manager. The fragment is retained across configuration changes, while
 * onAttach refreshes the activity reference and the landscape flag each time. Callers can reach
 * the pager and strip, save the current page to the state manager, lock or unlock paging, which
 * also hides or shows the strip, and jump to a fixed page. The methods that use the pager need
 * onCreateView to have run first.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.SectionsPagerAdapter;
import solrifen.e_campus.preferences.EcampusStateManager;

public class SearchDetailsFragment extends Fragment {

	private SearchActivity mSearchActivity;
	private EcampusStateManager mStateManager;
    private CustomViewPager mCustomViewPager;
    private CustomPagerTitleStrip mCustomPagerTitleStrip;
    private boolean isLandScape;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives rotation, but onAttach still runs again with the new
        // activity, so the fields set there stay current.
        setRetainInstance(true);
        Log.v("Called","Search Details Fragment");
    }

    @Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
        mSearchActivity = (SearchActivity) context;
		mStateManager = new EcampusStateManager(mSearchActivity);
        // Read from a boolean resource, so its value follows the resource qualifiers of the
        // current configuration.
        isLandScape = getResources().getBoolean(R.bool.isLand);
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_details, parent, false);
        mCustomPagerTitleStrip = (CustomPagerTitleStrip) view.findViewById(R.id.tabs);
        LinearLayout mFrame = (LinearLayout) view.findViewById(R.id.frame);
        if(isLandScape){
            mCustomPagerTitleStrip.setBackgroundColor(Color.WHITE);
            mFrame.setBackgroundColor(Color.WHITE);
        }
        mCustomViewPager = (CustomViewPager) view.findViewById(R.id.pager);
        // Keeps up to five pages on each side of the current one alive, so swiping does not tear
        // them down.
        mCustomViewPager.setOffscreenPageLimit(5);
        SectionsPagerAdapter mCustomAdapter = new SectionsPagerAdapter(mSearchActivity, mSearchActivity.getSupportFragmentManager());
        mCustomViewPager.setAdapter(mCustomAdapter);
        mCustomPagerTitleStrip.setViewPager(mCustomViewPager);
        return view;
    }

    public CustomViewPager getmCustomViewPager ()
    {
        return mCustomViewPager;
    }
    public CustomPagerTitleStrip getmCustomPagerTitleStrip(){

        return mCustomPagerTitleStrip;
    }
    /**
     * The page index is saved in the state manager for later use.
     */
    public void saveCurrentAdapterPosition()
    {
        mStateManager.saveAdpaterPosition(mCustomViewPager.getCurrentItem());
    }
    /**
     * Passing false both stops swiping and hides the strip, and true restores both.
     */
    public void setEnable(boolean bool)
    {
        mCustomViewPager.setEnabled(bool);
        mCustomViewPager.setPagingEnabled(bool);
        mCustomPagerTitleStrip.setVisibility(bool ? View.VISIBLE:View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setToPractice()
    {
        // Index 3 is the fourth page in the adapter's order.
        mCustomViewPager.setCurrentItem(3);
    }
}
