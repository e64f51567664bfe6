/*
 * Robolectric tests of the search screen for a user logged in by the base class: they open
 * SearchActivity, search, and check the results list, the subscribe or payment panel, the content
 * tabs and the server's subscriptions. Before each test the user field is set, and open() sets the
 * activity field that every view helper reads, so open() must come first. Server-side changes such
 * as subscribeElsewhere or setSubscription are made before open(), so the subscriptions the screen
 * fetches already include them.
 */
package solrifen.e_campus;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.server.Classes;
import solrifen.e_campus.ui.DiscussionFragment;
import solrifen.e_campus.ui.ListenFragment;
import solrifen.e_campus.ui.LoginSignUpActivity;
import solrifen.e_campus.ui.PaymentActivity;
import solrifen.e_campus.ui.PracticeFragment;
import solrifen.e_campus.ui.ReadFragment;
import solrifen.e_campus.ui.WatchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TertiarySearchTest extends AppTestCase {
    private Accounts.User user;
    private SearchActivity activity;

    @Before
    public void tertiaryStudent() {
        user = loggedIn(3);
    }

    /** Opens the search screen as a logged-in start does, once it has fetched the user's subscriptions. */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Returns only once the subscriptions file exists in the app's files directory, so no
        // search runs before the screen knows which classes the user holds.
        waitUntil(() -> new File(context.getFilesDir(), "EcampusUserSubscriptions").exists());
    }

    private void search(String text) throws Exception {
        searched(activity, text);
    }

    private void clickSubscribe() throws Exception {
        activity.findViewById(R.id.subscribe).performClick();
        waitUntil(() -> activity.findViewById(R.id.subscribe).getVisibility() == View.VISIBLE);
    }

    /** The same POST the app sends, as from the user's other device. */
    private void subscribeElsewhere(int classId) throws Exception {
        // Goes straight to the server and skips the UI, so the app only learns of the subscription
        // from its own fetch.
        postAs(user, "class/" + classId + "/subscribe");
    }

    /**
     * Listen and Watch both use R.id.gridview, and Read and Practice both use R.id.content_read,
     * so the lookup is scoped to the first fragment of the given type. If no such fragment is
     * attached, it throws an AssertionError naming the type.
     */
    private View pane(Class<? extends Fragment> type, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String practiceUrl() {
        return shadowOf((WebView) pane(PracticeFragment.class, R.id.content_read)).getLastLoadedUrl();
    }

    private void assertContentShown(String text) {
        assertFalse(visible(R.id.container));
        assertTrue(visible(R.id.tabs));
        // Content counts as shown when the panel is hidden, the tabs are visible and the Read
        // pane's WebView was handed data, not a URL, containing the text.
        assertTrue(shadowOf((WebView) pane(ReadFragment.class, R.id.content_read)).getLastLoadData().data.contains(text));
    }

    @Test
    public void searchShowsResultsAndTheSubscribePanelForAClassNotSubscribed() throws Exception {
        open();
        search("accounting");
        final ListView results = (ListView) activity.findViewById(R.id.read_more);
        // "accounting" matches two classes; the first one fills the detail and panel views checked
        // below.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Assets and liabilities", text(R.id.sub_topic));
        assertEquals("Accounting I", text(R.id.extra_name));
        assertTrue(visible(R.id.container) && visible(R.id.provider_image));
        assertEquals("Accounting I", text(R.id.content_name));
        assertEquals("Bookkeeping and the balance sheet", text(R.id.description));
        assertFalse(visible(R.id.tabs));
        // While the panel is up the pager is disabled, and a search alone adds no subscription on
        // the server.
        assertFalse(activity.findViewById(R.id.pager).isEnabled());
        assertTrue(server.mClasses.of(user).isEmpty());
    }

    @Test
    public void subscribingShowsTheContentAndTheNextSearchKeepsTheClass() throws Exception {
        open();
        search("assets");
        clickSubscribe();
        // Class 11 is the one "assets" finds, as the payment test also shows.
        final Classes.Subscription subscription = server.mClasses.of(user).get(11);
        // A subscription made by the click is neither paid nor expired.
        assertFalse(subscription.paid || subscription.expired);
        assertContentShown("Assets are what a business owns");
        assertEquals(1, ((ListView) pane(ListenFragment.class, R.id.gridview)).getAdapter().getCount());
        assertEquals(1, ((ListView) pane(WatchFragment.class, R.id.gridview)).getAdapter().getCount());
        assertTrue(practiceUrl().endsWith("content_id=5111"));
        assertEquals(View.VISIBLE, pane(DiscussionFragment.class, R.id.add_flow_button).getVisibility());

        // The class is now held, so this search shows its content directly with no second click.
        search("bookkeeping");
        assertEquals("Double entry bookkeeping", text(R.id.sub_topic));
        assertContentShown("every transaction is written twice");
    }

    @Test
    public void aSecondClassOfTheSameProviderStaysSubscribed() throws Exception {
        open();
        search("assets");
        clickSubscribe();
        // "pricing" finds a class not held yet, so its panel appears even though "assets" is held.
        search("pricing");
        assertTrue(visible(R.id.container));
        // A class held, after the panel of one not held, shows its content with the panel gone.
        search("assets");
        assertContentShown("Assets are what a business owns");
        search("pricing");
        clickSubscribe();
        // Subscribing to a second class adds a second subscription and keeps the first.
        assertEquals(2, server.mClasses.of(user).size());
        search("pricing");
        assertContentShown("Cost plus pricing");
    }

    @Test
    public void anExpiredClassShowsThePaymentPanelThatOpensPayment() throws Exception {
        subscribeElsewhere(11);
        // The subscription is changed on the server before open(), so the state the screen fetches
        // produces the expired panel.
        server.mClasses.setSubscription(user, 11, true, true);
        open();
        search("assets");
        assertTrue(visible(R.id.container));
        // The expired panel shows only its message, with no class name, provider image or tabs.
        assertFalse(visible(R.id.content_name) || visible(R.id.provider_image) || visible(R.id.tabs));
        assertEquals(activity.getString(R.string.class_subs_expired, "Accounting I"), text(R.id.description));

        // With an expired class the button opens payment and does not subscribe again, so the
        // count at the end stays 1.
        activity.findViewById(R.id.subscribe).performClick();
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        // The payment page URL is built from the user id and the class id.
        assertEquals("https://www.payments.example/" + user.id + "/class/11",
                shadowOf((WebView) payment.findViewById(R.id.payment_webview)).getLastLoadedUrl());
        assertEquals(1, server.mClasses.of(user).size());
    }

    @Test
    public void practiceLoadsTheClassPracticePageOfTheContent() throws Exception {
        subscribeElsewhere(21);
        open();
        search("loops");
        final String url = practiceUrl();
        assertEquals(ApiConstants.MAIN_URL_V2 + "class/practice?user_id=" + user.id + "&content_id=5211", url);
        // The "\\A" delimiter reads the whole stream as one token, so the fetched page is checked
        // in full.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h2>Variables and loops</h2>"));
        }
    }

    @Test
    public void aServerErrorShowsItsMessageAndAKeyErrorLogsOut() throws Exception {
        open();
        search("&");
        // Idling the main looper lets the posted snackbar appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Type what you want to learn",
                ((TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString());
        // An ordinary server error leaves the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a key the server rejects, the next search sends the app to login and clears the
        // stored login state.
        user.key = "revoked";
        search("assets");
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new EcampusStateManager(context).getUserLoginState());
    }
}
