/*
 * Builds one equal-width text tab per adapter page title of a CustomViewPager and keeps the
 * current page's tab bold and opaque. setViewPager detaches from any earlier pager, rebuilds the
 * tabs, registers the page-change listener, then highlights the current item. Later, each page
 * selection calls selectTab again.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width tabs, one per page title of the pager's adapter. Tapping a tab selects its
 * page, and the current page's tab is shown bold and fully opaque.
 */
public class CustomPagerTitleStrip extends LinearLayout {
    private static final int TAB_PADDING_DP = 12;
    private static final float UNSELECTED_ALPHA = 0.6f;

    private CustomViewPager mViewPager;
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public CustomPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs from the pager's current adapter, so the adapter must be set first.
     */
    public void setViewPager(CustomViewPager viewPager) {
        // Without this, the previous pager's page changes would keep restyling the new tabs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter there are zero tabs, and selectTab has nothing to style.
        int count = adapter == null ? 0 : adapter.getCount();
        // Converts dp to pixels: at density 2.0, 12dp gives 24px.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Each click listener captures its own copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the width evenly: three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        viewPager.addOnPageChangeListener(mPageChangeListener);
        // No onPageSelected fires for the page already showing, so it is highlighted here.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // A position outside the tab range leaves every tab at 0.6 alpha.
            boolean selected = i == position;
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
        }
    }
}
