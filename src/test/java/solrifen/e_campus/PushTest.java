/*
 * Checks the app's GCM path against the server from AppTestCase: a search screen registers the
 * device once, a revoked key makes the next search unregister and log out, and a push for a known
 * post raises a notification that opens that post's discussion. Delivery is simulated in steps:
 * the app queues a service intent on the application's shadow, and runStartedService builds
 * GCMIntentService on that intent and runs one start command. Registrations are counted from the
 * server's list, matching the first entry of each row to the user's id.
 */
package solrifen.e_campus;

import android.app.Application;
import android.content.Intent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;


import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;
import solrifen.e_campus.ui.DiscussActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /** Runs the app's GCM service on the intent the stand-in started, as the system would. */
    private void runStartedService() {
        // Takes the queued intent off the shadow, so each started service is run once.
        final Intent intent = shadowOf((Application) context).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs the service's handling of that intent
        // once.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private int registrationsOf(Accounts.User user) {
        int count = 0;
        for (String[] registration : server.mPush.mRegistrations) {
            // The first entry of a registration row holds the user's id.
            count += registration[0].equals(user.id) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void searchRegistersTheDeviceOnceAndLogOutUnregisters() throws Exception {
        final Accounts.User user = loggedIn(1);
        Robolectric.buildActivity(SearchActivity.class).setup();
        runStartedService();
        // Registration reaches the server asynchronously, so the wait ends when GCMRegistrar
        // records it.
        waitUntil(() -> GCMRegistrar.isRegisteredOnServer(context));
        // The server's push id for the user must be the registration id the device holds.
        assertEquals(GCMRegistrar.getRegistrationId(context), user.pushId);

        Robolectric.buildActivity(SearchActivity.class).setup();
        // A second search after registration: the pause and wait give it time, and no started
        // service means it did not register again.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertNull(shadowOf((Application) context).getNextStartedService());
        // The server still holds one registration for the user.
        assertEquals(1, registrationsOf(user));

        new EcampusStateManager(context).saveApiKey("revoked");
        // getUser(true) is called with the revoked key before the next search, which then starts
        // the service that unregisters and logs out, as the checks below show.
        new EcampusStateManager(context).getUser(true);
        Robolectric.buildActivity(SearchActivity.class).setup();
        waitUntil(() -> shadowOf((Application) context).peekNextStartedService() != null);
        runStartedService();
        waitUntil(() -> !GCMRegistrar.isRegisteredOnServer(context));
        // After unregistering, the device holds an empty registration id and the user is logged
        // out.
        assertEquals("", GCMRegistrar.getRegistrationId(context));
        assertFalse(new EcampusStateManager(context).getUserLoginState());
    }

    /** Delivers a push as GCM would, to the stand-in's receiver, and runs the service it starts. */
    private void push(String message, int postId) throws Exception {
        // The broadcast uses GCM's receive action, limited to the app's package; the data extra is
        // JSON with the post id the notification should open.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", message).putExtra("data", "{\"post_id\": " + postId + "}"));
        waitUntil(() -> shadowOf((Application) context).peekNextStartedService() != null);
        runStartedService();
    }

    @Test
    public void aPushShowsANotificationThatOpensItsDiscussion() throws Exception {
        final Accounts.User author = loggedIn(1);
        final int postId = postAs(author, "group/content/1101/post", "post", "Why a common denominator?")
                .getJSONObject("post").getInt("post_id");
        postAs(author, "group/post/" + postId + "/comment", "comment", "So the parts are the same size.");
        loggedIn(1);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // A push whose post id is 1000 past the one posted matches no post made here, and after a
        // pause no notification shows.
        push("A new answer", postId + 1000);
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(0, notifications.size());

        push("Ama asked a question", postId);
        waitUntil(() -> notifications.size() == 1);
        final Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Ama asked a question", shadowOf(notification).getContentText());
        // The saved intent of the notification's PendingIntent opens DiscussActivity as a tap
        // would.
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        final DiscussActivity thread = Robolectric.buildActivity(DiscussActivity.class, open).setup().get();
        final ListView post = thread.findViewById(R.id.discussion_listview);
        assertEquals("Why a common denominator?", ((TextView) post.getAdapter().getView(0, null, post).findViewById(R.id.discussion_question)).getText().toString());
        final ListView comments = thread.findViewById(R.id.discusion_comments);
        // Comments load after the activity is built, so the list is awaited until it holds the one
        // comment.
        waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        assertEquals("So the parts are the same size.", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment)).getText().toString());

        // A second push's notification opens its own post, not the first push's.
        final int secondId = postAs(author, "group/content/1101/post", "post", "What is a mixed number?")
                .getJSONObject("post").getInt("post_id");
        push("Ama asked again", secondId);
        // getNotification(0) looks up notification id 0; its text changing shows the second push
        // reused that id.
        waitUntil(() -> "Ama asked again".equals(shadowOf(notifications.getNotification(0)).getContentText()));
        final Intent second = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        final DiscussActivity secondThread = Robolectric.buildActivity(DiscussActivity.class, second).setup().get();
        final ListView secondPost = secondThread.findViewById(R.id.discussion_listview);
        // The question must be the second post's, so the new notification carries the new post id.
        assertEquals("What is a mixed number?", ((TextView) secondPost.getAdapter().getView(0, null, secondPost).findViewById(R.id.discussion_question)).getText().toString());
    }
}
