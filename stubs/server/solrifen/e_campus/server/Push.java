/*
 * Part of the stand-in server (see StandInServer): the push registrations devices post, one id a
 * user, kept in the order they came.
 */
package solrifen.e_campus.server;

import java.util.ArrayList;
import java.util.List;

import static solrifen.e_campus.server.StandInServer.ok;

public class Push {

    /** Every registration posted: user id and platform id. */
    public final List<String[]> mRegistrations = new ArrayList<>();

    Push(StandInServer server) {
        server.route("POST", 2, "user/register/push", request -> {
            final Accounts.User user = server.mAccounts.auth(request);
            if (user == null) {
                return StandInServer.unknownKey();
            }
            user.pushId = request.part("platform_id");
            mRegistrations.add(new String[]{user.id, user.pushId});
            return ok("Registered for " + request.part("platform") + " pushes");
        });
    }
}
