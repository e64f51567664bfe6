/*
 * Checks the calendar screen in its two modes, the recent-searches screen, and how both behave
 * with empty data, no network and a rejected API key. The mode is the int extra keyed
 * "CalendarActivity": the tests pass 0 for events and 1 for announcements. The helpers read text
 * by view id from a row or an activity, get a RecyclerView row by adapter position, and count
 * adapter items. row returns null until that position is bound, so callers wait for it. rows
 * returns -1 when no adapter is set at all.
 */
package solrifen.e_campus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.ui.CalendarActivity;
import solrifen.e_campus.ui.LoginSignUpActivity;
import solrifen.e_campus.ui.RecentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarRecentsTest extends AppTestCase {

    @After
    public void refillCalendar() {
        // The calendar data lives on the shared server. The empty flag set by one test is cleared
        // after every test, even a failed one.
        server.mCalendar.setEmpty(false);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View row(Activity activity, int list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, such as
        // one off-screen or not yet bound.
        final RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static int rows(Activity activity, int list) {
        final RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // -1 tells "no adapter ever set" apart from an adapter holding 0 items. The offline test
        // depends on that difference.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private void search(SearchActivity activity, String text, String shown) throws Exception {
        // searched comes from the base class. The wait ends once the result header starts with the
        // expected sub-topic, which tolerates extra text after the title.
        searched(activity, text);
        waitUntil(() -> activity.findViewById(R.id.sub_topic) != null && text(activity, R.id.sub_topic).startsWith(shown));
    }

    private CalendarActivity calendar(int type) {
        final Intent intent = new Intent(context, CalendarActivity.class).putExtra("CalendarActivity", type);
        return Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    }

    @Test
    public void shownResultsAreListedNewestFirstOnceEachAndATapSearchesAgain() throws Exception {
        // Adding fractions is shown, then Multiplying fractions, then Adding fractions again. The
        // recents list must hold two rows, the newest first, with no duplicate.
        loggedIn(1);
        final ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        final SearchActivity search = controller.get();
        search(search, "fractions", "Adding fractions");
        // next_read moves to the next result in the same search.
        search.findViewById(R.id.next_read).performClick();
        waitUntil(() -> text(search, R.id.sub_topic).startsWith("Multiplying fractions"));
        // A one-second gap gives the second showing of Adding fractions a later time than
        // Multiplying fractions, so it sorts to position 0.
        SystemClock.sleep(1000);
        search(search, "fractions", "Adding fractions");

        search.findViewById(R.id.action_clock).performClick();
        final Intent toRecents = shadowOf(search).getNextStartedActivity();
        assertEquals(RecentActivity.class.getName(), toRecents.getComponent().getClassName());
        // The search screen is paused, stopped and destroyed before the recents screen is built
        // from the intent it started.
        controller.pause().stop().destroy();
        final RecentActivity recents = Robolectric.buildActivity(RecentActivity.class, toRecents).setup().get();
        waitUntil(() -> rows(recents, R.id.search_listview) == 2 && row(recents, R.id.search_listview, 1) != null);
        assertEquals("Adding fractions", text(row(recents, R.id.search_listview, 0), R.id.subtopic));
        assertEquals("To add two fractions, write them over a common denominator, then add the numerators: 1/4 + 2/4 = 3/4.",
                text(row(recents, R.id.search_listview, 0), R.id.resource_text));
        assertEquals("Multiplying fractions", text(row(recents, R.id.search_listview, 1), R.id.subtopic));

        final View second = row(recents, R.id.search_listview, 1);
        final RecyclerView list = recents.findViewById(R.id.search_listview);
        // getX and getY are relative to the row's parent, the list, so the point lies 5 px inside
        // the second row in the list's own coordinates.
        final float x = second.getX() + 5, y = second.getY() + 5;
        final long now = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later make a tap that goes through the list's
        // touch handling instead of calling a click listener directly.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        final Intent again = shadowOf(recents).getNextStartedActivity();
        // The intent the recents screen starts carries a Glivion extra whose value is its own key.
        assertEquals("Glivion", again.getStringExtra("Glivion"));
        final ActivityController<SearchActivity> rerun = Robolectric.buildActivity(SearchActivity.class, again).setup();
        final SearchActivity repeated = rerun.get();
        waitUntil(() -> repeated.findViewById(R.id.sub_topic) != null
                && text(repeated, R.id.sub_topic).startsWith("Multiplying fractions"));
        // The rerun search must fill the search field with the tapped row's title and show that
        // result.
        assertEquals("Multiplying fractions", text(repeated, R.id.search_field));
        rerun.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as a device does
    @Config(qualifiers = "h2000dp") // every row on screen at once
    public void eventsListTheServersEvents() throws Exception {
        // Seven events are expected. The wait also needs the last row bound so all seven can be
        // read.
        loggedIn(1);
        final CalendarActivity activity = calendar(0);
        waitUntil(() -> rows(activity, R.id.calendar_listview) == 7 && row(activity, R.id.calendar_listview, 6) != null);
        // The first event's fields are split across views: day with ordinal suffix, month name,
        // 24-hour time and location.
        final View first = row(activity, R.id.calendar_listview, 0);
        assertEquals("Science fair", text(first, R.id.calendar_title));
        assertEquals("Bring a model or an experiment to show.", text(first, R.id.description));
        assertEquals("5th", text(first, R.id.day));
        assertEquals("March", text(first, R.id.month));
        assertEquals("14:30", text(first, R.id.time));
        assertEquals("Main hall", text(first, R.id.location));
        assertEquals("Mock BECE", text(row(activity, R.id.calendar_listview, 1), R.id.calendar_title));
        // A long month name fits its column on one line.
        final TextView november = row(activity, R.id.calendar_listview, 1).findViewById(R.id.month);
        assertEquals("November", november.getText().toString());
        assertEquals(1, november.getLineCount());
        // Days ending in 1, 2 or 3 take "st", "nd" or "rd", but 11, 12 and 13 take "th".
        final String[] days = {"5th", "22nd", "3rd", "11th", "12th", "13th", "23rd"};
        // Row i must show days[i]; for example, 22 gets "nd" from its last digit, while 12 gets
        // "th".
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], text(row(activity, R.id.calendar_listview, i), R.id.day));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_listview).getVisibility());
    }

    @Test
    public void announcementsListTheServersAnnouncements() throws Exception {
        // Mode 1 lists announcements; this user gets two, each with title, details and date.
        loggedIn(2);
        final CalendarActivity activity = calendar(1);
        waitUntil(() -> rows(activity, R.id.calendar_listview) == 2 && row(activity, R.id.calendar_listview, 1) != null);
        final View first = row(activity, R.id.calendar_listview, 0);
        assertEquals("New lessons", text(first, R.id.title));
        assertEquals("Integrated Science lessons on plants are up.", text(first, R.id.details));
        assertEquals("2025-02-10", text(first, R.id.date));
        assertEquals("Holiday", text(row(activity, R.id.calendar_listview, 1), R.id.title));
    }

    @Test
    public void nothingToShowGivesEachScreensEmptyText() throws Exception {
        loggedIn(1);
        // The one flag empties both the events and the announcements replies, and each mode shows
        // its own empty text in the same no_event view.
        server.mCalendar.setEmpty(true);
        final CalendarActivity events = calendar(0);
        waitUntil(() -> rows(events, R.id.calendar_listview) == 0);
        assertEquals("No events to show.", text(events, R.id.no_event));
        assertEquals(View.VISIBLE, events.findViewById(R.id.no_event).getVisibility());
        final CalendarActivity announcements = calendar(1);
        waitUntil(() -> rows(announcements, R.id.calendar_listview) == 0);
        assertEquals("No Announcements", text(announcements, R.id.no_event));
        assertEquals(View.VISIBLE, announcements.findViewById(R.id.no_event).getVisibility());
        // No search was made in this test, so the recents screen must show no_recent and hide its
        // list.
        final RecentActivity recents = Robolectric.buildActivity(RecentActivity.class).setup().get();
        waitUntil(() -> recents.findViewById(R.id.no_recent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recents.findViewById(R.id.search_listview).getVisibility());
    }

    @Test
    public void offlineOpensTheNoConnectionDialog() throws Exception {
        loggedIn(1);
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type is marked DISCONNECTED before the activity is built, so the dialog
        // already shows once setup returns.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        final CalendarActivity activity = calendar(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No Internet Connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the wireless settings screen for a result.
        final Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        // Coming back cancelled, the screen gives up: it shows the connection_error text and never
        // sets an adapter, hence -1.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.connection_error), text(activity, R.id.no_event));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_event).getVisibility());
        assertEquals(-1, rows(activity, R.id.calendar_listview));
    }

    @Test
    public void anUnknownKeyLogsOutAndClearsRecents() throws Exception {
        loggedIn(1);
        final RecentSearchDb db = new RecentSearchDb(context);
        // A stored recent search lets the test check that logging out removes it.
        db.addSearch("Adding fractions", "<p>To add</p>", 1, System.currentTimeMillis());
        db.close();
        final EcampusStateManager manager = new EcampusStateManager(context);
        // Replacing the key with one the server rejects makes the announcements request fail as
        // unauthorised.
        manager.saveApiKey("revoked");
        final CalendarActivity activity = calendar(1);
        // peek waits without consuming, so the next line can still read the started intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(manager.getUserLoginState());
        final RecentActivity recents = Robolectric.buildActivity(RecentActivity.class).setup().get();
        // Recents must be empty after the logout, even though a search was stored.
        waitUntil(() -> recents.findViewById(R.id.no_recent).getVisibility() == View.VISIBLE);
    }
}
