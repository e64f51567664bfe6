/*
 * Part of the stand-in server (see StandInServer): the JHS and SHS lessons of data/lessons.json
 * (courses, topics, sub-topics and their contents), their search and practice pages, browsing,
 * and the points a user earns on any content, junior or tertiary.
 */
package solrifen.e_campus.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static solrifen.e_campus.server.StandInServer.fail;
import static solrifen.e_campus.server.StandInServer.ok;

public class Lessons {

    /** Marks a content gives once for each way of taking it in. */
    private static final Map<String, Integer> MARKS = new LinkedHashMap<>();

    static {
        MARKS.put("read", 2);
        MARKS.put("listen", 3);
        MARKS.put("watch", 5);
    }

    private final StandInServer mServer;
    private final JSONArray mCourses;
    /** Every content, junior and tertiary, by id; each knows its group and the class or course it counts under. */
    final Map<Integer, JSONObject> mContents = new LinkedHashMap<>();

    Lessons(StandInServer server) throws Exception {
        mServer = server;
        mCourses = StandInServer.readData("lessons.json").getJSONArray("courses");
        for (JSONObject course : items(mCourses)) {
            for (JSONObject topic : items(course.getJSONArray("topics"))) {
                for (JSONObject subTopic : items(topic.getJSONArray("sub_topics"))) {
                    subTopic.put("group", course.getInt("group")).put("class", course.getString("title"))
                            .put("topic", new JSONObject().put("title", topic.getString("title")))
                            .put("course", new JSONObject().put("title", course.getString("title")));
                    mContents.put(subTopic.getInt("content_id"), subTopic);
                }
            }
        }
        server.route("GET", 2, "group/search", this::search);
        server.route("GET", 2, "group/practice", request -> practice(request, matching(userGroup(request), request.query.get("search_text"), 0)));
        server.route("POST", 2, "points", this::addPoints);
        server.route("GET", 2, "group/{group}/course", request -> browse(request, "courses", mCourses, "group", request.param("group")));
        server.route("GET", 2, "group/course/{id}/topic", request -> browse(request, "topics", children(mCourses, request.param("id"), "topics"), null, 0));
        server.route("GET", 2, "group/topic/{id}/sub-topic", request -> browse(request, "sub_topics", children(allTopics(), request.param("id"), "sub_topics"), null, 0));
    }

    static List<JSONObject> items(JSONArray array) throws Exception {
        final List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** The contents of a group whose text holds every word searched for, or the one content asked for by id. */
    List<JSONObject> matching(int group, String searchText, int contentId) throws Exception {
        final List<JSONObject> found = new ArrayList<>();
        final String[] words = searchText == null ? new String[0] : searchText.toLowerCase(Locale.US).trim().split("\\s+");
        for (JSONObject content : mContents.values()) {
            if (content.getInt("group") != group) {
                continue;
            }
            final String text = (content.getString("title") + " " + content.optString("description") + " "
                    + content.getString("text_content") + " " + content.getString("class")).toLowerCase(Locale.US);
            boolean all = contentId > 0 ? content.getInt("content_id") == contentId : words.length > 0 && !words[0].isEmpty();
            for (int i = 0; contentId <= 0 && i < words.length; i++) {
                all &= text.contains(words[i]);
            }
            if (all) {
                found.add(content);
            }
        }
        return found;
    }

    /** A content's resources as the app reads them, with media URLs it serves. */
    JSONArray resources(JSONObject content) throws Exception {
        final JSONArray resources = new JSONArray();
        for (JSONObject resource : items(content.getJSONArray("resources"))) {
            resources.put(new JSONObject().put("resource_type", resource.getInt("resource_type"))
                    .put("content_id", content.getInt("content_id")).put("description", resource.getString("description"))
                    .put("url", mServer.mediaUrl(resource.getString("file"))));
        }
        return resources;
    }

    private int userGroup(StandInServer.Request request) {
        final Accounts.User user = mServer.mAccounts.mUsers.get(request.query.get("user_id"));
        return user == null ? 0 : user.group;
    }

    private JSONObject search(StandInServer.Request request) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final JSONArray reply = new JSONArray();
        for (JSONObject content : matching(user.group, request.query.get("search_text"), contentId(request))) {
            reply.put(new JSONObject().put("content_id", content.getInt("content_id")).put("title", content.getString("title"))
                    .put("text_content", content.getString("text_content")).put("topic", content.getJSONObject("topic"))
                    .put("course", content.getJSONObject("course")).put("resources", resources(content)));
        }
        return ok(reply.length() + " results").put("content", reply);
    }

    static int contentId(StandInServer.Request request) {
        final String id = request.query.get("content_id");
        return id == null || id.isEmpty() ? 0 : Integer.parseInt(id);
    }

    /** A practice page with a question on each content. */
    String practice(StandInServer.Request request, List<JSONObject> contents) throws Exception {
        final StringBuilder page = new StringBuilder("<html><body><h1>Practice</h1>");
        final boolean known = mServer.mAccounts.mUsers.get(request.query.get("user_id")) != null;
        if (!known || contents.isEmpty()) {
            page.append("<p>Nothing to practise here.</p>");
        }
        for (JSONObject content : known ? contents : new ArrayList<JSONObject>()) {
            page.append("<h2>").append(content.getString("title")).append("</h2><p>In your own words: ")
                    .append(content.getString("text_content").replaceAll("<[^>]*>", "")).append("</p><textarea></textarea>");
        }
        return page.append("</body></html>").toString();
    }

    private JSONObject addPoints(StandInServer.Request request) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final String where = request.part("where");
        final JSONObject content = mContents.get(Integer.parseInt(request.part("content_id")));
        if (content == null || !MARKS.containsKey(where)) {
            return fail(6, "No such content or activity");
        }
        boolean earned = false;
        for (JSONObject record : user.points) {
            earned |= record.getInt("content_id") == content.getInt("content_id") && record.getString("where").equals(where);
        }
        if (!earned) {
            user.points.add(new JSONObject().put("content_id", content.getInt("content_id")).put("where", where)
                    .put("marks", MARKS.get(where)).put("name", content.getString("title")).put("class", content.getString("class")));
        }
        return ok(earned ? "Points already earned" : "Points added").put("points", mServer.mAccounts.totalPoints(user));
    }

    private JSONArray allTopics() throws Exception {
        final JSONArray topics = new JSONArray();
        for (JSONObject course : items(mCourses)) {
            for (JSONObject topic : items(course.getJSONArray("topics"))) {
                topics.put(topic);
            }
        }
        return topics;
    }

    private static JSONArray children(JSONArray parents, int id, String key) throws Exception {
        for (JSONObject parent : items(parents)) {
            if (parent.getInt("content_id") == id) {
                return parent.getJSONArray(key);
            }
        }
        return new JSONArray();
    }

    /** One level of browsing: title, content_id and description of each item (of a group, if asked). */
    private JSONObject browse(StandInServer.Request request, String key, JSONArray level, String groupKey, int group) throws Exception {
        if (mServer.mAccounts.auth(request) == null) {
            return StandInServer.unknownKey();
        }
        final JSONArray reply = new JSONArray();
        for (JSONObject item : items(level)) {
            if (groupKey == null || item.getInt(groupKey) == group) {
                reply.put(new JSONObject().put("title", item.getString("title")).put("content_id", item.getInt("content_id"))
                        .put("description", item.optString("description")));
            }
        }
        return ok(reply.length() + " " + key).put(key, reply);
    }
}
