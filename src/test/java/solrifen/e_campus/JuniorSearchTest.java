/*
 * Robolectric tests open the search screen as a logged-in student of group 1 or 2 against the test
 * server, with the subscription paid or unpaid. They check what each pane shows after a search:
 * Read's loaded text, Listen's audio rows, Watch's video rows, Practice's page and the payment
 * prompt, plus the result list and its next and previous buttons. Every test starts with open, and
 * closeSearch takes the screen down afterwards, so each test gets a fresh screen. Helpers find a
 * pane by fragment class and read its views, and record looks up the point records the server
 * keeps for the user. The points tests move the main looper clock past a timer, then poll shared
 * state until the server's answer has arrived.
 */
package solrifen.e_campus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.ui.ListenFragment;
import solrifen.e_campus.ui.MainActivityTry;
import solrifen.e_campus.ui.PaymentActivity;
import solrifen.e_campus.ui.PracticeFragment;
import solrifen.e_campus.ui.ReadFragment;
import solrifen.e_campus.ui.VideoActivity;
import solrifen.e_campus.ui.WatchFragment;
import solrifen.e_campus.utilities.UserUtilities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JHS and SHS students search on SearchActivity and work through the five panes against the server. */
public class JuniorSearchTest extends AppTestCase {

    /**
     * Set by open and torn down by closeSearch; it stays null in a test that never opens the
     * screen, which is why closeSearch checks it.
     */
    private ActivityController<SearchActivity> mSearch;
    /**
     * The student's account on the test server; its points list is what record searches.
     */
    private Accounts.User mUser;

    /** Ends the screen as the app does, so the search fragments it keeps in static fields can join the next one. */
    @After
    public void closeSearch() {
        if (mSearch != null) {
            // The calls follow the framework's own order; calling destroy alone would skip the
            // pause and stop callbacks.
            mSearch.pause().stop().destroy();
        }
    }

    /** A logged-in student on the search screen, once GET user/{id} has saved the group subscription. */
    private SearchActivity open(int group, boolean paid) throws Exception {
        mUser = loggedIn(group);
        // The subscription is stored on the server before the activity is built, so the user fetch
        // the screen makes at startup already returns it.
        server.mAccounts.setGroupSubscription(mUser.username, paid, false);
        mSearch = Robolectric.buildActivity(SearchActivity.class).setup();
        // Polls for the file in the app's files directory, so later searches see the paid or
        // unpaid state and do not race the startup fetch.
        waitUntil(() -> new File(context.getFilesDir(), "UserGroupSubscription").exists());
        return mSearch.get();
    }

    /**
     * Takes the first fragment of the given class held by the activity's fragment manager. A
     * missing pane fails with that class's simple name instead of returning null, so the failure
     * is an assertion rather than a NullPointerException later on.
     */
    private static View pane(SearchActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String read(SearchActivity activity) {
        final View pane = pane(activity, ReadFragment.class);
        // Reduces the Read pane to one string: the literal "no content" when its no-content view
        // is visible, otherwise the data last handed to the WebView's loadData. Tests then either
        // compare it with "no content" or look for a phrase in it.
        return pane.findViewById(R.id.no_content).getVisibility() == View.VISIBLE ? "no content"
                : shadowOf((WebView) pane.findViewById(R.id.content_read)).getLastLoadData().data;
    }

    private static ListView list(SearchActivity activity, Class<? extends Fragment> type) {
        // Listen and Watch use the same list id, so the fragment class alone picks the pane.
        return pane(activity, type).findViewById(R.id.gridview);
    }

    private static int rows(SearchActivity activity, Class<? extends Fragment> type) {
        final ListView list = list(activity, type);
        // A hidden list and a list without an adapter both count as zero rows, so a cleared pane
        // and a never-filled pane read the same.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(SearchActivity activity, int id) {
        // Looks up the id from the activity's content root, so views in the bar and inside the
        // panes both resolve; findViewById returns the first match in the tree.
        return text(activity.findViewById(android.R.id.content), id);
    }

    private JSONObject record(String where) {
        // Returns the first point record whose where field equals the pane name, such as "read" or
        // "listen", or null when the user has none yet.
        return mUser.points.stream().filter(record -> record.optString("where").equals(where)).findFirst().orElse(null);
    }

    @Test
    public void searchShowsTheFirstResultInThePanesAndAddsARecent() throws Exception {
        final SearchActivity activity = open(1, false);
        search(activity, "fractions");
        // search returns while loading is still going on, so the dialog can be caught showing
        // before the test waits for it to close.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        // Index 4 is the fifth and last pane.
        assertEquals("Discuss", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(4));
        // The fractions search gives two results, 1101 and 1102 in the tests below.
        assertEquals(2, ((ListView) activity.findViewById(R.id.read_more)).getAdapter().getCount());
        assertEquals("Adding fractions(Fractions - Mathematics)", text(activity, R.id.sub_topic));
        assertEquals("JHS", text(activity, R.id.extra_name));
        // The white group label reads on the results background, and the panes' text on theirs.
        assertTrue(contrast(activity.findViewById(R.id.extra_name), activity.findViewById(R.id.main_layout).getBackground()) >= 4.5);
        // The threshold of 3 is WCAG's minimum for large text and non-text parts, against 4.5 for
        // normal text above.
        assertTrue(contrast(pane(activity, ReadFragment.class).findViewById(R.id.no_content), activity.findViewById(R.id.frame).getBackground()) >= 3);
        assertTrue(read(activity).contains("To add two fractions"));
        final Cursor recents = new RecentSearchDb(context).getSearches(1);
        assertTrue(recents.moveToFirst());
        assertEquals("Adding fractions", recents.getString(1));
        // Only the first result's title is stored as a recent, and only once for this search.
        assertEquals(1, recents.getCount());
    }

    @Test
    public void emptyTextNoMatchFailureAndBackDuringLoading() throws Exception {
        final SearchActivity activity = open(1, true);
        // A text of spaces counts as empty: the field gets an animation, and no dialog and no
        // panes follow.
        search(activity, "  ");
        assertNotNull(activity.findViewById(R.id.search_field).getAnimation());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // A text the app can't put in a URL fails the search: the shown result is cleared, nothing crashes.
        searched(activity, "fractions");
        // Result 1101, the first fractions result, has one audio, so this row count shows the
        // failed search below really clears Listen.
        assertEquals(1, rows(activity, ListenFragment.class));
        searched(activity, "100%");
        assertEquals("no content", read(activity));
        assertEquals(View.VISIBLE, pane(activity, WatchFragment.class).findViewById(R.id.no_content).getVisibility());
        assertEquals(0, rows(activity, ListenFragment.class));
        assertEquals(View.VISIBLE, pane(activity, ListenFragment.class).findViewById(R.id.no_content).getVisibility());

        searched(activity, "fractions");
        searched(activity, "volcanoes");
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Listen ends empty too, without the former result's audio.
        assertEquals(0, rows(activity, ListenFragment.class));
        assertEquals(View.VISIBLE, pane(activity, ListenFragment.class).findViewById(R.id.no_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.read_layout).getVisibility());

        search(activity, "photosynthesis");
        final Dialog loading = ShadowDialog.getLatestDialog();
        // Back on the loading dialog cancels the request. The pager then hides and Read is
        // cleared.
        loading.onBackPressed();
        Thread.sleep(500); // the cancelled request ends on its thread, then onCancelled runs
        // Runs the main-thread work the cancellation posted, including onCancelled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals("no content", read(activity));
        // The count is still 1 after two fractions searches, the failed ones and this cancelled
        // one, so no extra recent row was added.
        assertEquals(1, new RecentSearchDb(context).getSearches(1).getCount());
    }

    @Test
    public void nextPreviousAndTheListShowEachResultInEveryPane() throws Exception {
        final SearchActivity activity = open(1, true);
        searched(activity, "fractions");
        final ListView results = activity.findViewById(R.id.read_more);
        // From 1101 the next button moves to 1102.
        activity.findViewById(R.id.next_read).performClick();
        assertShown(activity, 1102);
        // 1102 is the last of the two results, so a second next leaves it shown.
        activity.findViewById(R.id.next_read).performClick();
        assertShown(activity, 1102);
        activity.findViewById(R.id.prev_read).performClick();
        assertShown(activity, 1101);
        // Picking position 1 in the list jumps straight to 1102.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
        assertShown(activity, 1102);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertShown(activity, 1101);
        // The first result has no previous one.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prev_read).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_read).getVisibility());
    }

    /** The result is shown in the bar, Read, Listen (1101 has an audio, 1102 none), Watch and Discuss (the saved id). */
    private void assertShown(SearchActivity activity, int contentId) {
        final String title = contentId == 1101 ? "Adding fractions" : "Multiplying fractions";
        assertTrue(text(activity, R.id.sub_topic).startsWith(title));
        assertTrue(read(activity).contains(contentId == 1101 ? "To add two fractions" : "To multiply fractions"));
        assertEquals(contentId == 1101 ? 1 : 0, rows(activity, ListenFragment.class));
        assertTrue(text(list(activity, WatchFragment.class).getAdapter().getView(0, null, null), R.id.list_content).startsWith(title));
        // The Discuss pane relies on this saved subtopic id rather than on a view of its own.
        assertEquals(contentId, new EcampusStateManager(context).getSubtopicId());
    }

    @Test
    public void readSpeaksAndEarnsPointsAfterTenSeconds() throws Exception {
        // An unpaid student still gets Read, its speech and its points.
        final SearchActivity activity = open(1, false);
        searched(activity, "photosynthesis");
        assertTrue(read(activity).contains("green plants use light"));
        final ImageButton play = pane(activity, ReadFragment.class).findViewById(R.id.play_pause);
        play.performClick();
        final ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(speech.getLastSpokenText().startsWith("In photosynthesis green plants"));
        // No read record exists before the timer has run.
        assertNull(record("read"));
        // Eleven seconds on the looper clock passes the ten-second timer; the points then come
        // back from the server, so the total is polled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil(() -> new EcampusStateManager(context).getPoints() == 2);
        assertEquals(2101, record("read").getInt("content_id"));
        // The profile's Points row counts the read points once, also when they come while the profile is open.
        waitUntil(() -> pointClasses() == 1);
        // A second search gives new content, so a later read earns points for a second class.
        searched(activity, "fractions");
        activity.findViewById(R.id.action_user).performClick();
        final ActivityController<MainActivityTry> profile = Robolectric.buildActivity(MainActivityTry.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible();
        assertEquals("2", points(profile));
        // The read timer runs again while the profile is open, for the fractions content.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil(() -> pointClasses() == 2);
        profile.pause().resume();
        // After pause and resume the row shows 4, which is 2 points for each of the two reads.
        assertEquals("4", points(profile));
    }

    @Test
    public void draggingReadsPlayButtonMovesItWithoutSpeakingAndATapSpeaks() throws Exception {
        final SearchActivity activity = open(1, false);
        searched(activity, "photosynthesis");
        final ImageButton play = pane(activity, ReadFragment.class).findViewById(R.id.play_pause);
        final ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The button follows the finger, so the finger stays on it while it moves 100 px right and down.
        touch(play, MotionEvent.ACTION_DOWN, 0);
        touch(play, MotionEvent.ACTION_MOVE, 50);
        touch(play, MotionEvent.ACTION_MOVE, 100);
        touch(play, MotionEvent.ACTION_UP, 100);
        // The left margin equals the whole 100 px the finger moved, so the button's position
        // follows the drag.
        assertEquals(100, ((FrameLayout.LayoutParams) play.getLayoutParams()).leftMargin);
        // A touch that moved counts as a drag, and nothing is spoken.
        assertNull(speech.getLastSpokenText());
        // A down and an up at the same spot count as a tap.
        touch(play, MotionEvent.ACTION_DOWN, 100);
        touch(play, MotionEvent.ACTION_UP, 100);
        assertTrue(speech.getLastSpokenText().startsWith("In photosynthesis green plants"));
    }

    /** A finger on the button's middle, this far right and down on the screen from where it started. */
    private static void touch(View button, int action, int moved) {
        // The event starts at 10 + moved on each axis. The offset then brings the local position
        // back to 10,10, so the finger stays at the same place inside the button while the raw
        // position on the screen moves by moved.
        final MotionEvent event = MotionEvent.obtain(0, 0, action, 10 + moved, 10 + moved, 0);
        event.offsetLocation(-moved, -moved);
        button.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
        // Runs what the touch posted to the main thread before the next event is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** How many classes' points the search screen has fetched. */
    private int pointClasses() {
        final User user = UserUtilities.getUser(context);
        // A null list means no classes have been fetched yet, and it counts as zero.
        return user.getmUserPoints() == null ? 0 : user.getmUserPoints().size();
    }

    /** The Points row of the profile's others tab. */
    private String points(ActivityController<MainActivityTry> profile) throws Exception {
        waitUntil(() -> true);
        // The second fragment's root view is itself the list of the others tab.
        final RecyclerView others = (RecyclerView) profile.get().getSupportFragmentManager().getFragments().get(1).getView();
        // Position 2 holds the Points row.
        return text(others.getLayoutManager().findViewByPosition(2), R.id.property_value);
    }

    @Test
    public void listenPlaysTheAudioAndEarnsPointsOnCompletion() throws Exception {
        final SearchActivity activity = open(1, true);
        searched(activity, "photosynthesis");
        final ListView rows = list(activity, ListenFragment.class);
        assertEquals(1, rows(activity, ListenFragment.class));
        final View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Photosynthesis explained", text(row, R.id.list_content));
        // Tells the shadow player that this URL has a 1000 ms track with no preparation delay, so
        // playback can finish on the looper clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + server.mHost + "/media/photosynthesis.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ImageButton play = row.findViewById(R.id.image_audio);
        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The pause icon shows that the track is playing.
        assertEquals(R.drawable.ic_action_playback_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertNull(record("listen"));
        // One second of looper time runs the 1000 ms track to its end, and that triggers the
        // listen points.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> new EcampusStateManager(context).getPoints() == 3);
        assertEquals(2101, record("listen").getInt("content_id"));
        assertEquals(R.drawable.ic_action_playback_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Play after the end plays the track again.
        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.ic_action_playback_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A description with markup shows as plain text.
        searched(activity, "adding fractions");
        assertEquals("Adding fractions, read aloud", text(rows.getAdapter().getView(0, null, rows), R.id.list_content));
    }

    @Test
    public void listenStopsTheTrackPlayingAfterTheListRedrawsItsRow() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every player created from here on, so the end of the test can check that each
        // one was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        final SearchActivity activity = open(1, true);
        searched(activity, "photosynthesis");
        final ListView rows = list(activity, ListenFragment.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + server.mHost + "/media/photosynthesis.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final View row = rows.getAdapter().getView(0, null, rows);
        final ImageButton play = row.findViewById(R.id.image_audio);
        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.ic_action_playback_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The list draws the row again while it plays, then the user taps stop.
        rows.getAdapter().getView(0, row, rows);
        play.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.ic_action_playback_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Nothing plays on, and no player is left unreleased.
        assertTrue(players.stream().allMatch(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void watchOpensTheVideoEarnsPointsOnCompletionAndGoesBack() throws Exception {
        // A paid student of group 2.
        final SearchActivity activity = open(2, true);
        searched(activity, "speed");
        final ListView rows = list(activity, WatchFragment.class);
        assertEquals(1, rows.getAdapter().getCount());
        final String url = "http://" + server.mHost + "/media/speed.mp4";
        // The row's own button starts an activity carrying content id 3101; that intent is taken
        // off the queue here, and the item click below starts the video.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.image_audio).performClick();
        assertEquals(3101, shadowOf(activity).getNextStartedActivity().getIntExtra("content_id", -1));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        final Intent open = shadowOf(activity).getNextStartedActivity();
        final VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        final VideoView view = video.findViewById(R.id.VideoView);
        assertEquals(url, shadowOf(view).getVideoURIString());
        // Calls the completion listener directly, since no video actually plays.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        waitUntil(() -> record("watch") != null);
        assertEquals(3101, record("watch").getInt("content_id"));
        waitUntil(() -> new EcampusStateManager(context).getPoints() == 5);
        video.onBackPressed();
        // Back starts the search screen again with an extra rather than only finishing the video.
        final Intent back = shadowOf(video).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Glivion", back.getStringExtra("Glivion"));
    }

    @Test
    public void practiceLoadsThePageForTheUserAndText() throws Exception {
        final SearchActivity activity = open(1, true);
        searched(activity, "adding fractions");
        final WebView page = pane(activity, PracticeFragment.class).findViewById(R.id.content_read);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The query carries the user id and the text, with the space encoded as a plus.
        assertEquals(ApiConstants.MAIN_URL_V2 + "group/practice?user_id=" + mUser.id + "&search_text=adding+fractions",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unpaidSubscriptionShowsThePaymentPromptThatOpensPayment() throws Exception {
        final SearchActivity activity = open(2, false);
        searched(activity, "speed");
        // The prompt is the unpaid string formatted with the group's name.
        final String prompt = context.getString(R.string.unpaid_subs, "WASSCE");
        // Listen, Watch and Practice all show the same prompt; Read is left out because it is open
        // to unpaid students too.
        for (Class<? extends Fragment> type : new Class[]{ListenFragment.class, WatchFragment.class, PracticeFragment.class}) {
            assertEquals(prompt, text(pane(activity, type), R.id.payment_tv));
            assertEquals(View.VISIBLE, pane(activity, type).findViewById(R.id.make_payment).getVisibility());
        }
        // The practice page stays hidden behind the prompt.
        assertEquals(View.GONE, pane(activity, PracticeFragment.class).findViewById(R.id.content_read).getVisibility());
        // A failed search keeps the prompt in place of a practice page.
        searched(activity, "100%");
        assertEquals(View.GONE, pane(activity, PracticeFragment.class).findViewById(R.id.content_read).getVisibility());
        pane(activity, WatchFragment.class).findViewById(R.id.make_payment).performClick();
        final Intent pay = shadowOf(activity).getNextStartedActivity();
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // The payment page's URL is built from the user id and group 2.
        assertEquals("https://www.payments.example/" + mUser.id + "/group/2",
                shadowOf((WebView) payment.findViewById(R.id.payment_webview)).getLastLoadedUrl());
    }

    @Test
    public void offlineSearchOpensTheNoConnectionDialogAndSendsNothing() throws Exception {
        final SearchActivity activity = open(1, true);
        // An inactive default network makes the device appear offline to the app.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        search(activity, "fractions");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the title string in a readable form.
        assertReadable(dialog, context.getString(R.string.title));
        // No pane was added, which shows that the search went no further than the dialog.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
