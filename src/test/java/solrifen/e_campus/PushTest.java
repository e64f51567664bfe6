package solrifen.e_campus;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;

import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    /** Runs the app's GCM service on the intent the stand-in started, as the system would. */
    private void runStartedService() {
        final Intent intent = shadowOf((Application) context).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private int registrationsOf(Accounts.User user) {
        int count = 0;
        for (String[] registration : server.mPush.mRegistrations) {
            count += registration[0].equals(user.id) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void searchRegistersTheDeviceOnceAndLogOutUnregisters() throws Exception {
        final Accounts.User user = loggedIn(1);
        Robolectric.buildActivity(SearchActivity.class).setup();
        runStartedService();
        waitUntil(() -> GCMRegistrar.isRegisteredOnServer(context));
        assertEquals(GCMRegistrar.getRegistrationId(context), user.pushId);

        Robolectric.buildActivity(SearchActivity.class).setup();
        Thread.sleep(300);
        waitUntil(() -> true);
        assertNull(shadowOf((Application) context).getNextStartedService());
        assertEquals(1, registrationsOf(user));

        new EcampusStateManager(context).saveApiKey("revoked");
        new EcampusStateManager(context).getUser(true);
        Robolectric.buildActivity(SearchActivity.class).setup();
        waitUntil(() -> shadowOf((Application) context).peekNextStartedService() != null);
        runStartedService();
        waitUntil(() -> !GCMRegistrar.isRegisteredOnServer(context));
        assertEquals("", GCMRegistrar.getRegistrationId(context));
        assertFalse(new EcampusStateManager(context).getUserLoginState());
    }
}
