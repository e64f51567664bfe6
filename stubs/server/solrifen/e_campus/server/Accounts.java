/*
 * Part of the stand-in server (see StandInServer): the accounts it creates and the keys it issues,
 * groups from data/groups.json, each user's group subscription and points, and the changes a
 * user makes to their details, group, password and picture.
 */
package solrifen.e_campus.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static solrifen.e_campus.server.StandInServer.fail;
import static solrifen.e_campus.server.StandInServer.ok;

public class Accounts {

    public static class User {
        public String id, username, password, email, firstName, lastName, city, country, key;
        public String phone = "", imageUrl = "", studentId, pushId = "", start, end;
        public int group;
        public boolean paid, expired;
        /** Points records: content_id, where, marks, name and the class they count under. */
        public final List<JSONObject> points = new ArrayList<>();
    }

    private final StandInServer mServer;
    private final JSONArray mGroups;
    public final Map<String, User> mUsers = new LinkedHashMap<>();
    /** Password-reset mails the server has sent: one address a request. */
    public final List<String> mResetMails = new ArrayList<>();

    Accounts(StandInServer server) throws Exception {
        mServer = server;
        mGroups = StandInServer.readData("groups.json").getJSONArray("groups");
        server.route("GET", 2, "group", request -> groups());
        server.route("POST", 2, "user", this::signUp);
        server.route("POST", 2, "user/login", this::login);
        server.route("POST", 1, "password/forgot", this::forgotPassword);
        server.route("GET", 2, "user/{id}", request -> {
            final User user = auth(request);
            return user == null ? StandInServer.unknownKey() : userReply(user, "User found");
        });
        server.route("GET", 2, "points", request -> {
            final User user = auth(request);
            return user == null ? StandInServer.unknownKey() : pointsReply(user);
        });
        server.route("POST", 2, "user/update", request -> withUser(request, this::update));
        server.route("POST", 2, "user/group/update", request -> withUser(request, this::updateGroup));
        server.route("POST", 2, "user/password/update", request -> withUser(request, this::updatePassword));
        server.route("POST", 2, "user/image/update", request -> withUser(request, this::updateImage));
        server.route("POST", 2, "user/image/remove", request -> withUser(request, (user, ignored) -> {
            user.imageUrl = initialsPicture(user);
            return userReply(user, "Profile picture removed");
        }));
    }

    private interface UserCall {
        JSONObject handle(User user, StandInServer.Request request) throws Exception;
    }

    /** Runs a call for the user whose key and id the request carries; an unknown key gets the logout code. */
    private JSONObject withUser(StandInServer.Request request, UserCall call) throws Exception {
        final User user = auth(request);
        return user == null ? StandInServer.unknownKey() : call.handle(user, request);
    }

    /** The user whose key and id a request carries, or null when the server doesn't know them. */
    public synchronized User auth(StandInServer.Request request) {
        final User user = request.id == null ? null : mUsers.get(request.id.trim());
        return user != null && request.key != null && user.key.equals(request.key.trim()) ? user : null;
    }

    public synchronized User byUsername(String username) {
        for (User user : mUsers.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    /** The test's own call: the server never sets a subscription paid on a request of the app. */
    public synchronized void setGroupSubscription(String username, boolean paid, boolean expired) {
        final User user = byUsername(username);
        user.paid = paid;
        user.expired = expired;
    }

    public String groupName(int groupId) throws Exception {
        for (int i = 0; i < mGroups.length(); i++) {
            if (mGroups.getJSONObject(i).getInt("grp_id") == groupId) {
                return mGroups.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    private JSONObject groups() throws Exception {
        final JSONArray groups = new JSONArray();
        for (int i = 0; i < mGroups.length(); i++) {
            final JSONObject group = mGroups.getJSONObject(i);
            groups.put(new JSONObject().put("grp_id", group.getInt("grp_id")).put("display_name", group.getString("display_name")));
        }
        return ok("Groups").put("groups", groups);
    }

    private JSONObject signUp(StandInServer.Request request) throws Exception {
        final String username = request.part("username");
        if (username.isEmpty() || request.part("password").length() < 6 || request.part("email").isEmpty()) {
            return fail(1, "Username, email and a password of at least 6 characters are required");
        }
        if (byUsername(username) != null) {
            return fail(2, "The username " + username + " is already taken");
        }
        final int group = Integer.parseInt(request.part("group_id"));
        if (groupName(group) == null) {
            return fail(3, "Choose a group");
        }
        final User user = create(username, request.part("password"), request.part("email"), group);
        user.firstName = request.part("first_name");
        user.lastName = request.part("last_name");
        user.city = request.part("city");
        user.country = request.part("country");
        user.imageUrl = initialsPicture(user);
        return userReply(user, "Welcome " + user.firstName);
    }

    /** Creates an account with a new key; sign-up and a test's own call come here. */
    public synchronized User create(String username, String password, String email, int group) {
        final User user = new User();
        user.id = String.valueOf(mUsers.size() + 1);
        user.username = username;
        user.password = password;
        user.email = email;
        user.firstName = username;
        user.lastName = "Student";
        user.city = "";
        user.country = "";
        user.group = group;
        user.key = UUID.randomUUID().toString();
        user.studentId = String.format(Locale.US, "STU%05d", Integer.parseInt(user.id));
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final Calendar calendar = Calendar.getInstance();
        user.start = format.format(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        user.end = format.format(calendar.getTime());
        mUsers.put(user.id, user);
        return user;
    }

    private JSONObject login(StandInServer.Request request) throws Exception {
        final User user = byUsername(request.part("username"));
        if (user == null || !user.password.equals(request.part("password"))) {
            return fail(4, "Wrong username or password");
        }
        return userReply(user, "Logged in");
    }

    private JSONObject forgotPassword(StandInServer.Request request) throws Exception {
        final String email = request.part("email");
        for (User user : mUsers.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                mResetMails.add(user.email);
                return ok("A link to reset your password has been sent to " + user.email);
            }
        }
        return fail(5, "No account uses " + email);
    }

    private JSONObject update(User user, StandInServer.Request request) throws Exception {
        final String username = request.part("username");
        final String email = request.part("email");
        if (username.isEmpty() || username.contains(" ") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(1, "A username without spaces and a valid email are required");
        }
        final User other = byUsername(username);
        if (other != null && other != user) {
            return fail(2, "The username " + username + " is already taken");
        }
        user.username = username;
        user.email = email;
        user.firstName = request.part("first_name");
        user.lastName = request.part("last_name");
        user.phone = request.part("phone_number");
        user.city = request.part("city");
        user.country = request.part("country");
        return userReply(user, "Your profile has been updated");
    }

    private JSONObject updateGroup(User user, StandInServer.Request request) throws Exception {
        final int group = Integer.parseInt(request.part("group_id"));
        if (groupName(group) == null) {
            return fail(3, "Choose a group");
        }
        user.group = group;
        return userReply(user, "Group updated");
    }

    private JSONObject updatePassword(User user, StandInServer.Request request) throws Exception {
        if (!user.password.equals(request.part("old_password"))) {
            return fail(8, "The old password is wrong");
        }
        if (request.part("new_password").length() < 6) {
            return fail(1, "A password of at least 6 characters is required");
        }
        user.password = request.part("new_password");
        return ok("Password changed");
    }

    private JSONObject updateImage(User user, StandInServer.Request request) throws Exception {
        final byte[] image = request.files.get("image");
        if (image == null || image.length == 0) {
            return fail(9, "No picture was sent");
        }
        user.imageUrl = mServer.putMedia("avatar-" + user.id + "-" + UUID.randomUUID() + ".png", image);
        return userReply(user, "Profile picture updated");
    }

    /** A picture of the user's initials: what the server shows for a new user and one who removed theirs. */
    private String initialsPicture(User user) throws Exception {
        final BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1B7474));
        graphics.fillRect(0, 0, 96, 96);
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        graphics.drawString(((user.firstName + " ").charAt(0) + "" + (user.lastName + " ").charAt(0)).trim().toUpperCase(Locale.US), 16, 62);
        graphics.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return mServer.putMedia("initials-" + user.id + ".png", out.toByteArray());
    }

    int totalPoints(User user) throws Exception {
        int total = 0;
        for (JSONObject record : user.points) {
            total += record.getInt("marks");
        }
        return total;
    }

    /** The user as login, sign-up and GET user/{id} return it. */
    JSONObject userReply(User user, String message) throws Exception {
        final JSONArray providers = mServer.mClasses.subscriptionsOf(user, false);
        final JSONObject body = new JSONObject()
                .put("subscription", new JSONObject().put("paid", user.paid).put("expired", user.expired)
                        .put("start", user.start).put("end", user.end))
                .put("class_subscriptions", providers)
                .put("subscriptions", new JSONArray(mServer.mClasses.of(user).keySet()))
                .put("username", user.username).put("phone_number", user.phone).put("city", user.city)
                .put("f_name", user.firstName).put("l_name", user.lastName).put("api_key", user.key)
                .put("student", new JSONObject().put("points", totalPoints(user))
                        .put("grp_id", String.valueOf(user.group)).put("student_id", user.studentId))
                .put("email", user.email).put("country", user.country).put("user_id", user.id)
                .put("image_url", user.imageUrl);
        return ok(message).put("user", body);
    }

    /** Points grouped by the class (or course) they were earned in. */
    private JSONObject pointsReply(User user) throws Exception {
        final Map<String, JSONObject> byClass = new LinkedHashMap<>();
        for (JSONObject record : user.points) {
            JSONObject entry = byClass.get(record.getString("class"));
            if (entry == null) {
                entry = new JSONObject().put("group", groupName(user.group)).put("class", record.getString("class"))
                        .put("points", new JSONArray());
                byClass.put(record.getString("class"), entry);
            }
            entry.getJSONArray("points").put(new JSONObject().put("name", record.getString("name"))
                    .put("where", record.getString("where")).put("marks", record.getInt("marks")));
        }
        return ok("Points").put("user_points", StandInServer.array(new ArrayList<>(byClass.values())));
    }
}
