/*
 * Runs the app's search screen. It reads a query and sends it to one of two server search
 * endpoints, picked by the stored group. It then feeds the returned items into a list fragment and
 * a details fragment through listener interfaces registered with the setters. Views, fragments,
 * listeners and results are kept in static fields so the static helpers and static nested
 * AsyncTasks can reach them, which means onCreate must have run and the listeners must be set
 * before any search result arrives. Other background tasks fetch the profile, class subscriptions
 * and points for an UpdateUser listener, and subscribe the user to a class. A shared cursor,
 * mJsonPosition, links list navigation to what the details show.
 */
package solrifen.e_campus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;

import solrifen.e_campus.adapters.SearchSubtopicsAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.interfaces.UpdateDiscussion;
import solrifen.e_campus.interfaces.UpdateListenT;
import solrifen.e_campus.interfaces.UpdatePractice;
import solrifen.e_campus.interfaces.UpdateRead;
import solrifen.e_campus.interfaces.UpdateUser;
import solrifen.e_campus.interfaces.UpdateWatch;
import solrifen.e_campus.interfaces.UpdateWatches;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.Course;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.Listen;
import solrifen.e_campus.models.TertiaryContent;
import solrifen.e_campus.models.User;
import solrifen.e_campus.models.UserPoints;
import solrifen.e_campus.models.Watch;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.pushnotifications.ServerUtilities;
import solrifen.e_campus.ui.AdvanceSearch;
import solrifen.e_campus.ui.CalendarActivity;
import solrifen.e_campus.ui.ColoredSnakBar;
import solrifen.e_campus.ui.ExtraContent;
import solrifen.e_campus.ui.HideSoftKeyboard;
import solrifen.e_campus.ui.LoadingDialog;
import solrifen.e_campus.ui.LoginSignUpActivity;
import solrifen.e_campus.ui.MainActivityTry;
import solrifen.e_campus.ui.PaymentActivity;
import solrifen.e_campus.ui.ProgressWheel;
import solrifen.e_campus.ui.RecentActivity;
import solrifen.e_campus.ui.SearchDetailsFragment;
import solrifen.e_campus.ui.SearchListFragment;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HideSoftKeyboard and implements LogOut, whose logOut clears the login state and opens
 * the login screen in a fresh task. The screen has two modes: an initial centred search box, and a
 * results mode entered by makeSearch that moves the box into a top bar.
 */
public class SearchActivity extends HideSoftKeyboard implements LogOut {
    /**
     * Request code handed to Utilities.updateDisplayForError when there is no network;
     * onActivityResult matches it and reruns the search from the text box on RESULT_OK, or shows a
     * connection snackbar otherwise.
     */
    private static final int MAKE_SEARCH = 1101;
    private static ProgressWheel mProgressWheel;
    private static LoadingDialog mLoadingDialog;
    /**
     * Chooses what the subscribe button does. showMakePayment sets it true so the button opens
     * PaymentActivity; showSubScription sets it false so the button starts a SubscribeOperation
     * for mTertiaryClass.
     */
    private static boolean isMakePayment;
    /**
     * Read from the isLand boolean resource in onCreate; onBackPressed uses it to decide whether
     * the list fragment's advanced layout gets its own back step.
     */
    private static boolean isLandScape;
    /**
     * Static, so the profile-failure dialog in GetUser shows once while the class stays loaded;
     * after it flips to false, a later null profile goes to the else branch and is ignored by the
     * null guards there.
     */
    private static boolean mCheckNetwork = true;
    public static final int NOT_PAID = 2;
    public static final int NOT_SUBSCRIBED = 1;
    private static ImageButton mSearchImageButton;
    /**
     * Results of the tertiary search, rebuilt by SearchForTertiary on its worker thread and read
     * on the main thread by decodeJSONForTopics and doExtraForTertiary, which index it with
     * mJsonPosition.
     */
    private static List<TertiaryContent> mTertiaryContents;
    /**
     * The content array of the last successful junior search; updateViews reads one element per
     * position and decodeJsonForSubTopics turns every element's title into a list row.
     */
    private static JSONArray mJsonContent;
    private static RelativeLayout mSubscribeLayout;
    /**
     * True after a non-empty query is submitted, false after an empty one or a back press that
     * reaches the default handling.
     */
    private static boolean isSearch = false;
    /**
     * Holds this activity; showHelp and the loading-dialog cancel listeners cast it back to
     * SearchActivity, so it must be set in onCreate before any of those run.
     */
    private static Context mContext;
    private static SearchSubtopicsAdapter mCourseAdapter;
    private static List<Course> mSubTopics;
    private static TextView mContentDescription;
    private static TextView mContentProviderTitle;
    private static ImageView mContentProvideLogo;
    /**
     * Listener slots: the plain read, practice and discussion ones serve the junior path
     * (updateViews, showError, MakeSearchForJuniors), the T-suffixed ones serve the tertiary path
     * (doExtraForTertiary), and watches and listen are shared by both.
     */
    private static UpdateWatches mUpdateWatches;
    private static UpdateListenT mUpdateListen;
    private static UpdateWatch mUpdateWatch;
    private static UpdatePractice mUpdatePractice;
    private static UpdatePractice mUpdatePracticeT;
    private static UpdateRead mUpdateRead;
    private static UpdateRead mUpdateReadT;
    private static UpdateDiscussion mUpdateDiscussion;
    private static UpdateDiscussion mUpdateDiscussionT;
    /**
     * The class of the tertiary item on screen, set by doExtraForTertiary and read by the
     * subscribe button, showSubScription and showMakePayment, so those must run after at least one
     * item has been shown.
     */
    private static ContentProvider.ClassSubscriptions mTertiaryClass;
    private static View mOverFlowLayout;
    private static ImageButton mNineDots;
    private static EcampusStateManager mStateManager;
    /**
     * Both fragments are created once by makeSearch and kept statically, so every later search and
     * every static callback reaches the same instances.
     */
    private static SearchDetailsFragment mDetailsFragment;
    private static SearchListFragment mListFragment;
    /**
     * Index of the item on screen in whichever result list is current. updateViews and
     * doExtraForTertiary set it, while decodeJSON and setJsonPosition(boolean) step it by one.
     */
    private static int mJsonPosition;
    private boolean mSubscribeLayoutVisible;
    private TextView mIWantToLearnTv;
    private RelativeLayout mMainLayout;
    private LinearLayout mThreeDots;
    private RelativeLayout mLogoLayout;
    private RelativeLayout mNineDotsLayout;
    private RelativeLayout mSearchLayout;
    private TextView mCopyRight;
    /**
     * Set once a search has switched the screen to results mode. While true, the logo click and
     * finish() restart the activity in its initial layout instead of leaving.
     */
    private boolean mPerformBackPressed = false;
    private GetSubscriptions mGetSubscriptions;
    private GetUser mGetUser;
    private MakeSearchForJuniors mMakeSearchForJuniors;
    private TextView mAdvancedSearch;
    private static LinearLayout mExtraLayout;
    private static TextView mExtraName;
    private User mUser;
    private UpdateUser mUpdateUser;
    private static ImageView mLogo;
    private static EditText mSearchEditText;
    private Button mSubscribeButton;
    /**
     * mGroupId and mChangeGroup are written by getProfile: the stored group at the moment the
     * profile screen opens, and whether it was opened from the overflow row.
     */
    private int mGroupId;
    private boolean mChangeGroup = false;
    private GetPoints mGetPoints;

    /**
     * Setters like these write static fields, so the latest caller replaces the listener for every
     * instance; the display methods call the listeners directly, so each slot must be filled
     * before results come in.
     */
    public void setmUpdateRead(UpdateRead updateRead) {
        mUpdateRead = updateRead;
    }

    public void setmUpdateListen(UpdateListenT updateListen) {
        mUpdateListen = updateListen;
    }

    public void setmUpdateDiscussion(UpdateDiscussion mUpdateDiscussion) {
        SearchActivity.mUpdateDiscussion = mUpdateDiscussion;
    }

    public void setmUpdatePractice(UpdatePractice mUpdatePractice) {
        SearchActivity.mUpdatePractice = mUpdatePractice;
    }

    public void setmUpdateWatch(UpdateWatch mUpdateWatch) {
        SearchActivity.mUpdateWatch = mUpdateWatch;
    }

    /**
     * Shows the subscribe panel for mTertiaryClass. It disables the details fragment, points the
     * button at subscribing, and fills in the class logo, name and description.
     */
    private static void showSubScription() {
        setEnabledForSubs(false);
        isMakePayment = false;
        Picasso.with(mContext).load("http://" + mTertiaryClass.getmLogoUrl()).into(mContentProvideLogo);
        mContentProviderTitle.setText(mTertiaryClass.getmClassName());
        mContentDescription.setText(mTertiaryClass.getmDescription());
        mContentProviderTitle.setVisibility(View.VISIBLE);
        mContentProvideLogo.setVisibility(View.VISIBLE);
        mSubscribeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same panel in payment mode for an activated but expired class. Logo and title are
     * hidden, and the description becomes the class_subs_expired string formatted with the class
     * name.
     */
    private static void showMakePayment() {
        setEnabledForSubs(false);
        isMakePayment = true;
        mContentProviderTitle.setVisibility(View.GONE);
        mContentProvideLogo.setVisibility(View.GONE);
        mContentDescription.setText(mContext.getString(R.string.class_subs_expired, mTertiaryClass.getmClassName()));
        mSubscribeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static accessors that let other screens read the current search results without holding this
     * activity.
     */
    public static JSONArray getmJsonContent() {

        return mJsonContent;
    }

    public static List<TertiaryContent> getmTertiaryContents() {
        return mTertiaryContents;
    }

    public void setmSubscribeLayoutVisible(boolean mSubscribeLayoutVisible) {
        this.mSubscribeLayoutVisible = mSubscribeLayoutVisible;
    }

    public boolean ismSubscribeLayoutVisible() {
        return mSubscribeLayoutVisible;
    }

    public static int getmJsonPosition() {
        return mJsonPosition;
    }

    /**
     * Two overloads: the int form sets an absolute index, and the boolean form moves one step
     * forward for true or back for false.
     */
    public static void setJsonPosition(int position) {
        mJsonPosition = position;
    }

    public static void setJsonPosition(boolean increase) {
        if (increase) {
            mJsonPosition++;
        } else {
            mJsonPosition--;
        }
    }

    public static RelativeLayout getmSubscribeLayout() {
        return mSubscribeLayout;
    }

    /**
     * Null-guarded because the subscription flow can run before the first search has created the
     * details fragment.
     */
    private static void setEnabledForSubs(boolean enable) {
        if (mDetailsFragment != null) {
            mDetailsFragment.setEnable(enable);
        }
    }

    /**
     * Shows the label row under the search bar with the given text. makeSearch() hides the row
     * again at the start of every search, so a stale label is not left behind.
     */
    public static void setExtraName(String text) {
        mExtraLayout.setVisibility(View.VISIBLE);
        mExtraName.setText(text);
    }

    /**
     * Unregisters from GCM, then stores logged-out state and an empty image URL before starting
     * the login screen. CLEAR_TASK with NEW_TASK drops this activity's task. Unlike the static
     * logout, recent searches are kept.
     */
    @Override
    public void logOut() {
        GCMRegistrar.unregister(getApplicationContext());
        Intent intent = new Intent(this, LoginSignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager stateManager = new EcampusStateManager(this);
        stateManager.saveUserLoginState(false);
        stateManager.saveImageUrl("");
        startActivity(intent);
    }

    /**
     * Entry point for the search button and the keyboard search action. The query is trimmed
     * first, so "   " counts as empty and only shakes the field. Otherwise the stored group picks
     * the path: group 3 gives tertiary = true and group 2 gives false.
     */
    private void makeSearch() {
        String searchText = mSearchEditText.getText().toString().trim();
        mOverFlowLayout.setVisibility(View.GONE);
        mExtraLayout.setVisibility(View.GONE);
        if (searchText.isEmpty()) {
            isSearch = false;
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            mSearchEditText.startAnimation(anim);

        } else {
            // The query is stored before the network check, so a retry from onActivityResult or a
            // later repeatSearch finds it even when this attempt fails.
            mStateManager.saveSearchText_(searchText);
            boolean tertiary = (mStateManager.getGroup() > 2);
            doSearch(searchText, tertiary);
            isSearch = true;
        }
    }

    /**
     * Only a connected device starts a search. Otherwise updateDisplayForError is given
     * MAKE_SEARCH, and its outcome returns through onActivityResult.
     */
    private void doSearch(final String searchText, final boolean tertiary) {
        if (Utilities.isNetworkAvailable(this)) {
            mPerformBackPressed = true;
            makeSearch(searchText, tertiary);
        } else {
            Utilities.updateDisplayForError(this, MAKE_SEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAKE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                // The retry rereads the text box instead of reusing the earlier query, so edits
                // made meanwhile are what gets searched.
                makeSearch();
            } else {
                final Snackbar snackbar = Snackbar.make(mSearchEditText, R.string.check_connection,
                        Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.okay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                ColoredSnakBar.info(snackbar).show();
            }
        }
    }

    /**
     * Switches to results mode and starts the search task. The cached discuss and read JSON in
     * ApiConstants is cleared first so the fragments do not show the previous search. The stored
     * subtopic state is reset to empty text and -1 before the new results arrive.
     */
    private void makeSearch(String searchText, boolean tertiary) {
        ApiConstants.sJSONObjectDiscuss = null;
        ApiConstants.sJSONObjectRead = null;
        // The layout change comes before the two animations, and requestLayout takes effect on a
        // later pass, so getLeft and getTop inside the animations still read the old centred
        // position that they animate away from.
        setLayoutParamsForLowerAndroid();
        animateLogoForLowerDevices();
        animateRelativeLayoutForLowerDevices();
        animateTextView();
        if (mDetailsFragment == null) {
            mDetailsFragment = new SearchDetailsFragment();
        }
        if (mListFragment == null) {
            mListFragment = new SearchListFragment();
        }
        // Each replace is committed on its own; commit only schedules the change, which the
        // fragment manager carries out on a later pass of the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.details, mDetailsFragment, "Details").commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.list, mListFragment, "List").commit();
        mStateManager.saveRepeatSearch(false);
        mPerformBackPressed = true;
        mStateManager.saveTextContent("");
        mStateManager.saveSubTopic("");
        mStateManager.saveSubtopic(-1);
        mStateManager.saveSearchText_(searchText);
        // The content_id extra defaults to 0 when the launching intent has none, and is sent as
        // the content_id query parameter of either search.
        int contentId = getIntent().getIntExtra("content_id", 0);
        if (tertiary) {
            SearchForTertiary mTertiarySearch = new SearchForTertiary(searchText);
            mTertiarySearch.execute(String.valueOf(contentId));
        } else {
            mMakeSearchForJuniors = new MakeSearchForJuniors(searchText);
            mMakeSearchForJuniors.execute(String.valueOf(contentId));
        }
        // The results background is applied after the task starts; the search itself runs on a
        // worker thread.
        mMainLayout.setBackgroundResource(R.drawable.resultbg);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and kept statically for onBackPressed.
        isLandScape = getResources().getBoolean(R.bool.isLand);
        setContentView(R.layout.main_layout);
        mStateManager = new EcampusStateManager(this);
        mStateManager.getUser(true);
        UserUtilities.setmSearchActivity(this);
        mContext = this;
        mUser = UserUtilities.getUser(this);
        String fromLogin = getIntent().getStringExtra(LoginSignUpActivity.class.getSimpleName());
        // The profile is fetched only when the state manager's user flag is set and the activity
        // was not opened by the login screen, which marks its intent with its own class name as an
        // extra key; the flag is then cleared so the fetch runs once.
        boolean getUser = mStateManager.getUser() && fromLogin == null;
        if (getUser) {
            mGetUser = new GetUser();
            mGetUser.execute();
            mStateManager.getUser(false);
        }
        mSearchEditText = (EditText) findViewById(R.id.search_field);
        mContentDescription = (TextView) findViewById(R.id.description);
        mContentProvideLogo = (ImageView) findViewById(R.id.provider_image);
        mContentProviderTitle = (TextView) findViewById(R.id.content_name);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mSubscribeLayout = (RelativeLayout) findViewById(R.id.container);
        // Subscriptions and points are requested on every create, and their results reach whatever
        // UpdateUser listener is set at the time.
        getSubscritions();
        getPoints();
        mSubscribeButton = (Button) findViewById(R.id.subscribe);
        // The button either opens payment for mTertiaryClass or subscribes to it. In the subscribe
        // case it is hidden at once so it cannot be pressed twice, and SubscribeOperation shows it
        // again when the request returns.
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMakePayment) {
                    isMakePayment = false;
                    Intent intent = new Intent(SearchActivity.this, PaymentActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("class_id", mTertiaryClass.getmClassId());
                    startActivity(intent);
                } else {
                    mSubscribeButton.setVisibility(View.GONE);
                    new SubscribeOperation(mTertiaryClass).execute();
                }

            }
        });
        mSearchImageButton = (ImageButton) findViewById(R.id.search_button);
        mSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSearch();
            }
        });

        Typeface typeface = Utilities.createTypeFace(this);
        mCopyRight = (TextView) findViewById(R.id.copy_);
        mCopyRight.setTypeface(typeface);
        mSearchEditText.setTypeface(typeface);
        mSubscribeButton.setTypeface(typeface);
        mContentProviderTitle.setTypeface(typeface);
        mContentDescription.setTypeface(typeface);
        // Returning true consumes the keyboard's search action; any other action is left to the
        // default handling.
        mSearchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    makeSearch();
                    return true;
                }
                return false;
            }
        });
        mAdvancedSearch = (TextView) findViewById(R.id.advanced_search);
        mAdvancedSearch.setTypeface(typeface);
        // Group id 3 opens ExtraContent and every other group opens AdvanceSearch. Search state is
        // saved as false, so a return carrying the Glivion extra will not rerun the search.
        mAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (mStateManager.getGroupId() == 3) {
                    intent = new Intent(SearchActivity.this, ExtraContent.class);
                } else {
                    intent = new Intent(SearchActivity.this, AdvanceSearch.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStateManager.SaveSearchState(false);
                startActivity(intent);
            }
        });
        mExtraLayout = (LinearLayout) findViewById(R.id.extra_layout);
        mExtraName = (TextView) findViewById(R.id.extra_name);
        mExtraName.setTypeface(typeface);
        mLogoLayout = (RelativeLayout) findViewById(R.id.logo_layout);
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mNineDotsLayout = (RelativeLayout) findViewById(R.id.nine_dots);
        mThreeDots = (LinearLayout) findViewById(R.id.three_buttons);
        mLogo = (ImageView) findViewById(R.id.logo_);
        // Acts as a home button in results mode: it restarts this screen only after a search has
        // set mPerformBackPressed.
        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPerformBackPressed) {
                    restartActivity();
                }
            }
        });
        mIWantToLearnTv = (TextView) findViewById(R.id.i_learn);
        mIWantToLearnTv.setTypeface(typeface);
        mOverFlowLayout = findViewById(R.id.overflow_layout);
        // Buttons with the 1 suffix sit in the overflow panel shown in results mode and store
        // repeatSearch as true; their top-row twins below store false. Otherwise they open the
        // same screens.
        ImageButton mAccountButton1 = (ImageButton) mOverFlowLayout.findViewById(R.id.action_user1);
        mAccountButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(true);
                getProfile(true);
            }
        });
        ImageButton mNotificationButton1 = (ImageButton) mOverFlowLayout.findViewById(R.id.action_noti1);
        mNotificationButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(true);
                getAnnouncements();
            }
        });
        ImageButton mNotificationButton = (ImageButton) findViewById(R.id.action_noti);
        mNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(false);
                getAnnouncements();
            }
        });
        ImageButton mCalendarButton1 = (ImageButton) mOverFlowLayout.findViewById(R.id.action_calendar1);
        mCalendarButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(true);
                getCalendar();
            }
        });
        ImageButton mClockButton1 = (ImageButton) mOverFlowLayout.findViewById(R.id.action_clock1);
        mClockButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(true);
                getRecent();
            }
        });
        // Toggles the overflow panel; the button's selected state follows the panel, so it is
        // highlighted while the panel is visible.
        mNineDots = (ImageButton) findViewById(R.id.nine_button_overflow);
        mNineDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isVisible = mOverFlowLayout.getVisibility() == View.VISIBLE;
                if (isVisible) {
                    mNineDots.setSelected(false);
                    mOverFlowLayout.setVisibility(View.GONE);
                } else {
                    mOverFlowLayout.setVisibility(View.VISIBLE);
                    mNineDots.setSelected(true);
                }
            }
        });
        ImageButton mAccountButton = (ImageButton) findViewById(R.id.action_user);
        mAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(false);
                getProfile(false);
            }
        });
        ImageButton mCalendarButton = (ImageButton) findViewById(R.id.action_calendar);
        mCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(false);
                getCalendar();
            }
        });
        ImageButton mClockButton = (ImageButton) findViewById(R.id.action_clock);
        mClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateManager.saveRepeatSearch(false);
                getRecent();
            }
        });
        // When the stored video flag is set, the last stored search is run again as if returning
        // with the video marker, and the flag is cleared so this happens once.
        if (mStateManager.getVideoState()) {
            repeatSearch("video");
            mStateManager.SaveVideo(false);
        }
        String regId = GCMRegistrar.getRegistrationId(this);
        Log.v("Registration", regId);
        // checkDevice and checkManifest throw when the device or manifest cannot use GCM; the
        // exception is printed and creation carries on.
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no stored registration id, registration is requested. GCMRegistrar.register works
        // asynchronously, so the id read back right after can still be empty and is only logged. A
        // stored id that the server has not confirmed is sent again by ServerUtilities.
        if (regId.isEmpty()) {
            GCMRegistrar.register(SearchActivity.this, "YOUR_GCM_SENDER_ID");
            regId = GCMRegistrar.getRegistrationId(this);
            Log.v("GCM", regId);
        } else if (!GCMRegistrar.isRegisteredOnServer(SearchActivity.this)) {
            new ServerUtilities(getApplicationContext(), regId).execute();
        }
        Intent intent = getIntent();
        // Handles a launch that carries the Glivion marker, the same way onNewIntent handles a
        // delivered intent.
        repeatSearch(intent);
        // The intro tips are built back to front so each listener can name the next one. Only the
        // profile tip is shown directly; clicking it shows recents, then notifications, then
        // calendar.
        final MaterialIntroView.Builder calendar = new MaterialIntroView.Builder(SearchActivity.this)
                .setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500)
                .enableFadeAnimation(true).performClick(true).dismissOnTouch(true)
                .setInfoText(getString(R.string.calendar_event)).setTarget(mCalendarButton)
                .setUsageId("calendar_view1").enableFadeAnimation(true);
        final MaterialIntroView.Builder notifications = new MaterialIntroView.Builder(SearchActivity.this)
                .setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500)
                .enableFadeAnimation(true).setListener(new MaterialIntroListener() {
            @Override
            public void onUserClicked(String s) {
                calendar.show();
            }
        }).performClick(true).dismissOnTouch(true).setInfoText(getString(R.string.announcement_help))
                .setTarget(mNotificationButton).setUsageId("bell_button1").enableFadeAnimation(true);
        final MaterialIntroView.Builder recents = new MaterialIntroView.Builder(SearchActivity.this)
                .setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500)
                .enableFadeAnimation(true).setListener(new MaterialIntroListener() {
            @Override
            public void onUserClicked(String s) {
                notifications.show();
            }
        }).performClick(true).dismissOnTouch(true).setInfoText(getString(R.string.recent_help))
                .setTarget(mClockButton).setUsageId("clock_button1").enableFadeAnimation(true);
        new MaterialIntroView.Builder(SearchActivity.this).setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM).setDelayMillis(500).enableFadeAnimation(true)
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String s) {
                        recents.show();
                    }
                }).performClick(true).dismissOnTouch(true)
                .setInfoText(getString(R.string.hi) + " " + mStateManager.getFullName() + getString(R.string.profile_help))
                .setTarget(mAccountButton).setUsageId("profile_button1").enableFadeAnimation(true).show();
    }

    /**
     * Each call starts a new task instance, since an AsyncTask cannot be executed twice.
     */
    public void getSubscritions() {
        mGetSubscriptions = new GetSubscriptions();
        mGetSubscriptions.execute();
    }

    public void getPoints() {
        mGetPoints = new GetPoints();
        mGetPoints.execute();
    }

    /**
     * Opens RecentActivity with 0 stored under CalendarActivity's simple name as key, and saves
     * search state as false.
     */
    private void getRecent() {
        Intent intent = new Intent(this, RecentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CalendarActivity.class.getSimpleName(), 0);
        mStateManager.SaveSearchState(false);
        startActivity(intent);
    }

    /**
     * getCalendar and getAnnouncements open the same CalendarActivity and differ only in the value
     * under that key: 0 here, 1 for announcements.
     */
    private void getCalendar() {
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CalendarActivity.class.getSimpleName(), 0);
        mStateManager.SaveSearchState(false);
        startActivity(intent);
    }

    /**
     * The only launcher that saves search state as true, so coming back from the profile screen
     * with the Glivion extra reruns the stored search through repeatSearch(Intent). addPoint is
     * passed both as the add_point extra and through saveGetPoints.
     */
    private void getProfile(boolean addPoint) {
        Intent intent = new Intent(SearchActivity.this, MainActivityTry.class);
        mChangeGroup = addPoint;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mGroupId = mStateManager.getGroup();
        intent.putExtra("add_point", addPoint);
        mStateManager.SaveSearchState(true);
        mStateManager.saveGetPoints(addPoint);
        startActivity(intent);
    }

    private void getAnnouncements() {
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CalendarActivity.class.getSimpleName(), 1);
        mStateManager.SaveSearchState(false);
        startActivity(intent);
    }

    /**
     * Linear scan of the stored user's subscription ids, returning true on the first match; an
     * empty list gives false.
     */
    public boolean equalsExtra(int extraId) {
        boolean found = false;
        User user = UserUtilities.getUser(this);
        List<Integer> subscriptions = user.getmSubscriptionIds();
        for (int subscriptionId : subscriptions) {
            if (subscriptionId == extraId) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void setmUpdateUser(UpdateUser mUpdateUser) {
        this.mUpdateUser = mUpdateUser;
    }

    /**
     * Any exception from GCM cleanup or from dismissing the shared loading dialog is swallowed, so
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            GCMRegistrar.onDestroy(this);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when a CLEAR_TOP launch brings this existing instance forward; the new intent
        // can ask for the last search to be repeated.
        repeatSearch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts a fresh instance in a new, cleared task so the layout returns to the centred search
     * box. Static fields such as the fragments and results belong to the class and stay as they
     * were.
     */
    private void restartActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reruns only if the intent carries the Glivion extra and search state was saved as true,
     * which only getProfile does.
     */
    private void repeatSearch(Intent intent) {
        String className = intent.getStringExtra("Glivion");
        if (className != null && mStateManager.getSearchState()) {
            repeatSearch(className);
        }
    }

    /**
     * The text box is always refilled with the stored query, but only the Glivion and video
     * markers start a search. Here the tertiary flag comes from the user's student group id being
     * 3, while makeSearch() uses the stored group being above 2.
     */
    private void repeatSearch(String className) {
        mSearchEditText.setText(mStateManager.getSearchText_());
        if (className.contentEquals("Glivion") || className.contentEquals("video")) {
            if (mOverFlowLayout.getVisibility() == View.VISIBLE) {
                mOverFlowLayout.setVisibility(View.INVISIBLE);
            }
            doSearch(mStateManager.getSearchText_(), (mUser.getmStudent().getmGroupId() == 3));
        }
    }

    /**
     * The visible query is stored so repeatSearch can restore it. The profile fetch and junior
     * search are cancelled. The tertiary search is not kept in a field, so it is not cancelled
     * here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        String searchText = mSearchEditText.getText().toString();
        mStateManager.saveSearchText_(searchText);
        if (mGetUser != null) {
            mGetUser.cancel(true);
        }
        if (mMakeSearchForJuniors != null) {
            mMakeSearchForJuniors.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Slides the search row from an offset equal to its old left and top back to its new place.
     * With left 30 and top 200 it starts 30 px right and 200 px down and ends 1 px below its
     * laid-out spot, over 400 ms.
     */
    private void animateRelativeLayoutForLowerDevices() {
        float x = mSearchLayout.getLeft();
        float y = mSearchLayout.getTop();
        TranslateAnimation animation = new TranslateAnimation(x, 0f, y, 1f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        mSearchLayout.startAnimation(animation);
    }

    /**
     * Turns the centred layout into the results top bar. The search row is placed between the logo
     * and the nine-dot button, and the button is pinned right. Adding a rule with anchor 0 clears
     * an earlier BELOW rule. Sizes are in dp: 60 dp gives 120 px at density 2.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setLayoutParamsForLowerAndroid() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchImageButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                .getDisplayMetrics());
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics());
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        mSearchImageButton.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mSearchEditText.getLayoutParams();
        layoutParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mSearchEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        layoutParams1.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        layoutParams1.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        layoutParams1.addRule(RelativeLayout.BELOW, 0);
        mSearchEditText.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mSearchLayout.getLayoutParams();
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.addRule(RelativeLayout.BELOW, 0);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.logo_layout);
        layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.nine_dots);
        layoutParams2.bottomMargin = 0;
        layoutParams2.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, getResources()
                .getDisplayMetrics());
        layoutParams2.leftMargin = 0;
        mSearchLayout.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mLogoLayout.getLayoutParams();
        layoutParams3.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                .getDisplayMetrics());
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams3.addRule(RelativeLayout.ABOVE, 0);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams3.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics()));
        layoutParams3.bottomMargin = 0;
        layoutParams3.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, getResources()
                .getDisplayMetrics()));
        layoutParams3.leftMargin = 0;
        mLogoLayout.setLayoutParams(layoutParams3);
        layoutParams3.width = RelativeLayout.LayoutParams.WRAP_CONTENT;


        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mLogo.getLayoutParams();
        layoutParams4.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics()));
        layoutParams4.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
                .getDisplayMetrics()));
        mLogo.setLayoutParams(layoutParams4);

        mCopyRight.setVisibility(View.GONE);
    }

    private void animateTextView() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mIWantToLearnTv.startAnimation(anim);
    }

    /**
     * Slides the logo from its old position toward the main layout's left edge, which is used for
     * both target coordinates. It then shows the results-mode controls (logo, nine-dot button) and
     * hides the initial ones (three buttons, advanced search).
     */
    private void animateLogoForLowerDevices() {
        float x = mLogoLayout.getLeft();
        float y = mLogoLayout.getTop();
        int left = mMainLayout.getLeft();
        TranslateAnimation animation = new TranslateAnimation(x, left, y, left);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        mLogoLayout.startAnimation(animation);
        mLogoLayout.setVisibility(View.VISIBLE);
        mNineDotsLayout.setVisibility(View.VISIBLE);
        mThreeDots.setVisibility(View.INVISIBLE);
        mAdvancedSearch.setVisibility(View.GONE);
        mPerformBackPressed = true;

    }

    /**
     * onBackPressed ends here through the default Activity handling. Opened with an AdvanceSearch
     * or ExtraContent extra, the activity really closes. Otherwise the first finish after a search
     * restarts the initial screen with repeat-search set, and only a finish outside results mode
     * closes it.
     */
    @Override
    public void finish() {
        if (getIntent().getStringExtra(AdvanceSearch.class.getSimpleName()) != null
                || getIntent().getStringExtra(ExtraContent.class.getSimpleName()) != null) {
            super.finish();
        } else {
            if (mPerformBackPressed) {
                mPerformBackPressed = false;
                mStateManager.saveRepeatSearch(true);
                restartActivity();
            } else {
                super.finish();
            }
        }
    }

    /**
     * Back is taken in priority order: the list fragment's advanced layout first, in portrait
     * only; then the open overflow panel; then normal back, which reaches finish().
     */
    @Override
    public void onBackPressed() {
        if (mListFragment != null && mListFragment.getmAdvancedLayout().getVisibility() == View.VISIBLE
                && !isLandScape) {
            mListFragment.goBack();
        } else if (mOverFlowLayout.getVisibility() == View.VISIBLE) {
            mOverFlowLayout.setVisibility(View.GONE);
        } else {
            isSearch = false;
            super.onBackPressed();
        }
    }

    /**
     * Shows the junior result at position. The entry is recorded in recent searches and its
     * subtopic id is saved. Its resources are split for the watch and listen listeners, and the
     * read, practice and discussion listeners are updated. A missing key or out-of-range index
     * raises JSONException, which falls back to showError, as does an empty result array.
     */
    public static void updateViews(final int position) {
        mJsonPosition = position;
        if (mJsonContent.length() > 0) {
            try {
                JSONObject jsonObject = mJsonContent.getJSONObject(position);
                String text_content = jsonObject.getString(ApiConstants.TEXT_CONTENT);
                String subTopicName = jsonObject.getString(ApiConstants.TITLE);
                RecentSearchDb mRecentSearchDb = new RecentSearchDb(mContext);
                mRecentSearchDb.addSearch(subTopicName, text_content, UserUtilities.getUser(mContext).getmStudent()
                        .getmGroupId(), System.currentTimeMillis());
                mRecentSearchDb.close();
                int subTopicId = jsonObject.getInt(ApiConstants.SUB_TOPIC_ID_JSON);
                mStateManager.saveSubtopic(subTopicId);
                String searchText = mStateManager.getSearchText_();
                mListFragment.getmReadLayout().setVisibility(View.VISIBLE);
                setEnabledForSubs(true);
                List<Watch> watches = new ArrayList<Watch>();
                List<Listen> listens = new ArrayList<Listen>();
                JSONArray resources = jsonObject.getJSONArray("resources");
                // Resource type 2 becomes a Listen and type 3 a Watch; any other type is dropped.
                for (int k = 0; k < resources.length(); k++) {
                    JSONObject resource = resources.getJSONObject(k);
                    int type = resource.getInt("resource_type");
                    int contentId = resource.getInt("content_id");
                    String resourceText = resource.getString("description");
                    String resourceUrl = resource.getString("url");
                    if (type == 2) {
                        listens.add(new Listen(contentId, resourceUrl, resourceText));
                    } else if (type == 3) {
                        Watch watch = new Watch(contentId, resourceUrl, resourceText);
                        watches.add(watch);
                    }
                }

                // Builds the suffix for the subtopic label. Title Fractions, topic Numbers and
                // course Maths display as Fractions(Numbers - Maths), with no space before the
                // bracket.
                String topicAndCourse = "("
                        + jsonObject.getJSONObject(ApiConstants.TOPIC_)
                        .getString(ApiConstants.TITLE)
                        + " - "
                        + jsonObject.getJSONObject(ApiConstants.COURSE).getString(
                        ApiConstants.TITLE)
                        + ")";
                // Stored group 1 labels the row with the jhs string; any other group gets shs.
                setExtraName((mStateManager.getGroup() == 1) ? mContext.getString(R.string.jhs) : mContext
                        .getString(R.string.shs));
                mUpdateDiscussion.updateDiscussion(subTopicId);
                mUpdateRead.updateRead(text_content);
                mUpdatePractice.updatePratice(searchText);
                mUpdateWatches.updateWatch(watches);
                mUpdateListen.updateList(listens);
                mListFragment.getmSubTopicName().setText(subTopicName + topicAndCourse);

                // At the first item the previous-read arrow is hidden.
                if (position == 0) {
                    mListFragment.getmPreviousRead().setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * Empty state for the junior path: -1 and empty text are pushed to the listeners, null media
     * lists are sent, and the details fragment is switched to its practice page, which still
     * receives the stored query.
     */
    private static void showError() {
        mListFragment.getmReadLayout().setVisibility(View.GONE);
        mUpdateDiscussion.updateDiscussion(-1);
        mUpdateRead.updateRead("");
        mUpdatePractice.updatePratice(mStateManager.getSearchText_());
        mDetailsFragment.setToPractice();
        mUpdateWatches.updateWatch(null);
        mUpdateListen.updateList(null);
        mListFragment.getmReadLayout().setVisibility(View.GONE);
    }

    /**
     * Chained intro tips for results mode, built back to front: logo, then overflow panel, then
     * read layout, then the next-read arrow. Each tip's click shows the next one.
     */
    private static void showHelp() {
        final MaterialIntroView.Builder nextRead = new MaterialIntroView.Builder(((SearchActivity) mContext))
                .setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500)
                .enableFadeAnimation(true).performClick(true).dismissOnTouch(true)
                .setInfoText(mContext.getString(R.string.next_topic_help)).setTarget(mListFragment.getmNextRead())
                .setUsageId("read_next_").enableFadeAnimation(true);
        final MaterialIntroView.Builder readLayout = new MaterialIntroView.Builder(((SearchActivity) mContext))
                .setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500)
                .enableFadeAnimation(true).setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String s) {
                        nextRead.show();
                    }
                }).performClick(true).dismissOnTouch(true)
                .setInfoText(mContext.getString(R.string.current_topic_help)).setTarget(mListFragment.getmReadLayout())
                .setUsageId("read_layout_").enableFadeAnimation(true);
        final MaterialIntroView.Builder floating = new MaterialIntroView.Builder(((SearchActivity) mContext))
                .setFocusGravity(FocusGravity.CENTER).setFocusType(Focus.MINIMUM).setDelayMillis(500)
                .enableFadeAnimation(true).performClick(true).setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String s) {
                        readLayout.show();
                    }
                }).dismissOnTouch(true).setInfoText(mContext.getString(R.string.overflow_help))
                .setTarget(mOverFlowLayout).setUsageId("over_flow_layout_").enableFadeAnimation(true);
        new MaterialIntroView.Builder(((SearchActivity) mContext)).setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM).setDelayMillis(500).enableFadeAnimation(true).performClick(true)
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String s) {
                        floating.show();
                    }
                }).dismissOnTouch(true).setInfoText(mContext.getString(R.string.go_back_help)).setTarget(mLogo)
                .setUsageId("logo_")
                .enableFadeAnimation(true).show();
    }

    /**
     * Static logout used by the tertiary search on an API-key error. It deletes recent searches,
     * unregisters GCM and clears the stored login state, then opens login in a cleared task
     * through mContext.
     */
    private static void logout() {
        RecentSearchDb recents = new RecentSearchDb(mContext);
        recents.deleteRecents();
        GCMRegistrar.unregister(mContext);
        Intent intent = new Intent(mContext, LoginSignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager stateManager = new EcampusStateManager(mContext);
        stateManager.saveUserLoginState(false);
        stateManager.saveImageUrl("");
        mContext.startActivity(intent);
    }

    /**
     * Shows the tertiary item at position and decides access from its class. A class that is not
     * activated gets the subscribe panel; an activated but expired one gets the payment panel; an
     * active one has its text, discussion, practice and media pushed to the listeners. An empty
     * list clears every listener with -1, empty text or null.
     */
    public static void doExtraForTertiary(int position) {
        mJsonPosition = position;
        if (mTertiaryContents.size() > 0) {
            TertiaryContent tertiaryContent = mTertiaryContents.get(position);
            mTertiaryClass = tertiaryContent.getmClass();
            SearchActivity.setExtraName(mTertiaryClass.getmClassName());
            mListFragment.getmSubTopicName().setText(tertiaryContent.getmTitle());
            mListFragment.getmReadLayout().setVisibility(View.VISIBLE);
            RecentSearchDb mRecentSearchDb = new RecentSearchDb(mContext);
            mRecentSearchDb.addSearch(tertiaryContent.getmTitle(), tertiaryContent.getmTextContent(),
                    mStateManager.getGroup(), System.currentTimeMillis());
            mRecentSearchDb.close();
            // With three results, position 2 hides the next arrow and position 0 hides the
            // previous one.
            if (mJsonPosition == mTertiaryContents.size() - 1) {
                mListFragment.getmNextRead().setVisibility(View.INVISIBLE);
            }
            if (mJsonPosition == 0) {
                mListFragment.getmPreviousRead().setVisibility(View.INVISIBLE);
            }
            if (mTertiaryClass.isActivated()) {
                if (mTertiaryClass.isExpired()) {
                    SearchActivity.showMakePayment();
                } else {
                    mUpdateReadT.updateRead(tertiaryContent.getmTextContent());
                    mUpdateDiscussionT.updateDiscussion(tertiaryContent.getmContentId());
                    // The content id is saved as the subtopic, and the practice listener gets the
                    // same id as a string instead of the query text used on the junior path.
                    mStateManager.saveSubtopic(tertiaryContent.getmContentId());
                    mUpdatePracticeT.updatePratice(String.valueOf(tertiaryContent.getmContentId()));
                    mUpdateListen.updateList(tertiaryContent.getmListens());
                    mUpdateWatches.updateWatch(tertiaryContent.getmWatch());
                    mDetailsFragment.setEnable(true);
                    mSubscribeLayout.setVisibility(View.GONE);
                    SearchActivity.showHelp();
                }
            } else {
                mDetailsFragment.setEnable(false);
                SearchActivity.showSubScription();
            }
        } else {
            mListFragment.getmReadLayout().setVisibility(View.GONE);
            mStateManager.saveSubtopic(-1);
            mUpdateReadT.updateRead("");
            mUpdatePracticeT.updatePratice(String.valueOf(-1));
            mUpdateDiscussionT.updateDiscussion(-1);
            mUpdateListen.updateList(null);
            mUpdateWatches.updateWatch(null);
            mStateManager.saveTextContent("");
        }
    }

    /**
     * Builds the list rows from the junior results; each row gets the title and id 0, since junior
     * entries are addressed by position. Any exception is printed and leaves the list as it was.
     */
    private static void decodeJsonForSubTopics() {
        try {
            mSubTopics = new ArrayList<Course>();
            for (int i = 0; i < mJsonContent.length(); i++) {
                JSONObject subTopicJson = mJsonContent.getJSONObject(i);
                String sub_topic = subTopicJson.getString(ApiConstants.TITLE);
                Course course = new Course(sub_topic, 0);
                mSubTopics.add(course);
            }
            mListFragment.getmReadLayout().setVisibility(View.VISIBLE);
            mCourseAdapter = new SearchSubtopicsAdapter(mContext, mSubTopics);
            mListFragment.getmReadMore().setAdapter(mCourseAdapter);
            mListFragment.setSelection(mJsonPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the junior version, but rows carry each tertiary item's content id; the read layout
     * is made visible after the adapter is set.
     */
    private static void decodeJSONForTopics() {
        try {
            mSubTopics = new ArrayList<Course>();
            for (TertiaryContent tertiaryContent : mTertiaryContents) {
                String topicName = tertiaryContent.getmTitle();
                int id = tertiaryContent.getmContentId();
                mSubTopics.add(new Course(topicName, id));
            }
            mCourseAdapter = new SearchSubtopicsAdapter(mContext, mSubTopics);
            mListFragment.getmReadMore().setAdapter(mCourseAdapter);
            mListFragment.getmReadLayout().setVisibility(View.VISIBLE);
            mListFragment.setSelection(mJsonPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setmUpdateWatches(UpdateWatches mUpdateWatches) {
        SearchActivity.mUpdateWatches = mUpdateWatches;
    }

    public void setmUpdateReadT(UpdateRead mUpdateReadT) {
        SearchActivity.mUpdateReadT = mUpdateReadT;
    }

    public void setmUpdatePracticeT(UpdatePractice mUpdatePracticeT) {
        SearchActivity.mUpdatePracticeT = mUpdatePracticeT;
    }

    public void setmUpdateDiscussionT(UpdateDiscussion mUpdateDiscussionT) {
        SearchActivity.mUpdateDiscussionT = mUpdateDiscussionT;
    }

    /**
     * Steps through tertiary results and shows the new one. A step past either end makes the list
     * access throw; the catch prints it, and mJsonPosition keeps the stepped value.
     */
    public void decodeJSON(boolean forward) {
        try {
            if (forward) {
                mJsonPosition++;
            } else {
                mJsonPosition--;
            }
            doExtraForTertiary(mJsonPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's points grouped by class and sums each class's marks. Entries with marks 5
     * and 10 give a class total of 15. The list goes to the UpdateUser listener from the worker
     * thread, so the listener must not touch views directly. Any failure is printed, and no
     * listener call is made.
     */
    private class GetPoints extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<UserPoints> userPointsList = new ArrayList<>();
                String url = ApiConstants.MAIN_URL_V2 + "points";
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                Log.v("Response", responseString);
                JSONObject pointsResponse = new JSONObject(responseString);
                JSONArray userPointsJSON = pointsResponse.getJSONArray("user_points");
                // Each new point object adds its marks to the total, so it restarts here.
                UserPoints.setmTotalPoints(0);
                for (int i = 0; i < userPointsJSON.length(); i++) {
                    JSONObject userPointJSON = userPointsJSON.getJSONObject(i);
                    String groupName = userPointJSON.getString("group");
                    String className = userPointJSON.getString("class");
                    int classMarks = 0;
                    UserPoints userPoints = new UserPoints(groupName, className);
                    List<UserPoints.PointObject> pointObjects = new ArrayList<>();
                    JSONArray groupPointsJSON = userPointJSON.getJSONArray("points");
                    for (int j = 0; j < groupPointsJSON.length(); j++) {
                        JSONObject jsonObject = groupPointsJSON.getJSONObject(j);
                        String name = jsonObject.getString("name");
                        String where = jsonObject.getString("where");
                        int marks = jsonObject.getInt("marks");
                        classMarks = classMarks + marks;
                        UserPoints.PointObject pointObject = new UserPoints.PointObject(where, name, marks);
                        pointObjects.add(pointObject);
                    }
                    userPoints.setmPointObjects(pointObjects);
                    userPoints.setmTotalClassMark(classMarks);
                    userPointsList.add(userPoints);
                }
                if (mUpdateUser != null) {
                    mUpdateUser.updateUserPoints(userPointsList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the user's content providers with their classes, building ContentProvider objects
     * with ClassSubscriptions that carry paid, expired and date data. Amounts arrive as strings
     * and are parsed with Double.parseDouble, so "12.50" becomes 12.5. A malformed amount or
     * missing key throws to the outer catch and drops the whole list. The listener is called on
     * the worker thread.
     */
    private class GetSubscriptions extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            List<User.Subscription> userSubscription = new ArrayList<User.Subscription>();
            try {
                String url = ApiConstants.MAIN_URL_V2 + "class/subscription";
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                Log.v("Response", responseString);
                JSONObject subscriptions = new JSONObject(responseString);
                JSONArray subscriptionsArray = subscriptions.getJSONArray("subscriptions");
                for (int i = 0; i < subscriptionsArray.length(); i++) {
                    JSONObject subscription = subscriptionsArray.getJSONObject(i);
                    int contentProviderId = subscription.getInt("content_provider_id");
                    String contentProviderName = subscription.getString("name");
                    String contentProviderDescription = subscription.getString("description");
                    String contentProviderAddress = subscription.getString("address");
                    String contentProviderContact = subscription.getString("contact");
                    String contentProviderBank = subscription.getString("bank_details");
                    String contentProviderLogoUrl = subscription.getString("logo_url");
                    String contentProviderLinkName = subscription.getString("link_name");
                    ContentProvider contentProvider = new ContentProvider(contentProviderName,
                            contentProviderDescription, contentProviderId, contentProviderAddress,
                            contentProviderContact, contentProviderBank, contentProviderLinkName,
                            contentProviderLogoUrl);
                    JSONArray classSubscriptions = subscription.getJSONArray("classes");
                    List<ContentProvider.ClassSubscriptions> classSubscriptionsList = new ArrayList<>();
                    for (int j = 0; j < classSubscriptions.length(); j++) {
                        JSONObject classObject = classSubscriptions.getJSONObject(j);
                        String name = classObject.getString("name");
                        int classId = classObject.getInt("class_id");
                        String classDescription = classObject.getString("description");
                        String logoUrl = classObject.getString("logo_url");
                        double subscriptionYear = Double
                                .parseDouble(classObject.getString("subscription_amount_year"));
                        double subscriptionMonth = Double.parseDouble(classObject
                                .getString("subscription_amount_month"));
                        String currency = classObject.getString("subscription_currency");
                        boolean isPaid = classObject.getBoolean("paid");
                        boolean isExpired = classObject.getBoolean("expired");
                        String startDate = classObject.getString("start");
                        String endDate = classObject.getString("end");
                        ContentProvider.ClassSubscriptions class_ = new ContentProvider.ClassSubscriptions(classId,
                                name, classDescription, subscriptionYear, subscriptionMonth, currency, logoUrl);
                        class_.setmContentProvider(contentProvider);
                        class_.setIsExpired(isExpired);
                        class_.setIsPaid(isPaid);
                        class_.setmEndDate(endDate);
                        class_.setmStartDate(startDate);
                        classSubscriptionsList.add(class_);
                    }
                    contentProvider.setmClassSubscriptions(classSubscriptionsList);
                    userSubscription.add(new User.Subscription(contentProvider));
                    // Logs the loop index followed by the name of the first provider in the list.
                    Log.v("Count", String.valueOf(i)
                            + userSubscription.get(0).getmContentProvider().getmContentProviderName());
                }
                Log.v("Subscriptions", Arrays.toString(userSubscription.toArray()));
                if (mUpdateUser != null) {
                    mUpdateUser.updateUser(userSubscription);
                }
                // Logs the subscriptions as User reads them back from storage after the listener
                // call.
                Log.v("Subscriptions", Arrays.toString(User.getUserSubscriptions(SearchActivity.this).toArray()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the full profile and stores it. The URL is built from the stored user id when the
     * task object is created in onCreate. Any JSON or IO failure yields null for onPostExecute.
     */
    private class GetUser extends AsyncTask<Void, Void, JSONObject> {
        private String mUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.GETUSER + mStateManager.getUserID();

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object;
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet post = new HttpGet(mUrl);
                post.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                post.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse response = client.execute(post);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                object = new JSONObject(responseString);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject mJsonObject) {
            super.onPostExecute(mJsonObject);
            // A first failure tells the user the profile could not be loaded; later failures fall
            // through to the else branch, where the null guards skip all work.
            if (mJsonObject == null && mCheckNetwork) {
                new MaterialDialog.Builder(SearchActivity.this)
                        .title(getString(R.string.hi) + ", " + mStateManager.getFullName())
                        .content(R.string.message_)
                        .dividerColorRes(R.color.white)
                        .typeface(
                                Utilities.createTypeFace(SearchActivity.this),
                                Utilities.createTypeFace(SearchActivity.this))
                        .contentColor(getResources().getColor(R.color.white))
                        .widgetColorRes(R.color.some_blue_dark)
                        .positiveText(R.string.okay)
                        .positiveColorRes(R.color.some_blue_dark)
                        .show();
                mCheckNetwork = false;
            } else {
                try {
                    // The null check covers a failed fetch after the dialog has already been shown
                    // once.
                    boolean error = (mJsonObject != null) && mJsonObject.getBoolean(ApiConstants.ERROR);
                    if (error) {
                        // Only the API-key error code acts; other server errors are ignored.
                        if (mJsonObject.getInt(ApiConstants.ERROR_CODE) == ApiConstants.APIKEY_ERROR) {
                            logOut();
                            // Closes, not restarts, even after a search repeated in onCreate.
                            mPerformBackPressed = false;
                            finish();
                        }
                    } else if (mJsonObject != null) {
                        JSONObject userObject = mJsonObject.getJSONObject(ApiConstants.USER);
                        JSONObject subscriptionObject = userObject.getJSONObject("subscription");
                        boolean paid = subscriptionObject.getBoolean("paid");
                        boolean expired = subscriptionObject.getBoolean("expired");
                        String startDate = subscriptionObject.getString("start");
                        String endDate = subscriptionObject.getString("end");
                        GroupSubscription groupSubscription = new GroupSubscription(paid, expired, startDate, endDate);
                        JSONArray subscriptions = userObject.getJSONArray(ApiConstants.SUBSCRIPTION);
                        int size = subscriptions.length();
                        // Subscription ids are kept as strings and stored through saveExtras.
                        String[] ids = new String[size];
                        for (int i = 0; i < size; i++) {
                            ids[i] = subscriptions.getString(i);
                        }
                        String username = userObject.getString(ApiConstants.USERNAME);
                        String phoneNumber = userObject.getString(ApiConstants.PHONE_NUMBER);
                        String city = userObject.getString(ApiConstants.CITY);
                        String f_name = userObject.getString(ApiConstants.LOGIN_FNAME);
                        String lname = userObject.getString(ApiConstants.LOGIN_LNAME);
                        String apiKey = userObject.getString(ApiConstants.API_KEY);
                        JSONObject studentObject = userObject.getJSONObject(ApiConstants.STUDENT);
                        int points = 0;
                        String group = "";
                        User.Student student = mUser.getmStudent();
                        if (studentObject != null) {
                            points = studentObject.getInt(ApiConstants.POINTS);
                            // The group id arrives as a string; it is parsed for the student here
                            // and parsed again for the stored group below.
                            group = studentObject.getString(ApiConstants.GROUP_ID);
                            student.setmGroupId(Integer.parseInt(group));
                            student.setmPoints(points);
                        }
                        String email = userObject.getString(ApiConstants.EMAIL);
                        String country = userObject.getString(ApiConstants.COUNTRY);
                        String userId = userObject.getString(ApiConstants.USER_ID);
                        String imageUrl = userObject.getString(ApiConstants.IMAGE_URL);
                        // Every profile field is stored and the login state is set to true, so the
                        // stored user reflects the server's copy.
                        EcampusStateManager manager = new EcampusStateManager(SearchActivity.this);
                        manager.saveExtras(ids);
                        manager.saveGroup(Integer.parseInt(group));
                        manager.savePoints(points);
                        manager.saveCity(city);
                        manager.savePhoneNumber(phoneNumber);
                        manager.saveUserName(username);
                        manager.saveUserLoginState(true);
                        manager.saveCountry(country);
                        manager.saveEmail(email);
                        manager.saveImageUrl(imageUrl);
                        manager.saveUserId(userId);
                        manager.saveApiKey(apiKey);
                        manager.saveFirstName(f_name);
                        manager.saveLastName(lname);
                        // The listener gets a general refresh first, then the student data, then
                        // the group subscription.
                        if (mUpdateUser != null) {
                            mUpdateUser.updateUser();
                            mUpdateUser.updateUser(student);
                            mUpdateUser.updateUser(groupSubscription);

                        }
                        // mUser is rebuilt from storage so later requests, such as
                        // SubscribeOperation's headers, use the refreshed API key and user id.
                        mUser = UserUtilities.getUser(SearchActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Subscribes the user to one class with a POST. The result is a one-element array holding the
     * server's error flag, or null when the request or parsing fails. A success marks the class
     * activated and records its provider on the user, then redraws the current tertiary item with
     * the panel hidden.
     */
    @SuppressWarnings("unused")
    private class SubscribeOperation extends AsyncTask<Void, Void, Boolean[]> {
        private JSONObject mJsonObject;
        private WeakReference<ContentProvider.ClassSubscriptions> mExtra;

        public SubscribeOperation(ContentProvider.ClassSubscriptions contentProvider) {
            // The class is held through a WeakReference, so it can be gone by the time the task
            // runs; get() then yields null and the request fails inside the try.
            mExtra = new WeakReference<>(contentProvider);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean[] doInBackground(Void... params) {
            Boolean[] bs;
            try {
                // Credentials come from mUser, not the state manager, so they are the ones loaded
                // at creation or after GetUser's refresh.
                String mUrl = ApiConstants.MAIN_URL_V2 + "class/" + mExtra.get().getmClassId() + "/subscribe?";
                Log.v("URL", mUrl);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(mUrl);
                httpPost.addHeader("X-ECAMPUS-KEY", mUser.getmApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mUser.getmUserId());
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String mResponseString = EntityUtils.toString(r_entity);
                Log.v("Response", mResponseString);
                mJsonObject = new JSONObject(mResponseString);
                boolean error = mJsonObject.getBoolean(ApiConstants.ERROR);
                bs = new Boolean[]{error};
            } catch (Exception e) {
                e.printStackTrace();
                bs = null;
            }
            return bs;
        }

        @Override
        protected void onPostExecute(Boolean[] aBoolean) {
            super.onPostExecute(aBoolean);
            // The wheel is hidden and the button shown before the result is checked. A null result
            // or a cleared reference ends in the empty catch, which leaves the panel in place with
            // the button usable again.
            mProgressWheel.setVisibility(View.GONE);
            mSubscribeButton.setVisibility(View.VISIBLE);
            try {
                if (!aBoolean[0]) {
                    ContentProvider.ClassSubscriptions contentProvider = (mExtra.get());
                    contentProvider.setIsActivated(true);
                    // The provider is stored with the class just subscribed to, which the next
                    // tertiary search looks up.
                    contentProvider.getmContentProvider().setmClassSubscriptions(new ArrayList<>(Arrays.asList(contentProvider)));
                    mUser.addSubscription(SearchActivity.this, contentProvider.getmContentProvider());
                    // Redrawing the same position now finds the class activated, so the content is
                    // pushed to the listeners instead of the panel being shown.
                    SearchActivity.doExtraForTertiary(SearchActivity.mJsonPosition);
                    SearchActivity.setEnabledForSubs(true);
                    mSubscribeLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Static nested task for the tertiary search, reaching the screen only through static fields.
     * The constructor encodes spaces as + and removes | and &, so cell biology & genes becomes
     * cell+biology++genes and cannot break the query string.
     */
    private static class SearchForTertiary extends AsyncTask<String, Void, Void> {
        private String mSearchText;
        private int mErrorCode = 0;
        private String mError;

        public SearchForTertiary(String searchText) {
            mSearchText = searchText.replace(" ", "+").replace("|", "").replace("&", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failed show is retried once with a freshly fetched instance; a second failure
                // propagates.
                mLoadingDialog = LoadingDialog.getInstance(mContext);
                mLoadingDialog.show();
            } catch (Exception e) {
                mLoadingDialog = LoadingDialog.getInstance(mContext);
                mLoadingDialog.show();
            }
            // Cancelling the loading dialog cancels the task, runs the activity's back handling
            // and hides the result views, the same views onCancelled hides.
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    ((SearchActivity) mContext).onBackPressed();
                    mExtraLayout.setVisibility(View.GONE);
                    mListFragment.getmReadLayout().setVisibility(View.GONE);
                    mDetailsFragment.getmCustomPagerTitleStrip().setVisibility(View.GONE);
                    mDetailsFragment.getmCustomViewPager().setVisibility(View.GONE);
                }
            });
        }

        @Override
        protected void onCancelled(Void jsonObject) {
            super.onCancelled(jsonObject);
            mExtraLayout.setVisibility(View.GONE);
            mListFragment.getmReadLayout().setVisibility(View.GONE);
            mDetailsFragment.getmCustomPagerTitleStrip().setVisibility(View.GONE);
            mDetailsFragment.getmCustomViewPager().setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.EXTRA_SEARCH + ApiConstants.SEARCH_TEXT + "="
                    + mSearchText + "&content_id=" + params[0];
            // The list is replaced before the request, so old results are dropped even if this
            // search fails. A network failure leaves the error code at 0, and onPostExecute then
            // shows the empty state through doExtraForTertiary(0).
            mTertiaryContents = new ArrayList<>();
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String mResponseString = EntityUtils.toString(entity);
                Log.v("Response", mResponseString);
                JSONObject obj = new JSONObject(mResponseString);
                if (obj.getBoolean(ApiConstants.ERROR)) {
                    mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
                    mError = obj.getString(ApiConstants.MESSAGE);
                } else {
                    JSONArray contentArray = obj.getJSONArray("content");
                    int length = contentArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject contentObject = contentArray.getJSONObject(i);
                        JSONObject classObject = contentObject.getJSONObject("class");
                        String name = classObject.getString("name");
                        int contentProviderId = classObject.getInt("content_provider_id");
                        int classId = classObject.getInt("class_id");
                        String classDescription = classObject.getString("description");
                        String logoUrl = classObject.getString("logo_url");
                        double subscriptionYear = Double
                                .parseDouble(classObject.getString("subscription_amount_year"));
                        double subscriptionMonth = Double.parseDouble(classObject
                                .getString("subscription_amount_month"));
                        String currency = classObject.getString("subscription_currency");
                        ContentProvider mContentProvider = new ContentProvider(contentProviderId);
                        ContentProvider.ClassSubscriptions class_ = new ContentProvider.ClassSubscriptions(classId,
                                name, classDescription, subscriptionYear, subscriptionMonth, currency, logoUrl);
                        class_.setmContentProvider(mContentProvider);
                        // Activation is decided per class by UserUtilities.isUserOnExtra for the
                        // class id.
                        class_.setIsActivated(UserUtilities.isUserOnExtra(mContext, classId));
                        class_.setIsExpired(UserUtilities.isSubscriptionPaid(mContext, classId));
                        class_.setIsPaid(UserUtilities.isSubscriptionPaid(mContext, classId));
                        List<Watch> watches = new ArrayList<Watch>();
                        List<Listen> listens = new ArrayList<Listen>();
                        JSONArray resources = contentObject.getJSONArray("resources");
                        // Resources are split by type as in updateViews: 2 becomes a Listen, 3 a
                        // Watch, and others are dropped.
                        for (int k = 0; k < resources.length(); k++) {
                            JSONObject resource = resources.getJSONObject(k);
                            int type = resource.getInt("resource_type");
                            int contentId = resource.getInt("content_id");
                            String resourceText = resource.getString("description");
                            String resourceUrl = resource.getString("url");
                            if (type == 2) {
                                listens.add(new Listen(contentId, resourceUrl, resourceText));
                            } else if (type == 3) {
                                Watch watch = new Watch(contentId, resourceUrl, resourceText);
                                watches.add(watch);
                            }

                        }
                        int contentId = contentObject.getInt("content_id");
                        String contentTitle = contentObject.getString("title");
                        String contentDescription = contentObject.getString("description");
                        String textContent = contentObject.getString("text_content");
                        TertiaryContent tertiaryContent = new TertiaryContent(textContent, contentId, contentTitle,
                                contentDescription);
                        tertiaryContent.setmWatch(watches);
                        tertiaryContent.setmClass(class_);
                        tertiaryContent.setmListens(listens);
                        mTertiaryContents.add(tertiaryContent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mLoadingDialog.dismiss();
            // A server error with the API-key code logs the user out; any other server error shows
            // the server's message in a snackbar, leaving the previous result views as they were.
            if (mErrorCode > 0) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                    logout();
                } else {
                    final Snackbar snackbar = Snackbar.make(mSearchEditText, mError,
                            Snackbar.LENGTH_LONG);
                    ColoredSnakBar.info(snackbar).show();
                }
            } else {
                // The list rows are built before the first item is shown, so the selection and
                // arrow changes in doExtraForTertiary apply to the new list.
                decodeJSONForTopics();
                doExtraForTertiary(0);
            }
        }
    }

    /**
     * Static nested task for the junior search. It returns the whole response object on success,
     * or null on server error or any failure. The error code is set only when the server reports
     * one, so a network failure leaves it at 0.
     */
    private static class MakeSearchForJuniors extends AsyncTask<String, Void, JSONObject> {
        private String mSearchText;
        private int mErrorCode;

        public MakeSearchForJuniors(String searchText) {
            mSearchText = searchText.replace(" ", "+").replace("|", "").replace("&", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Hides a subscribe panel left over from a tertiary search before the junior
                // results replace it.
                if (mSubscribeLayout != null && mSubscribeLayout.getVisibility() == View.VISIBLE) {
                    mSubscribeLayout.setVisibility(View.GONE);
                }
                mLoadingDialog = LoadingDialog.getInstance(mContext);
                mLoadingDialog.show();
            } catch (Exception e) {
                mLoadingDialog = LoadingDialog.getInstance(mContext);
                mLoadingDialog.show();
            }
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    ((SearchActivity) mContext).onBackPressed();
                    mExtraLayout.setVisibility(View.GONE);
                    mListFragment.getmReadLayout().setVisibility(View.GONE);
                    mDetailsFragment.getmCustomPagerTitleStrip().setVisibility(View.GONE);
                    mDetailsFragment.getmCustomViewPager().setVisibility(View.GONE);
                }
            });
        }

        @Override
        protected void onCancelled(JSONObject jsonObject) {
            super.onCancelled(jsonObject);
            mExtraLayout.setVisibility(View.GONE);
            mListFragment.getmReadLayout().setVisibility(View.GONE);
            mDetailsFragment.getmCustomPagerTitleStrip().setVisibility(View.GONE);
            mDetailsFragment.getmCustomViewPager().setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.SEARCH + ApiConstants.SEARCH_TEXT + "=" + mSearchText
                    + "&content_id=" + params[0];
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity r_entity = response.getEntity();
                String mResponseString = EntityUtils.toString(r_entity);
                Log.v("Response", mResponseString);
                JSONObject object = new JSONObject(mResponseString);
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    return object;
                } else {
                    mErrorCode = object.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            mLoadingDialog.dismiss();
            // A null response with the API-key code runs the same steps as the static logout. Any
            // other null response resets the stored subtopic state and media cache, and empties
            // every junior listener.
            if (jsonObject == null) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {

                    RecentSearchDb recents = new RecentSearchDb(mContext);
                    recents.deleteRecents();
                    GCMRegistrar.unregister(mContext);
                    Intent intent = new Intent(mContext, LoginSignUpActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mStateManager.saveUserLoginState(false);
                    mStateManager.saveImageUrl("");
                    mContext.startActivity(intent);
                } else {
                    mStateManager.saveTextContent("");
                    mStateManager.saveSubTopic("");
                    mStateManager.saveSubtopic(-1);
                    ApiConstants.sJSONArrayMedia = null;
                    mUpdateRead.updateRead("");
                    mUpdatePractice.updatePratice("");
                    mUpdateWatches.updateWatch(null);
                    mUpdateListen.updateList(null);
                    mUpdateDiscussion.updateDiscussion(-1);
                }
            } else {
                try {
                    // A successful response becomes the current result array. The list rows are
                    // built first, then the first item is shown, and then the results-mode intro
                    // tips start.
                    mJsonContent = jsonObject.getJSONArray("content");
                    decodeJsonForSubTopics();
                    updateViews(0);
                    showHelp();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }
}
