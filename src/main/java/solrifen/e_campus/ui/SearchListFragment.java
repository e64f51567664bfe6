/*
 * Shows a list of topics beside or above a reader panel, and moves the reader between items
 * through static state and methods on SearchActivity. Tapping a row marks it selected, slides the
 * list panel away in portrait through goBack, and sets the next and previous buttons from the
 * row's position and the size of the content list. It then asks SearchActivity to show that item
 * and stores the position there. The next and previous buttons read and change that stored
 * position. Users in group 3 step through decodeJSON; others step through setJsonPosition and
 * updateViews. onAttach must run before onCreateView, because the view setup and the click
 * handlers use the activity and user it loads.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.models.User;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

/**
 * This is the class that is used to display the partial screen list of topics that users can select from.
 *
 */
public class SearchListFragment extends Fragment {
    /**
     * The getters below hand out the views found in onCreateView, so each returns null until the
     * fragment's view has been inflated.
     */
    private ListView mReadMore;

    private RelativeLayout mReadLayout;
    private ImageButton mNextRead;
    private ImageButton mPreviousRead;
    private TextView mSubTopicName;
    /**
     * Static, so every instance of this fragment shares the activity last passed to onAttach;
     * onCreateView and goBack use it.
     */
    private static SearchActivity mSearchActivity;
    private User mUser;

    private LinearLayout mAdvancedLayout;

    public RelativeLayout getmReadLayout() {
        return mReadLayout;
    }

    public ImageButton getmNextRead() {
        return mNextRead;
    }

    public ImageButton getmPreviousRead() {
        return mPreviousRead;
    }

    public TextView getmSubTopicName() {
        return mSubTopicName;
    }

    public LinearLayout getmAdvancedLayout() {
        return mAdvancedLayout;
    }

    public ListView getmReadMore() {
        return mReadMore;
    }

    /**
     * Last row marked selected, kept so the next tap can clear its highlight.
     */
    private View mSelectedView;
    private boolean isLandScape;
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once from a boolean resource, so the layout choice follows the resource qualifier,
        // not the current view size.
        isLandScape = getResources().getBoolean(R.bool.isLand);
        setRetainInstance(true);
    }

    /**
     * Looks up views in the inflated root, so it works only after mView is set in onCreateView.
     */
    private View findViewById(int viewId) {
        return mView.findViewById(viewId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.search_list, container, false);
        mReadLayout = (RelativeLayout) findViewById(R.id.read_layout);
        mNextRead = (ImageButton) findViewById(R.id.next_read);
        mPreviousRead = (ImageButton) findViewById(R.id.prev_read);
        mSubTopicName = (TextView) findViewById(R.id.sub_topic);
        mAdvancedLayout = (LinearLayout) findViewById(R.id.advanced_layout);
        Button mHideButton = (Button) findViewById(R.id.hide_button);
        Typeface typeface = Utilities.createTypeFace(mSearchActivity);
        mSubTopicName.setTypeface(typeface);
        mHideButton.setTypeface(typeface);
        mHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mReadMore = (ListView) findViewById(R.id.read_more);
        mReadMore.setSelector(R.drawable.advance_search_selector);
        // In landscape the topic list starts visible, with the reader panel and the hide button
        // removed; in portrait the layout file's own visibilities stay.
        if (isLandScape) {
            mAdvancedLayout.setVisibility(View.VISIBLE);
            mReadMore.setVisibility(View.VISIBLE);
            mReadMore.setSelection(0);
            mReadLayout.setVisibility(View.GONE);
            mHideButton.setVisibility(View.GONE);
        }
        // Tapping the sub-topic title swaps back from the reader to the list panel, undoing what
        // goBack does at the end of its animation.
        mSubTopicName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mReadLayout.setVisibility(View.GONE);
                    mAdvancedLayout.setVisibility(View.VISIBLE);
            }
        });


        mReadMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the previous highlight before the new row takes it; both branches end
                // with this row as mSelectedView.
                if (mSelectedView != null) {
                    mSelectedView.setSelected(false);
                    mSelectedView = view;
                } else {
                    view.setSelected(true);
                    mSelectedView = view;
                }
                view.setSelected(true);

                // In portrait, picking a topic slides the list away so the reader can show.
                if (!isLandScape)
                    goBack();

                // group 3 is the tertiary group
                if (mUser.getmStudent().getmGroupId() == 3) {
                    // With 4 tertiary items, position 0 hides previous and shows next, position 2
                    // shows both, and position 3 shows previous and hides next; with one item or
                    // none, the buttons keep their state.
                    if(position==0 && SearchActivity.getmTertiaryContents().size() > 1) {
                        mPreviousRead.setVisibility(View.INVISIBLE);
                        mNextRead.setVisibility(View.VISIBLE);
                    }
                    else if (position>0 && SearchActivity.getmTertiaryContents().size() > 1) {
                        mPreviousRead.setVisibility(View.VISIBLE);
                        if (position<SearchActivity.getmTertiaryContents().size()-1)
                            mNextRead.setVisibility(View.VISIBLE);
                        else {
                            mNextRead.setVisibility(View.INVISIBLE);
                        }
                    }
                    SearchActivity.doExtraForTertiary(position);
                    mSearchActivity.setmSubscribeLayoutVisible(false);
                } else {
                    // For other groups, the buttons and the content view change only when there is
                    // more than one item. With length 3, positions 0 and 1 show next and position
                    // 2 hides it, while previous is shown in every case.
                    if (SearchActivity.getmJsonContent().length() > 1) {
                        mPreviousRead.setVisibility(View.VISIBLE);
                        if (position<SearchActivity.getmJsonContent().length()-1)
                            mNextRead.setVisibility(View.VISIBLE);
                        else
                            mNextRead.setVisibility(View.INVISIBLE);
                        SearchActivity.updateViews(position);
                    }
                }
                // Stored in SearchActivity so the next and previous handlers continue from the
                // tapped row.
                SearchActivity.setJsonPosition(position);
            }
        });

        mNextRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For group 3, decodeJSON(true) runs while the position is below the list size.
                // Other groups advance only below length minus 1: with length 3, position 1 moves
                // to 2 and position 2 stays. Previous is shown after either path.
                int jsonPosition = SearchActivity.getmJsonPosition();
                if (mUser.getmStudent().getmGroupId() == 3) {
                    if (jsonPosition < SearchActivity.getmTertiaryContents().size())
                        mSearchActivity.decodeJSON(true);
                } else if (jsonPosition < SearchActivity.getmJsonContent().length() - 1) {
                    SearchActivity.setJsonPosition(true);
                    SearchActivity.updateViews(SearchActivity.getmJsonPosition());
                }
                    mPreviousRead.setVisibility(View.VISIBLE);
            }
        });

        mPreviousRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing at position 0. Otherwise it steps back, hides previous once
                // position 0 is reached, and always shows next again.
                if (SearchActivity.getmJsonPosition()!= 0) {
                    if (mUser.getmStudent().getmGroupId() == 3) {
                        mSearchActivity.decodeJSON(false);
                    } else {
                        SearchActivity.setJsonPosition(false);
                        SearchActivity.updateViews(SearchActivity.getmJsonPosition());
                    }

                    if (SearchActivity.getmJsonPosition() == 0)
                        mPreviousRead.setVisibility(View.INVISIBLE);
                    mNextRead.setVisibility(View.VISIBLE);
                }
            }
        });

        return mView;
    }


    /**
     * Marks the row at this position selected without changing mSelectedView, so a later tap does
     * not clear it.
     */
    public void setSelection(int position){
        getViewByPosition(position).setSelected(true);
    };

    /**
     * With first visible position 5 and 4 children, rows 5 to 8 are on screen: pos 7 gives child
     * index 2, and pos 9 gets a new view built by the adapter that is not attached to the list.
     */
    private View getViewByPosition(int pos) {
        int firstListItemPosition = mReadMore.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + mReadMore.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return mReadMore.getAdapter().getView(pos, null, mReadMore);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return mReadMore.getChildAt(childIndex);
        }
    }


    @Override
    public void onAttach(Context context) {
            super.onAttach(context);
            // The host must be a SearchActivity, or this cast throws a ClassCastException. The
            // user loaded here supplies the group id that the click handlers check.
            mSearchActivity = (SearchActivity) context;
        mUser = UserUtilities.getUser(mSearchActivity);

    }

    /**
     * Plays slide_down on the list panel, then hides it and shows the reader. It shows the
     * subscribe layout only if the activity's flag says so. The flag is read when the animation
     * ends, after the click handler that started it has returned, so a group 3 tap has already
     * cleared it by then.
     */
    public void goBack() {
        Animation anim = AnimationUtils.loadAnimation(mSearchActivity, R.anim.slide_down);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                    mAdvancedLayout.setVisibility(View.GONE);
                    mReadLayout.setVisibility(View.VISIBLE);
                if (mSearchActivity.ismSubscribeLayoutVisible())
                    SearchActivity.getmSubscribeLayout().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAdvancedLayout.startAnimation(anim);
    }

}
