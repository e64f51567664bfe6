/*
 * Drives the two browsing screens, AdvanceSearch and ExtraContent, under Robolectric against the
 * base class's test server. It taps rows by their visible text and checks titles, back navigation,
 * paging, subscriptions, empty levels and error states. The helpers build on one another: find
 * walks the view tree for a shown TextView, waitFor polls until one appears, and tap climbs from
 * that text to its list row and clicks it. When a test reaches a leaf, searchShows reads the
 * intent the browsing screen started and opens SearchActivity with it. Every test starts by
 * clearing AdvanceSearch's static error code.
 */
package solrifen.e_campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.ui.AdvanceSearch;
import solrifen.e_campus.ui.ExtraContent;
import solrifen.e_campus.ui.LoginSignUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestCase {

    /**
     * Runs before each test. The field is static, so a code left by an earlier test's failed fetch
     * would still be set when the next test builds a new AdvanceSearch.
     */
    @Before
    public void forgetLastError() {
        // AdvanceSearch keeps its last error code statically.
        ReflectionHelpers.setStaticField(AdvanceSearch.class, "mErrorCode", 0);
    }

    /** The shown TextView under root with exactly this text, or null. */
    private static TextView find(View root, String text) {
        // Depth-first, parent before children, and the first match in child order wins. isShown is
        // false for a view that is not visible or has a non-visible ancestor, so hidden rows with
        // the same text are skipped.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View, so a
        // leaf that did not match returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            final TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The wait only yields a boolean, so the tree is searched again to return the view itself.
     */
    private TextView waitFor(Activity activity, String text) throws Exception {
        final View root = activity.getWindow().getDecorView();
        waitUntil(() -> find(root, text) != null);
        return find(root, text);
    }

    /** Clicks the list row that shows this text, as a tap on it would. */
    private void tap(Activity activity, String text) throws Exception {
        // Precondition: the text must sit somewhere inside a ListView or RecyclerView. The loop
        // stops at the direct child of that list, which is the row the adapter bound.
        View row = waitFor(activity, text);
        while (!(row.getParent() instanceof ListView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // ListView rows go through performItemClick so the list's item-click listener gets the
        // row's position and id. RecyclerView has no item-click callback, so a RecyclerView row is
        // clicked directly.
        if (row.getParent() instanceof ListView) {
            final ListView list = (ListView) row.getParent();
            final int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    private String title(Activity activity) {
        // Each browsing level writes its heading into R.id.title; the tests use it to tell which
        // level is showing.
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** Opens the search screen the browsing screen started, and waits for its result. */
    private void searchShows(Activity browsing, String extra, int contentId, String title) throws Exception {
        // Takes the intent off the shadow's queue, so it must be called exactly once per leaf tap.
        // The string extra is keyed by the browsing screen's simple name ("AdvanceSearch" or
        // "ExtraContent"), and content_id is the leaf's id.
        final Intent next = shadowOf(browsing).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(contentId, next.getIntExtra("content_id", 0));
        assertNotNull(next.getStringExtra(extra));
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        // The null check comes first because the result layout may not be inflated yet when
        // polling begins.
        waitUntil(() -> search.findViewById(R.id.sub_topic) != null
                && ((TextView) search.findViewById(R.id.sub_topic)).getText().toString().startsWith(title));
    }

    @Test
    public void subjectsLeadToTopicsToSubTopicsToTheSearchResult() throws Exception {
        // Walks subjects, then topics, then sub-topics. The leaf Multiplying fractions must open a
        // search for content 1102.
        loggedIn(1);
        final AdvanceSearch activity = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        // Waiting for another subject proves the subject list has loaded before Mathematics is
        // tapped.
        waitFor(activity, "Integrated Science");
        tap(activity, "Mathematics");
        tap(activity, "Fractions");
        waitFor(activity, "Adding fractions");
        assertEquals("Fractions", title(activity));
        // Back from the sub-topic level returns to Mathematics' topics. Waiting for Angles checks
        // that the rows came back too, not just the title.
        activity.onBackPressed();
        assertEquals("Mathematics", title(activity));
        waitFor(activity, "Angles");
        tap(activity, "Fractions");
        tap(activity, "Multiplying fractions");
        searchShows(activity, "AdvanceSearch", 1102, "Multiplying fractions");
    }

    @Test
    public void providersLeadToClassesToCoursesToTopicsToTheSearchResult() throws Exception {
        // Walks providers, then classes, courses, topics and sub-topics. The leaf Double entry
        // bookkeeping must open a search for content 5112.
        loggedIn(3);
        final ExtraContent activity = Robolectric.buildActivity(ExtraContent.class).setup().get();
        waitFor(activity, "Kumasi Tech Academy");
        tap(activity, "Accra Business School");
        // The monthly and yearly price line appears only once the provider's classes have loaded.
        waitFor(activity, "GHS12.5/month or GHS120.0/year");
        tap(activity, "Accounting I");
        waitFor(activity, "2 Topics");
        tap(activity, "The balance sheet");
        waitFor(activity, "Assets and liabilities");
        // Back from the sub-topics returns to the course's topic list, titled with the course
        // name.
        activity.onBackPressed();
        assertEquals("Accounting I", title(activity));
        tap(activity, "The balance sheet");
        tap(activity, "Double entry bookkeeping");
        searchShows(activity, "ExtraContent", 5112, "Double entry bookkeeping");
    }

    @Test
    public void aCourseWithTopicsShowsItsCountInARowThatShowedACourseWithout() throws Exception {
        loggedIn(3);
        final ExtraContent activity = Robolectric.buildActivity(ExtraContent.class).setup().get();
        tap(activity, "Accra Business School");
        tap(activity, "Marketing");
        waitFor(activity, "Market research");
        // Scrolled a little at a time, as a finger does, so the rows that leave the top are bound
        // again below.
        final RecyclerView list = activity.findViewById(R.id.extra_content_recyclerview);
        // Ten pixels per step until the list can scroll no further down. Holders leaving the top
        // are rebound for the rows entering below, so the Pricing row may reuse a holder that last
        // showed a course without topics and must still show "1 Topic".
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 10);
        }
        waitFor(activity, "Pricing");
        waitFor(activity, "1 Topic");
    }

    @Test
    public void aClassIsSubscribedAndUnsubscribedOnTheServer() throws Exception {
        // The user is kept so the server's record of this account's classes can be checked.
        final Accounts.User user = loggedIn(3);
        final ExtraContent activity = Robolectric.buildActivity(ExtraContent.class).setup().get();
        tap(activity, "Kumasi Tech Academy");
        // waitFor returns the button's TextView, so it can be clicked at once.
        waitFor(activity, "Subscribe").performClick();
        waitFor(activity, "You have successfully subscribed to Programming Basics services");
        // Class 21 must now be recorded on the server for this user, the loading view must be
        // hidden, and the class must be in the subscriptions stored on the device.
        assertTrue(server.mClasses.of(user).containsKey(21));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The subscription is kept: the provider opened again offers Unsubscribe, and it is stored.
        assertTrue(storedClasses().contains(21));
        // Going back and reopening the provider shows the button state that was stored, not the
        // one left on screen.
        activity.onBackPressed();
        tap(activity, "Kumasi Tech Academy");
        waitFor(activity, "Unsubscribe").performClick();
        waitFor(activity, "You have successfully unsubscribed to Programming Basics services");
        assertTrue(server.mClasses.of(user).isEmpty());
        waitFor(activity, "Subscribe");
        assertTrue(storedClasses().isEmpty());
        // Reopened once more, the provider must still offer Subscribe, so the unsubscribe was
        // stored as well.
        activity.onBackPressed();
        tap(activity, "Kumasi Tech Academy");
        waitFor(activity, "Subscribe");
    }

    /** The ids of the classes in the user's stored subscriptions. */
    private List<Integer> storedClasses() {
        // Flattens subscriptions, then each provider's class subscriptions, into class ids.
        // Duplicates are kept, and an empty list means nothing is stored.
        final List<Integer> ids = new ArrayList<>();
        for (User.Subscription subscription : User.getUserSubscriptions(context)) {
            for (ContentProvider.ClassSubscriptions class_ : subscription.getmContentProvider().getmClassSubscriptions()) {
                ids.add(class_.getmClassId());
            }
        }
        return ids;
    }

    @Test
    public void scrollingToTheLastProvidersLoadsTheNextPage() throws Exception {
        // The first page holds 10 providers. Scrolling to the last one, position 9, must fetch the
        // next page, bringing the count to 12, with Obuasi College among the new rows.
        loggedIn(3);
        final ExtraContent activity = Robolectric.buildActivity(ExtraContent.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.extra_content_recyclerview);
        // A short class list scrolls the providers' load-more too; it must still load afterwards.
        tap(activity, "Accra Business School");
        waitFor(activity, "Marketing");
        activity.onBackPressed();
        // Back from a class list returns to the provider level under this title.
        assertEquals("Content Providers", title(activity));
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitFor(activity, "Obuasi College");
    }

    @Test
    public void aSubjectTappedOfflineLeavesNoSubjectToTapAtTheTopicLevel() throws Exception {
        // A subject tapped with no network must show the offline dialog. The level must still
        // switch to Mathematics, with no subject rows left to tap.
        loggedIn(1);
        final AdvanceSearch activity = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        waitFor(activity, "Integrated Science");
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo objects are kept so the same array can be put back later in the
        // test.
        final NetworkInfo[] online = manager.getAllNetworkInfo();
        for (NetworkInfo info : online) {
            // Each network type is replaced by a DISCONNECTED info of the same type, so no check
            // on the ConnectivityManager finds a connection.
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        tap(activity, "Mathematics");
        final Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        offline.dismiss();
        assertEquals("Mathematics", title(activity));
        assertNull(find(activity.getWindow().getDecorView(), "Integrated Science"));
        // Connectivity is restored. Going back to the subjects and tapping Mathematics again must
        // load its topics normally.
        for (NetworkInfo info : online) {
            shadowOf(manager).setNetworkInfo(info.getType(), info);
        }
        activity.onBackPressed();
        tap(activity, "Mathematics");
        waitFor(activity, "Fractions");
    }

    @Test
    public void backDuringATopicFetchShowsTheSubjectsWithoutItsReply() throws Exception {
        // Back is pressed while the Mathematics topic fetch is still out.
        loggedIn(1);
        final AdvanceSearch activity = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        tap(activity, "Mathematics");
        activity.onBackPressed();
        tasksReplied(Duration.ZERO);
        // The reply to the abandoned fetch must not touch the subject level: the title stays the
        // subjects heading and the empty-subjects text never appears. Tapping Mathematics again
        // still loads its topics.
        assertEquals(activity.getString(R.string.subjects), title(activity));
        assertNull(find(activity.getWindow().getDecorView(), "No subjects available."));
        tap(activity, "Mathematics");
        waitFor(activity, "Fractions");
    }

    @Test
    public void aTopicFetchThatFailsShowsTheErrorWithNoWheel() throws Exception {
        // A failing topic fetch must show the unexpected-error text and leave the progress wheel
        // hidden.
        loggedIn(1);
        final AdvanceSearch activity = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        waitFor(activity, "Integrated Science");
        // The server knows no such call and says so.
        ApiConstants.MAIN_URL_V2 = ApiConstants.MAIN_URL_V2.replace("/api/v2/", "/api/v0/");
        tap(activity, "Mathematics");
        waitFor(activity, activity.getString(R.string.unexpected_error));
        // Past the slide
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void emptyLevelsShowTheNoContentText() throws Exception {
        // This user has no subjects, and Cape Coast College has no classes. Both empty levels must
        // show their no-content text.
        loggedIn(3);
        final AdvanceSearch subjects = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        waitFor(subjects, "No subjects available.");
        final ExtraContent activity = Robolectric.buildActivity(ExtraContent.class).setup().get();
        tap(activity, "Cape Coast College");
        waitFor(activity, activity.getString(R.string.no_extra_content));
        activity.onBackPressed();
        waitFor(activity, "Kumasi Tech Academy");
        // Back from the provider level, the top of ExtraContent, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRepliesShowTheErrorOrLogOut() throws Exception {
        loggedIn(3);
        // A key the server does not know: the first request is refused, the login state is
        // cleared, and LoginSignUpActivity is started.
        new EcampusStateManager(context).saveApiKey("not-a-key");
        final ExtraContent activity = Robolectric.buildActivity(ExtraContent.class).setup().get();
        waitUntil(() -> !new EcampusStateManager(context).getUserLoginState());
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        loggedIn(1);
        // Nothing accepts connections on port 1 of the loopback address, so the request fails with
        // no reply. The subjects screen must show the unexpected-error text and hide its wheel.
        ApiConstants.MAIN_URL_V2 = "http://127.0.0.1:1/api/v2/";
        final AdvanceSearch subjects = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        waitFor(subjects, subjects.getString(R.string.unexpected_error));
        assertEquals(View.GONE, subjects.findViewById(R.id.progress_wheel).getVisibility());
    }
}
