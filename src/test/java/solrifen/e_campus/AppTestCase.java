package solrifen.e_campus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.server.StandInServer;
import solrifen.e_campus.utilities.UserUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server and points the app at it; helpers to log in and to wait on the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static int sUsers;

    protected StandInServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // The app caches the user and the search screen's panes in static fields, which outlive a test.
        ReflectionHelpers.setStaticField(UserUtilities.class, "mUser", null);
        ReflectionHelpers.setStaticField(SearchActivity.class, "mListFragment", null);
        ReflectionHelpers.setStaticField(SearchActivity.class, "mDetailsFragment", null);
    }

    /** A new account on the server, saved on the device as a login saves it. */
    protected Accounts.User loggedIn(int group) {
        final Accounts.User user = server.mAccounts.create("student" + (++sUsers) + "g" + group, "secret1", "s" + sUsers + "@school.example", group);
        final EcampusStateManager manager = new EcampusStateManager(context);
        manager.saveUserLoginState(true);
        manager.saveUserId(user.id);
        manager.saveApiKey(user.key);
        manager.saveGroup(group);
        manager.saveUserName(user.username);
        manager.saveFirstName(user.firstName);
        manager.saveLastName(user.lastName);
        manager.saveEmail(user.email);
        return user;
    }

    /** Types the text and taps search; the panes are laid out before the answer comes, as on a device. */
    protected static void search(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_field)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Searches and waits till the answer is in, when the loading dialog closes. */
    protected void searched(SearchActivity activity, String text) throws Exception {
        search(activity, text);
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    /** A POST as the app sends it (key and id headers, multipart text parts), as from the user's other device. */
    protected static JSONObject postAs(Accounts.User user, String path, String... parts) throws Exception {
        final HttpPost post = new HttpPost(ApiConstants.MAIN_URL_V2 + path);
        post.addHeader("X-ECAMPUS-KEY", user.key);
        post.addHeader("X-ECAMPUS-ID", user.id);
        final MultipartEntity entity = new MultipartEntity();
        for (int i = 0; i < parts.length; i += 2) {
            entity.addPart(parts[i], new StringBody(parts[i + 1]));
        }
        post.setEntity(entity);
        return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
    }

    /** How well a text reads on a plain background (a colour, a shape's solid or an inset shape's), as WCAG counts contrast. */
    protected static double contrast(TextView text, Drawable background) {
        final Drawable plain = background instanceof InsetDrawable ? ((InsetDrawable) background).getDrawable() : background;
        final int color = plain instanceof ColorDrawable ? ((ColorDrawable) plain).getColor() : ((GradientDrawable) plain).getColor().getDefaultColor();
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), color);
    }

    /** How well a dialog's OKAY reads on the dialog as drawn. */
    protected static double okayContrast(Dialog dialog) {
        return contrast(((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE), dialog.getWindow().getDecorView().getBackground());
    }

    /** The dialog with this title shows its message and OKAY readably on its background as drawn. */
    protected static void assertReadable(Dialog dialog, String title) {
        assertEquals(title, ((MaterialDialog) dialog).getTitleView().getText().toString());
        assertTrue(contrast((TextView) ((MaterialDialog) dialog).getContentView(), dialog.getWindow().getDecorView().getBackground()) >= 4.5);
        assertTrue(okayContrast(dialog) >= 3);
    }

    /** Runs the main looper until the tasks the app started so far have replied, then on for the time given. */
    protected void tasksReplied(Duration past) throws Exception {
        // The app's tasks run one after another: once this one runs, the earlier ones have replied.
        final AtomicBoolean replied = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> replied.set(true));
        waitUntil(replied::get);
        shadowOf(Looper.getMainLooper()).idleFor(past);
    }

    /** Runs the main looper until the app's background tasks bring the condition about. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
