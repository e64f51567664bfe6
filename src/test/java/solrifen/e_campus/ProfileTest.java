/*
 * Drives the profile screens end to end against the server from AppTestCase: each test gets a
 * fresh account, seeds subscriptions and points through post, logs in through the real login form
 * and opens the profile from the search screen. The helpers chain in a fixed order: logIn waits
 * for the search screen and its saved points file, profile builds the profile from the intent
 * search started, and tab pauses and resumes it so its rows are rebuilt before they are read.
 * Screens are compared as flat strings from texts, and every sheet or dialog is taken as the
 * newest dialog right after the tap that opens it.
 */
package solrifen.e_campus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.ui.EditProfile;
import solrifen.e_campus.ui.LoginSignUpActivity;
import solrifen.e_campus.ui.MainActivityTry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen gives the lists room to lay out every row the tests reach by position;
 * findViewByPosition returns null for a row that is not laid out.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class ProfileTest extends AppTestCase {
    /**
     * Created anew before each test; its fields are read back after the app's requests to see what
     * the server stored.
     */
    private Accounts.User user;

    /** A tertiary account as sign-up and an earlier edit left it, not logged in on the device. */
    @Before
    public void account() {
        // System.nanoTime keeps every test's username distinct, and the group argument 3 is the
        // one the profile shows as Tertiary.
        user = server.mAccounts.create("pupil" + System.nanoTime(), "secret1", "ama@school.example", 3);
        user.firstName = "ama";
        user.lastName = "Owusu";
        user.phone = "0244123456";
        user.city = "Accra";
        user.country = "Ghana";
    }

    /** Sets up subscriptions and points with the app's own requests. */
    private void post(String path, String... parts) throws Exception {
        postAs(user, path, parts);
    }

    /** The login form; returns the search screen once it has saved the points it fetched. */
    private SearchActivity logIn(String password) throws Exception {
        final LoginSignUpActivity login = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText(user.username);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The click only starts the login request; peeking leaves the started intent queued so
        // that next() can still take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        final SearchActivity search = next(login, SearchActivity.class);
        // The search screen fetches the points after it starts, so waiting for the saved file
        // keeps later profile reads from racing that download.
        waitUntil(this::pointsSaved);
        return search;
    }

    private boolean pointsSaved() {
        // The file's existence alone marks the points as saved; its content is not read.
        return new File(context.getFilesDir(), "EcampusUserPoints").exists();
    }

    /** The search screen's header profile button, or its overflow one, which also refreshes. */
    private ActivityController<MainActivityTry> profile(SearchActivity search, boolean refresh) {
        // Either button starts the profile; the controller is made visible so its views are laid
        // out and can be touched and measured.
        search.findViewById(refresh ? R.id.action_user1 : R.id.action_user).performClick();
        return Robolectric.buildActivity(MainActivityTry.class, shadowOf(search).getNextStartedActivity()).setup().visible();
    }

    private ActivityController<MainActivityTry> profile() throws Exception {
        return profile(logIn("secret1"), false);
    }

    /**
     * Asserts the class of the started activity before building it, so a wrong screen fails on the
     * name rather than on a cast.
     */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Tab 0 (personal) or 1 (others) as it shows on a return to the profile, which rebuilds its rows. */
    private RecyclerView tab(ActivityController<MainActivityTry> profile, int position) throws Exception {
        // Pausing and resuming runs the profile's resume path, which rebuilds the tab rows; the
        // fragment manager's list order is taken as the tab order.
        profile.pause().resume();
        waitUntil(() -> true);
        // The fragment's root view is the list itself, hence the direct cast.
        return (RecyclerView) profile.get().getSupportFragmentManager().getFragments().get(position).getView();
    }

    /** The class names on the sheet's rows, less a snackbar that a reused row may still hold. */
    private static String classNames(RecyclerView classes) {
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < classes.getChildCount(); i++) {
            final TextView name = (TextView) classes.getChildAt(i).findViewById(R.id.extra_content_title);
            // A row without a title view adds nothing, so two classes give "A|B|" with no empty
            // entry between them.
            names.append(name == null ? "" : name.getText() + "|");
        }
        return names.toString();
    }

    /** Every text under a view, in order. */
    private static String texts(View view) {
        // A TextView is a leaf and ends with a bar; a ViewGroup is walked child by child, and any
        // other view adds the empty string, so a row holding "Points" and "7" gives "Points|7|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        final StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private void snackbar(Activity activity, String text) throws Exception {
        waitUntil(() -> {
            // Snackbars are attached above the content view, so the search starts at the decor
            // view; only an exact text match ends the wait.
            final View shown = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && text.equals(((TextView) shown).getText().toString());
        });
    }

    /** Taps a row of a profile tab; returns the sheet it opens. */
    private Dialog tap(RecyclerView list, int position) throws Exception {
        final View row = list.getLayoutManager().findViewByPosition(position);
        // getX and getY are the row's place inside the list, so the point is the row's centre in
        // the list's own coordinates.
        final float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // A down at time 0 and an up at 10 ms on the same point form a tap as the list's own touch
        // handling sees it, not a click on the row view.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> true);
        // The sheet is whatever dialog is newest, so no other dialog may open between the tap and
        // this read.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileShowsTheAccountAndItsTipsOnce() throws Exception {
        // Both subscriptions exist before the login, so the profile's count of 2 comes from what
        // the login loads.
        post("class/11/subscribe");
        post("class/21/subscribe");
        final SearchActivity search = logIn("secret1");
        final ActivityController<MainActivityTry> profile = profile(search, false);
        assertEquals("Ama Owusu", ((CollapsingToolbarLayout) profile.get().findViewById(R.id.collapsing)).getTitle());
        // The location row is written as city, " , ", country, hence the space before the comma.
        assertEquals("Email Address|ama@school.example|Phone Number|0244123456|Location|Accra , Ghana|", texts(tab(profile, 0)));
        assertEquals("Student ID|" + user.studentId + "|Group|Tertiary|Points|0|Subscriptions|2|Group Subscription|Paid on "
                + user.start + "|", texts(tab(profile, 1)));
        final ViewGroup content = profile.get().findViewById(android.R.id.content);
        // Each tip is awaited by its text and dismissed by clicking the last child of the content
        // view, where the shown tip sits; the change-picture tip comes before the edit tip.
        for (int tip : new int[]{R.string.change_profile_pic_help, R.string.edit_profile_help}) {
            waitUntil(() -> texts(content).contains(context.getString(tip)));
            content.getChildAt(content.getChildCount() - 1).performClick();
        }
        // The profile opened a second time is polled 60 times; no "Tap here" text after that shows
        // the tips do not come back.
        final View again = profile(search, false).get().getWindow().getDecorView();
        final int[] steps = {0};
        // steps is a one-element array so the lambda can count its own calls.
        waitUntil(() -> ++steps[0] > 60);
        assertFalse(texts(again).contains("Tap here"));
    }

    @Test
    public void pointsSheetListsThePointsByClassAndTheTotalTheServerHolds() throws Exception {
        // One record is posted before login and one after, so the login fetch holds only the read
        // points and only the refresh can bring the watch points; 2 + 5 gives the 7 checked below.
        post("points", "where", "read", "content_id", "5111");
        final SearchActivity search = logIn("secret1");
        post("points", "where", "watch", "content_id", "5211");
        final ActivityController<MainActivityTry> profile = profile(search, true);
        // The tab as the refresh leaves it, before any return to the profile.
        final RecyclerView others = (RecyclerView) profile.get().getSupportFragmentManager().getFragments().get(1).getView();
        final String[] sheet = {null};
        // Row 2 opens the points sheet; it is reopened until its text shows the refreshed class,
        // and each copy is dismissed so the next tap's dialog is the newest.
        waitUntil(() -> {
            final Dialog dialog = tap(others, 2);
            sheet[0] = texts(dialog.getWindow().getDecorView());
            dialog.dismiss();
            return sheet[0].contains("Programming");
        });
        // Each class shows its title and total, then one entry per record with its content, where
        // and points: 2 for the read, 5 for the watch.
        assertEquals("Accounting I| - 2 Points|Assets and liabilities|read|2|Programming Basics| - 5 Points|Variables and loops|watch|5|", sheet[0]);
        // The tab itself must also show the server's total of 7 before and after it is rebuilt.
        waitUntil(() -> texts(others).contains("|Points|7|"));
        assertTrue(texts(tab(profile, 1)).contains("|Points|7|"));
    }

    @Test
    public void subscriptionsSheetUnsubscribesAClass() throws Exception {
        post("class/11/subscribe");
        post("class/12/subscribe");
        final SearchActivity search = logIn("secret1");
        // Row 3 of the account tab opens the subscriptions sheet; its list is the first child of
        // the dialog's content view.
        final Dialog sheet = tap(tab(profile(search, false), 1), 3);
        final RecyclerView classes = (RecyclerView) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is the provider header; clicking it lists the provider's classes under it.
        classes.getLayoutManager().findViewByPosition(0).performClick();
        waitUntil(() -> texts(classes).contains("Marketing"));
        assertTrue(texts(classes).startsWith("Accra Business School|Evening and weekend business classes|Accounting I|"));
        // Row 1 is Accounting I, class 11, as the server check below shows.
        classes.getLayoutManager().findViewByPosition(1).findViewById(R.id.subscribed).performClick();
        waitUntil(() -> !texts(classes).contains("Accounting"));
        assertTrue(texts(classes).contains("Marketing"));
        // Only class 12 is left among the user's subscriptions on the server.
        assertEquals("[12]", server.mClasses.of(user).keySet().toString());
        // Reopened, the profile counts and lists the class left; unsubscribing it takes its provider's row too.
        final RecyclerView others = tab(profile(search, false), 1);
        assertTrue(texts(others).contains("|Subscriptions|1|"));
        final RecyclerView left = (RecyclerView) ((ViewGroup) tap(others, 3).findViewById(android.R.id.content)).getChildAt(0);
        left.getLayoutManager().findViewByPosition(0).performClick();
        waitUntil(() -> texts(left).contains("Marketing"));
        assertFalse(texts(left).contains("Accounting"));
        left.getLayoutManager().findViewByPosition(1).findViewById(R.id.subscribed).performClick();
        // With its last class gone the provider's row goes too, so the list has no text left.
        waitUntil(() -> texts(left).isEmpty());
        assertTrue(server.mClasses.of(user).isEmpty());
        // The opened profile counts zero subscriptions once the server holds none.
        assertTrue(texts(tab(profile(search, false), 1)).contains("|Subscriptions|0|"));
    }

    /** The subscriptions sheet of a profile just opened, its first provider expanded. */
    private RecyclerView subscriptionsSheet(SearchActivity search) throws Exception {
        final RecyclerView account = tab(profile(search, false), 1);
        // Opened once the tab's downloads have filled the list it shows, past their rows' animations.
        tasksReplied(Duration.ofSeconds(1));
        final Dialog sheet = tap(account, 3);
        final RecyclerView classes = (RecyclerView) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        classes.getLayoutManager().findViewByPosition(0).performClick();
        // The wait ends once the first class shows, so callers can tap row 1 as Accounting I.
        waitUntil(() -> texts(classes).contains("Accounting I"));
        return classes;
    }

    @Test
    public void unsubscribingTakesTheClassFromItsOwnProviderWhenAnotherIsOpenedMeanwhile() throws Exception {
        post("class/11/subscribe");
        post("class/12/subscribe");
        post("class/21/subscribe");
        final SearchActivity search = logIn("secret1");
        final RecyclerView classes = subscriptionsSheet(search);
        // Accounting I is unsubscribed, and the other provider opened before the answer comes.
        classes.getLayoutManager().findViewByPosition(1).findViewById(R.id.subscribed).performClick();
        // With classes 11 and 12 at rows 1 and 2 under the first provider, row 3 is the second
        // provider's header, opened while the unsubscribe is still pending.
        classes.getLayoutManager().findViewByPosition(3).performClick();
        tasksReplied(Duration.ofSeconds(1));
        // Only class 11 is gone, so the pending unsubscribe kept its own class although another
        // provider was opened meanwhile.
        assertEquals("[12, 21]", server.mClasses.of(user).keySet().toString());
        // classNames is used so that snackbar text left in a recycled row cannot count as an
        // Accounting class.
        classes.getLayoutManager().findViewByPosition(0).performClick();
        waitUntil(() -> texts(classes).contains("Marketing"));
        assertFalse(classNames(classes).contains("Accounting"));
        // The profile opened again counts the two classes left.
        assertTrue(texts(tab(profile(search, false), 1)).contains("|Subscriptions|2|"));
    }

    @Test
    public void aRowShownAfterAnUnsubscribeOffersItsButton() throws Exception {
        post("class/11/subscribe");
        post("class/21/subscribe");
        final RecyclerView classes = subscriptionsSheet(logIn("secret1"));
        classes.getLayoutManager().findViewByPosition(1).findViewById(R.id.subscribed).performClick();
        waitUntil(() -> !texts(classes).contains("Accounting"));
        // The other provider's class takes the row the unsubscribed class left.
        classes.getLayoutManager().findViewByPosition(0).performClick();
        waitUntil(() -> texts(classes).contains("Programming Basics"));
        // Row 1 may reuse the view of the class just unsubscribed; the button must be visible for
        // the class now shown in it.
        final View row = classes.getLayoutManager().findViewByPosition(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.subscribed).getVisibility());
    }

    @Test
    public void aRefusedUnsubscribeShowsTheButtonAgainAndSaysSo() throws Exception {
        post("class/11/subscribe");
        final RecyclerView classes = subscriptionsSheet(logIn("secret1"));
        // Unsubscribed on the user's other device, so the server refuses this one.
        post("class/11/unsubscribe");
        classes.getLayoutManager().findViewByPosition(1).findViewById(R.id.subscribed).performClick();
        // The error is looked for from the list's root view, where the snackbar is shown, not
        // inside the list's rows.
        waitUntil(() -> texts(classes.getRootView()).contains(context.getString(R.string.unexpected_error)));
        // After the refusal the class stays in its row, button shown again.
        assertEquals(View.VISIBLE, classes.getLayoutManager().findViewByPosition(1).findViewById(R.id.subscribed).getVisibility());
        assertTrue(texts(classes).contains("Accounting I"));
    }

    /** Taps the header picture and a row of the dialog it opens: 0 choose, 2 remove. */
    private void choosePicture(ImageView header, int item) throws Exception {
        header.performClick();
        final ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the adapter for the click, and the item index is passed as
        // both position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        waitUntil(() -> true);
    }

    /** Chooses a gallery picture and returns the file the crop activity wrote it to, a square of the size given. */
    private File crop(MainActivityTry profile, int size) throws Exception {
        choosePicture(profile.findViewById(R.id.profile_pic_parallax), 0);
        final IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The gallery answers with a content URI; the app then starts the crop activity, whose
        // result is made next.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/7")));
        // The crop activity's result: the small picture it wrote where the app asked.
        final IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The file is the one the app named in EXTRA_OUTPUT, so the picture lands exactly where
        // the app will read it.
        final File file = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A blank square is enough: the drawable's width alone tells which crop is shown, 40 first
        // and 30 later.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)));
        return file;
    }

    /** The header picture's width once the profile, opened again, has loaded it. */
    private int reopenedWidth(SearchActivity search) throws Exception {
        final ImageView header = profile(search, false).get().findViewById(R.id.profile_pic_parallax);
        // The header picture loads after the activity is built, so its width is read only once a
        // drawable is set.
        waitUntil(() -> header.getDrawable() != null);
        return header.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void pictureIsCroppedAndUploadedAndRemovingItShowsTheInitials() throws Exception {
        final SearchActivity search = logIn("secret1");
        final MainActivityTry first = profile(search, false).get();
        final File file = crop(first, 40);
        assertEquals(40, ((ImageView) first.findViewById(R.id.profile_pic_parallax)).getDrawable().getIntrinsicWidth());
        snackbar(first, "Profile picture updated");
        try (InputStream served = new URL("http://" + user.imageUrl).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), served.readAllBytes());
        }
        // The reopened profile loads the picture from the server and still shows 40 pixels.
        assertEquals(40, reopenedWidth(search));
        // Another crop rewrites the same file; the profile opened again shows the new picture.
        final MainActivityTry profile = profile(search, false).get();
        final ImageView header = profile.findViewById(R.id.profile_pic_parallax);
        crop(profile, 30);
        assertEquals(30, header.getDrawable().getIntrinsicWidth());
        snackbar(profile, "Profile picture updated");
        // 30 rather than 40 shows the reopened profile does not keep the earlier picture though
        // the file path is the same.
        assertEquals(30, reopenedWidth(search));
        choosePicture(header, 2);
        // The server's picture of the initials is 96 pixels wide; Picasso empties the view while it loads.
        waitUntil(() -> user.imageUrl.contains("initials") && header.getDrawable() != null
                && header.getDrawable().getIntrinsicWidth() == 96);
        // The URL the device keeps must match the initials URL the server now holds.
        assertEquals(user.imageUrl, new EcampusStateManager(context).getImageUrl());
    }

    @Test
    public void aPhotoTakenIsCroppedThoughTheProfileWasRecreatedWhileTheCameraWasInFront() throws Exception {
        final ActivityController<MainActivityTry> profile = profile();
        // Dialog row 1 takes a photo with the camera instead of choosing one.
        choosePicture(profile.get().findViewById(R.id.profile_pic_parallax), 1);
        final IntentForResult camera = shadowOf(profile.get()).getNextStartedActivityForResult();
        // The output URI is read before recreate, since the new instance must reuse it.
        final Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        profile.recreate();
        // The result reaches the recreated instance with null data, so the crop must start on the
        // URI kept from before.
        shadowOf(profile.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(profile.get()).getNextStartedActivityForResult().intent.getData());
    }

    private EditProfile edit(MainActivityTry profile) throws Exception {
        profile.findViewById(R.id.edit_profile).performClick();
        final EditProfile edit = next(profile, EditProfile.class);
        // The edit form is ready once its progress view is gone.
        waitUntil(() -> edit.findViewById(R.id.progress).getVisibility() == View.GONE);
        return edit;
    }

    @Test
    public void editProfileSavesDetailsAndGroupAndRefusesABadEmailOrPhone() throws Exception {
        post("points", "where", "read", "content_id", "5111");
        final ActivityController<MainActivityTry> profile = profile();
        final EditProfile edit = edit(profile.get());
        final EditText email = edit.findViewById(R.id.email), phone = edit.findViewById(R.id.phone_number);
        final View save = edit.findViewById(R.id.edit_button);
        ((Spinner) edit.findViewById(R.id.select_group)).setSelection(2);
        waitUntil(save::isEnabled);
        ((EditText) edit.findViewById(R.id.first_name)).setText("kofi");
        phone.setText("0201234567");
        ((EditText) edit.findViewById(R.id.city)).setText("Kumasi");
        // This record exists only on the server until the refetch the save sets off, which brings
        // the total to 7.
        post("points", "where", "watch", "content_id", "5211");
        save.performClick();
        // The group's task, done first, has deleted the saved points and fetches them again.
        snackbar(edit, "Your profile has been updated");
        // The points file is written again by the refetch, so waiting for it orders the tab checks
        // after it.
        waitUntil(this::pointsSaved);
        // Group, phone and city are read from the server's account, not from the screen.
        assertEquals("SHS 0201234567 Kumasi", server.mAccounts.groupName(user.group) + " " + user.phone + " " + user.city);
        assertEquals("Email Address|ama@school.example|Phone Number|0201234567|Location|Kumasi , Ghana|", texts(tab(profile, 0)));
        assertTrue(texts(tab(profile, 1)).contains("|Group|SHS|Points|7|"));
        // Back on the profile, its header and points sheet show what was saved.
        assertEquals("Kofi Owusu", ((CollapsingToolbarLayout) profile.get().findViewById(R.id.collapsing)).getTitle());
        final RecyclerView others = tab(profile, 1);
        // Row 2 opens the points sheet; it is reopened until the watch points appear, each copy
        // dismissed before the next tap.
        waitUntil(() -> {
            final Dialog dialog = tap(others, 2);
            final boolean saved = texts(dialog.getWindow().getDecorView()).contains("Programming Basics| - 5 Points|");
            dialog.dismiss();
            return saved;
        });

        // An address without @ is refused with its snackbar.
        email.setText("ama.school.example");
        save.performClick();
        snackbar(edit, edit.getString(R.string.please_enter_valid_email));
        email.setText("ama@college.example");
        // A 15-digit number is refused with the phone snackbar.
        phone.setText("024412345678901");
        save.performClick();
        snackbar(edit, edit.getString(R.string.valid_phone_number));
        // After both refusals the server still holds the email and phone from the first save.
        assertEquals("ama@school.example 0201234567", user.email + " " + user.phone);
    }

    /** The background of the snackbar the screen shows. */
    private static int snackbarColor(Activity activity) {
        final View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // The snackbar's text view sits two levels under the view whose ColorDrawable background
        // holds the colour.
        return ((ColorDrawable) ((View) text.getParent().getParent()).getBackground()).getColor();
    }

    private void password(EditProfile edit, String old, String fresh, String confirm) throws Exception {
        edit.findViewById(R.id.password).performClick();
        waitUntil(() -> true);
        // The password dialog is the newest dialog once the click has been handled.
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        final MainActivityTry profile = profile().get();
        final EditProfile edit = edit(profile);
        password(edit, "wrong-1", "newpass1", "newpass1");
        // okayContrast from AppTestCase rates the dialog's contrast, which must reach at least 3.
        assertTrue(okayContrast(ShadowDialog.getLatestDialog()) >= 3);
        // The server refuses; the app shows the server's message.
        snackbar(edit, "The old password is wrong");
        // A refusal shows in this colour; a change made shows in a different one below.
        assertEquals(0xFF1B7474, snackbarColor(edit));
        // The wrong old password leaves the stored one unchanged.
        assertEquals("secret1", user.password);
        password(edit, "secret1", "abc", "abc");
        // A three-letter password is flagged on the new-password field.
        assertEquals(edit.getString(R.string.atleast_6), ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_password)).getError());
        password(edit, "secret1", "newpass1", "newpass2");
        snackbar(edit, edit.getString(R.string.password_donot_match));
        // Mismatched passwords keep the dialog open, so it can be refilled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        password(edit, "secret1", "newpass1", "newpass1");
        snackbar(edit, edit.getString(R.string.password_changed));
        // A change made is confirmed, not shown as an alert.
        assertEquals(0xFF4CAF50, snackbarColor(edit));
        assertEquals("newpass1", user.password);
        logOut(profile);
        // logIn succeeds only if the server accepts the new password, since it waits for the
        // search screen.
        logIn("newpass1");
    }

    private LoginSignUpActivity logOut(MainActivityTry profile) throws Exception {
        profile.findViewById(R.id.logout).performClick();
        waitUntil(() -> true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return next(profile, LoginSignUpActivity.class);
    }

    @Test
    public void logOutReturnsToTheLoginFormAlsoOnTheNextStart() throws Exception {
        assertEquals(View.VISIBLE, logOut(profile().get()).findViewById(R.id.login_activity).getVisibility());
        // A fresh start of the login screen starting nothing shows the logout was kept on the
        // device.
        assertNull(shadowOf(Robolectric.buildActivity(LoginSignUpActivity.class).setup().get()).getNextStartedActivity());
    }
}
