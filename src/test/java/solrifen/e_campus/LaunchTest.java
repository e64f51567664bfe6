/*
 * Starts the login screen under Robolectric in two states: with no account logged in it must show
 * the login form and keep the sign-up form gone, and once loggedIn(1) from AppTestCase has set up
 * an account it must start the search screen and finish itself.
 */
package solrifen.e_campus;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import solrifen.e_campus.ui.LoginSignUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void loggedOutShowsTheLoginForm() {
        final LoginSignUpActivity activity = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.signup_activity).getVisibility());
    }

    @Test
    public void loggedInForwardsToSearch() {
        loggedIn(1);
        final LoginSignUpActivity activity = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
        // getNextStartedActivity takes the intent the activity started during setup, so the
        // forwarding must already have happened when setup() returns.
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
