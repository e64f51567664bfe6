/*
 * Drives the sign-up, login and forgotten-password forms of LoginSignUpActivity and the start of
 * SearchActivity against the server that AppTestCase starts. It then checks both the server's
 * accounts and what EcampusStateManager saved on the device. Each test types into views by id,
 * clicks, and calls waitUntil, which runs the main looper until the app's background requests have
 * answered. Started activities are read from Robolectric's queue: peek leaves an intent queued and
 * getNext removes it. Tests that need an existing account call loggedIn, then clear its saved
 * login flag when the forms themselves are under test.
 */
package solrifen.e_campus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.server.Classes;
import solrifen.e_campus.ui.LoginSignUpActivity;
import solrifen.e_campus.ui.MainActivityTry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestCase {

    /**
     * The activity built by the last openForms call; type, error, snackbar and waitForStart all
     * read from it, so openForms must run first.
     */
    private LoginSignUpActivity mActivity;

    /**
     * Returns only once the progress view is GONE; waitUntil fails the test if that takes more
     * than its 500 looper steps.
     */
    private LoginSignUpActivity openForms() throws Exception {
        mActivity = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        waitUntil(() -> mActivity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return mActivity;
    }

    /**
     * A missing id, or a view that is not a TextView, throws and fails the test.
     */
    private void type(int id, String text) {
        ((TextView) mActivity.findViewById(id)).setText(text);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The error is read from the wrapping TextInputLayout, not from the field, so callers pass the
     * layout's id.
     */
    private CharSequence error(int layoutId) {
        return ((TextInputLayout) mActivity.findViewById(layoutId)).getError();
    }

    /**
     * Looks in the window's decor view rather than the content view. Null means no snackbar has
     * been shown yet, which lets waitUntil poll on it.
     */
    private String snackbar() {
        final TextView view = mActivity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Peeks while polling so the intent is not consumed, then removes it, which leaves any later
     * intent for the next call.
     */
    private Intent waitForStart() throws Exception {
        waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Fills every sign-up field except country and group, which need the picker and the spinner;
     * the email is built from the username, so each username gets its own address.
     */
    private void fillSignUp(String username, String password, String confirm) {
        type(R.id.first_name, "Ama");
        type(R.id.second_name, "Mensah");
        type(R.id.email, username + "@school.example");
        type(R.id.username, username);
        type(R.id.password, password);
        type(R.id.confirm_password, confirm);
        type(R.id.city, "Accra");
    }

    @Test
    public void signUpCreatesTheAccountAndLogsIn() throws Exception {
        openForms();
        mActivity.findViewById(R.id.signup_label).performClick();
        fillSignUp("amamensah", "secret12", "secret12");
        mActivity.findViewById(R.id.country).performClick();
        // The picker is a fragment tagged CountryPicker that appears after the looper runs, so the
        // test waits for it before reading its dialog.
        waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentByTag("CountryPicker") != null);
        final DialogFragment picker = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("CountryPicker");
        final ListView countries = findList(picker.getDialog().getWindow().getDecorView());
        // Each adapter item is a String array whose first entry is the country name; the matching
        // position serves as both position and id for the click.
        int ghana = 0;
        while (!((String[]) countries.getAdapter().getItem(ghana))[0].equals("Ghana")) {
            ghana++;
        }
        countries.performItemClick(null, ghana, ghana);
        assertEquals("Ghana", text(mActivity.getWindow().getDecorView(), R.id.country));
        selectGroup(2);
        mActivity.findViewById(R.id.okay_button).performClick();

        final Intent started = waitForStart();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // The account is read back from the server to prove that the form sent country and group,
        // not only that the screen changed.
        final Accounts.User user = server.mAccounts.byUsername("amamensah");
        assertEquals("Ghana", user.country);
        assertEquals(2, user.group);
        // A new EcampusStateManager reads what the sign-up saved: the login flag, the server's key
        // and group 2.
        final EcampusStateManager manager = new EcampusStateManager(context);
        assertTrue(manager.getUserLoginState());
        assertEquals(user.key, manager.getApiKey());
        assertEquals(2, manager.getGroup());
        // The new account's profile header shows the server's picture of its initials, 96 pixels wide.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        // Tapping the user action queues MainActivityTry on the search screen, and that intent
        // builds the profile screen below.
        search.findViewById(R.id.action_user).performClick();
        final ImageView header = Robolectric.buildActivity(MainActivityTry.class, shadowOf(search).getNextStartedActivity())
                .setup().get().findViewById(R.id.profile_pic_parallax);
        waitUntil(() -> header.getDrawable() != null && header.getDrawable().getIntrinsicWidth() == 96);
        // The account's imageUrl must name the server's initials file for this user's id, which
        // ties the drawn picture to this account.
        assertEquals(server.mediaUrl("initials-" + user.id + ".png"), user.imageUrl);
    }

    /**
     * setSelection may only take effect after the looper runs, so this waits until the spinner
     * reports the position.
     */
    private void selectGroup(int position) throws Exception {
        final Spinner groups = mActivity.findViewById(R.id.select_group);
        groups.setSelection(position);
        waitUntil(() -> groups.getSelectedItemPosition() == position);
    }

    /**
     * Depth-first search that returns the first ListView met, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                final ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void signUpWithATakenUsernameShowsTheServersMessage() throws Exception {
        // The account serves only to make the username taken; its saved login flag is set back to
        // false before the forms open.
        final Accounts.User taken = loggedIn(1);
        new EcampusStateManager(context).saveUserLoginState(false);
        // The count is taken first, so any account that the failed sign-up created would show up
        // as growth.
        final int users = server.mAccounts.mUsers.size();
        openForms();
        fillSignUp(taken.username, "secret12", "secret12");
        selectGroup(1);
        mActivity.findViewById(R.id.okay_button).performClick();
        waitUntil(() -> snackbar() != null);
        assertEquals("The username " + taken.username + " is already taken", snackbar());
        assertEquals(users, server.mAccounts.mUsers.size());
        // Null here shows that no screen was opened.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void theSignUpFormsOwnChecksSendNothing() throws Exception {
        final int users = server.mAccounts.mUsers.size();
        openForms();
        fillSignUp("kofi", "secret12", "secret12");
        // Each round leaves one field wrong, and no group is picked until the end, so these rounds
        // also show that field errors are reported before the missing group.
        type(R.id.first_name, "");
        mActivity.findViewById(R.id.okay_button).performClick();
        assertEquals(context.getString(R.string.enter_first_name), error(R.id.fname_textinput));
        type(R.id.first_name, "Kofi");
        type(R.id.email, "kofi-at-school");
        mActivity.findViewById(R.id.okay_button).performClick();
        assertEquals(context.getString(R.string.please_enter_valid_email), error(R.id.email_textinput));
        type(R.id.email, "kofi@school.example");
        type(R.id.password, "abc");
        mActivity.findViewById(R.id.okay_button).performClick();
        assertEquals(context.getString(R.string.atleast_6), error(R.id.password_textinput));
        type(R.id.password, "secret12");
        type(R.id.confirm_password, "secret13");
        mActivity.findViewById(R.id.okay_button).performClick();
        assertEquals(context.getString(R.string.password_donot_match), error(R.id.confirm_password_textinput));
        type(R.id.confirm_password, "secret12");
        mActivity.findViewById(R.id.okay_button).performClick();
        waitUntil(() -> snackbar() != null);
        // With every field valid, the missing group is the only fault left, and it is reported in
        // a snackbar rather than as a field error.
        assertEquals(context.getString(R.string.select_a_group), snackbar());
        // The sleep, then one more looper step, give any request that was sent time to reach the
        // server before the count is compared.
        Thread.sleep(200);
        waitUntil(() -> true);
        assertEquals(users, server.mAccounts.mUsers.size());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void loginChecksTheFieldsThenThePassword() throws Exception {
        final Accounts.User user = loggedIn(1);
        final EcampusStateManager manager = new EcampusStateManager(context);
        // Clearing the flag and key that loggedIn saved lets the later asserts prove that the
        // login stored them again.
        manager.saveUserLoginState(false);
        manager.saveApiKey("");
        openForms();
        mActivity.findViewById(R.id.loginButton).performClick();
        // Both fields are empty, and the username is checked first.
        assertEquals(context.getString(R.string.enter_username), error(R.id.username_layout));

        type(R.id.usernameField, user.username);
        type(R.id.passwordField, "wrong-password");
        // Offline, the login form's own light dialog says so.
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is kept so it can be restored; a null active network is what the app
        // reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mActivity.findViewById(R.id.loginButton).performClick();
        assertReadable(ShadowDialog.getLatestDialog(), context.getString(R.string.title));
        ShadowDialog.getLatestDialog().dismiss();
        // With the network back, the same click reaches the server, which rejects the wrong
        // password.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        mActivity.findViewById(R.id.loginButton).performClick();
        waitUntil(() -> snackbar() != null);
        assertEquals("Wrong username or password", snackbar());
        assertFalse(manager.getUserLoginState());

        // Only the password changes; success is judged by the started SearchActivity and the saved
        // key and id.
        type(R.id.passwordField, user.password);
        mActivity.findViewById(R.id.loginButton).performClick();
        assertEquals(SearchActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(manager.getUserLoginState());
        assertEquals(user.key, manager.getApiKey());
        assertEquals(user.id, manager.getUserID());
    }

    /**
     * The dialog's root view is returned so the caller can read its message field after the reply.
     */
    private View openForgotPasswordSheet(String email) throws Exception {
        mActivity.findViewById(R.id.forgot_password_label).performClick();
        final View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) sheet.findViewById(R.id.email_address)).setText(email);
        sheet.findViewById(R.id.request_button).performClick();
        return sheet;
    }

    @Test
    public void forgottenPasswordIsSentToAKnownAddressOnly() throws Exception {
        final Accounts.User user = loggedIn(1);
        new EcampusStateManager(context).saveUserLoginState(false);
        openForms();
        final View unknown = openForgotPasswordSheet("nobody@school.example");
        // An unknown address keeps the sheet open and shows a message beginning with No account.
        waitUntil(() -> text(unknown, R.id.message_tv).startsWith("No account"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        openForgotPasswordSheet(user.email);
        // For a known address the sheet closes before the snackbar confirms, and the server's
        // reset mails must then hold the address.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> snackbar() != null);
        assertEquals(context.getString(R.string.password_emailed_to_you), snackbar());
        assertTrue(server.mAccounts.mResetMails.contains(user.email));
    }

    @Test
    public void searchScreenRefreshesTheUserOnStart() throws Exception {
        final Accounts.User user = loggedIn(1);
        // The account is changed on the server after the device saved it: a new city, one points
        // record worth 2 marks, a class subscription with id 11, and the group subscription flags.
        server.mAccounts.setGroupSubscription(user.username, true, false);
        user.city = "Tamale";
        user.points.add(new JSONObject().put("content_id", 1101).put("where", "read").put("marks", 2)
                .put("name", "Adding fractions").put("class", "Mathematics"));
        server.mClasses.of(user).put(11, new Classes.Subscription());
        final EcampusStateManager manager = new EcampusStateManager(context);
        // Starting the search screen triggers the refresh; the wait ends only when the new city,
        // the one points record and the one subscription are all stored locally.
        Robolectric.buildActivity(SearchActivity.class).setup();
        waitUntil(() -> "Tamale".equals(manager.getCity()) && User.getUserPoints(context) != null
                && User.getUserPoints(context).size() == 1 && User.getUserSubscriptions(context).size() == 1);
        final GroupSubscription subscription = User.getUserGroupSubscription(context);
        assertTrue(subscription.isPaid());
        assertEquals(user.end, subscription.getmEndDate());
        // The total of 2 is the marks of the single record added above.
        assertEquals(2, manager.getPoints());
        assertEquals("Mathematics", User.getUserPoints(context).get(0).getmClassName());
        assertEquals(11, User.getUserSubscriptions(context).get(0).getmContentProvider().getmClassSubscriptions().get(0).getmClassId());
        // The refresh stores the ids of the subscribed classes.
        assertEquals(Collections.singletonList(11), manager.getExtras());

        // With no network the refresh fails, and the screen greets the user with a dark dialog.
        ApiConstants.MAIN_URL_V2 = "http://localhost:1/api/v2/";
        // mCheckNetwork is static, so its value carries over between screens in the same test; it
        // is set to true before the second screen is built.
        ReflectionHelpers.setStaticField(SearchActivity.class, "mCheckNetwork", true);
        Robolectric.buildActivity(SearchActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The title is R.string.hi, a comma and the saved full name; assertReadable also checks
        // the contrast of the dark dialog.
        assertReadable(ShadowDialog.getLatestDialog(), context.getString(R.string.hi) + ", " + manager.getFullName());
    }

    @Test
    public void anUnknownKeyLogsTheUserOut() throws Exception {
        loggedIn(1);
        final EcampusStateManager manager = new EcampusStateManager(context);
        // The server does not know this key, so the user fetch on start is rejected, which logs
        // the device out and opens the login screen.
        manager.saveApiKey("not-a-key");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertFalse(manager.getUserLoginState());
    }

    @Test
    public void anUnknownKeyWhileASearchRepeatsLeavesTheLoginScreenOpen() throws Exception {
        loggedIn(1);
        final EcampusStateManager manager = new EcampusStateManager(context);
        manager.saveApiKey("not-a-key");
        // The saved search state and text make the screen repeat the fractions search on start, so
        // two requests carry the unknown key.
        manager.SaveSearchState(true);
        manager.saveSearchText_("fractions");
        // Back from Recents repeats the last search as the screen starts.
        final Intent back = new Intent(context, SearchActivity.class).putExtra("Glivion", "Glivion");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, back).setup().get();
        // Taken right after setup, the latest dialog is the repeated search's loading dialog; it
        // is captured now because later dialogs would replace it as latest.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !manager.getUserLoginState() && !loading.isShowing());
        // The user fetch and the search each open the login screen; nothing opens the search screen again.
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Drains the rest of the queue: however many intents the two failures queued, each must be
        // for the login screen.
        for (Intent next; (next = shadowOf(search).getNextStartedActivity()) != null; ) {
            assertEquals(LoginSignUpActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(search.isFinishing());
    }
}
