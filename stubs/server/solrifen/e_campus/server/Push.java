/*
 * Part of the stand-in server (see StandInServer): the push registrations devices post, one id a
 * user, kept in the order they came, and the post a push names (v1 post/get). A push itself is the
 * intent GCM would deliver: a test broadcasts it to the GCM stand-in's receiver.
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
        server.route("POST", 1, "post/get", request -> {
            request.id = request.part("user_id");
            if (server.mAccounts.auth(request) == null) {
                return StandInServer.unknownKey();
            }
            final Discussions.Post post = server.mDiscussions.post(Integer.parseInt(request.part("post_id")));
            return post == null ? StandInServer.fail(8, "No such post") : ok("Post").put("post", server.mDiscussions.postReply(post, request.id));
        });
    }
}
