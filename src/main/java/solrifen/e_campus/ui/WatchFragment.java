/*
 * Lists watchable videos for the hosting SearchActivity and opens a tapped one in VideoActivity.
 * onAttach registers a callback with the activity. Users in groups at or below 2 without a paid
 * group subscription get a payment prompt; otherwise the list goes to updateUIT, which builds
 * three lists and an adapter. Three toggle buttons swap the adapter's list and behave like a radio
 * group. Every view and data field is static, so updateUIT and hide work without an instance but
 * need onCreateView to have run first. After a video is watched, onResume asks the activity for
 * the point total. logOut clears local login data and returns to the login screen.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.WatchAdapter;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.interfaces.UpdateWatches;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.User;
import solrifen.e_campus.models.Watch;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display the watch section when the watch tab is selected.
 *
 */
public class WatchFragment extends Fragment implements LogOut {
    /**
     * Static fields shared by all instances and by the static methods; the views are set only in
     * onCreateView.
     */
    private static Button mMakePayment;
    private static TextView mMakePaymentTv;
    private static List<Watch> mPastQuestionData;
    private static List<Watch> mLessonsData;
    private static List<Watch> mAllData;
    private static ToggleButton mAll, mPastQuestions, mLessons;
    private static View mToggleLayout;
    /**
     * Set when a video is opened and cleared in onResume, so points are refreshed once per
     * viewing.
     */
    private static boolean isVideoViewed;
    private static WatchAdapter mAdapter;
    private static ListView mGridView;
    private static SearchActivity mSearchActivity;
    public static void hide() {
        mGridView.setVisibility(View.GONE);
    }
    private static TextView mNoContent;
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mSearchActivity = (SearchActivity) activity;
        // The activity calls this when a new watch list is ready, and it runs after onCreateView
        // has filled the static views.
        mSearchActivity.setmUpdateWatches(new UpdateWatches() {
            @Override
            public void updateWatch(List<Watch> watchList) {
                EcampusStateManager mStateManager = new EcampusStateManager(mSearchActivity);
                // groups 1 and 2 need a paid group subscription
                if (mStateManager.getGroupId() <= 2) {
                    GroupSubscription mGroupSubscription = User.getUserGroupSubscription(mSearchActivity);
                    boolean isPaid = mGroupSubscription.isPaid();
                    if (!isPaid) {
                        hideToggleButtons();
                        mMakePayment.setVisibility(View.VISIBLE);
                        mMakePaymentTv.setVisibility(View.VISIBLE);
                        mMakePaymentTv.setText(mStateManager.getGroup() == 1 ? getString(R.string.unpaid_subs, "BECE") :
                                getString(R.string.unpaid_subs, "WASSCE"));
                        return;
                    }
                }
                // Group 3 gets the list without the filter toggles.
                if (mStateManager.getGroupId()==3)
                    hideToggleButtons();
                updateUIT(watchList);
            }
        });
    }

    /**
     * Hides only the three buttons; updateUIT can still make their container visible.
     */
    private void hideToggleButtons() {
        mAll.setVisibility(View.GONE);
        mPastQuestions.setVisibility(View.GONE);
        mLessons.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_fragment, container, false);
        mGridView = (ListView) view.findViewById(R.id.gridview);
        mMakePayment = (Button) view.findViewById(R.id.make_payment);
        mMakePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mSearchActivity, PaymentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The "group" extra set to true is passed to PaymentActivity with the request.
                intent.putExtra("group", true);
                startActivity(intent);
            }
        });
        mMakePaymentTv = (TextView) view.findViewById(R.id.payment_tv);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id) {
                // Set before leaving so onResume knows a video was opened.
                isVideoViewed = true;
                String resourceUrl = mAdapter.getResourceUrl(position);
                Intent intent = new Intent(mSearchActivity, VideoActivity.class);
                intent.putExtra("VideoURL", "http://" + resourceUrl);
                intent.putExtra("content_id", mAdapter.getContentId(position));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        mNoContent = (TextView) view.findViewById(R.id.no_content);
        mAll = (ToggleButton) view.findViewById(R.id.all_button);
        mPastQuestions = (ToggleButton) view.findViewById(R.id.pq_button);
        mLessons = (ToggleButton) view.findViewById(R.id.lessons_button);
        mToggleLayout = view.findViewById(R.id.toggle_buttons);
        Typeface typeface = Utilities.createTypeFace(mSearchActivity);
        mAll.setTypeface(typeface);
        mPastQuestions.setTypeface(typeface);
        mLessons.setTypeface(typeface);

        mNoContent.setTypeface(Utilities.createTypeFace(mSearchActivity));
        mNoContent.setText(R.string.no_content_);

        // Each toggle builds a new adapter over its own list. These lists are assigned only when
        // updateUIT receives a non-empty list.
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter = new WatchAdapter(mSearchActivity, mAllData);
                mGridView.setAdapter(mAdapter);
            }
        });

        mPastQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter = new WatchAdapter(mSearchActivity, mPastQuestionData);
                mGridView.setAdapter(mAdapter);
            }
        });

        mLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter = new WatchAdapter(mSearchActivity, mLessonsData);
                mGridView.setAdapter(mAdapter);
            }
        });

        // Checking any toggle unchecks the other two, so at most one stays checked.
        mAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPastQuestions.setChecked(false);
                    mLessons.setChecked(false);
                }
            }
        });
        mPastQuestions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAll.setChecked(false);
                    mLessons.setChecked(false);
                }
            }
        });

        mLessons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPastQuestions.setChecked(false);
                    mAll.setChecked(false);
                }
            }
        });

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches points once after returning from a video, then clears the flag.
        if (isVideoViewed) {
            mSearchActivity.getPoints();
            isVideoViewed = false;
        }
        // Stops any speech from the reader on returning to this tab.
        ReadFragment.stopSpeaking();
    }

    /**
     * A null list hides the toggles and the list and shows the no-content text. An empty list
     * hides the list and shows the text, leaving the toggle container as it was. Otherwise all
     * three lists get fresh copies of every watch: 5 watches give 5 entries in each list. The
     * adapter starts on the full list, and the list and toggles become visible.
     */
    public static void updateUIT(List<Watch> watches) {
        if (watches != null) {
            if (watches.size() == 0) {
                mGridView.setVisibility(View.GONE);
                mNoContent.setVisibility(View.VISIBLE);
            } else {
                mPastQuestionData = new ArrayList<>();
                mAllData = new ArrayList<>();
                mLessonsData = new ArrayList<>();
                for (int j = 0; j < watches.size(); j++) {
                    Watch watch = watches.get(j);
                    mAllData.add(watch);
                    mPastQuestionData.add(watch);
                    mLessonsData.add(watch);
                }
                mAdapter = new WatchAdapter(mSearchActivity, mAllData);
                mGridView.setAdapter(mAdapter);
                mGridView.setVisibility(View.VISIBLE);
                mNoContent.setVisibility(View.GONE);
                mToggleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mToggleLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void logOut() {
        // Deletes recent searches, unregisters from GCM and resets the saved login state and image
        // URL. It then starts the login screen in a cleared new task, so the back button cannot
        // return to this activity.
        RecentSearchDb recents = new RecentSearchDb(mSearchActivity);
        recents.deleteRecents();
        GCMRegistrar.unregister(mSearchActivity);
        Intent intent = new Intent(mSearchActivity, LoginSignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager stateManager = new EcampusStateManager(mSearchActivity);
        stateManager.saveUserLoginState(false);
        stateManager.saveImageUrl("");
        startActivity(intent);
    }
}
