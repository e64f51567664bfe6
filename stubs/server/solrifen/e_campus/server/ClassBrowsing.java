/*
 * Part of the stand-in server (see StandInServer): tertiary browsing from data/classes.json, the
 * content providers a page at a time (each with its classes), a class's courses and a course's
 * topics.
 */
package solrifen.e_campus.server;

import org.json.JSONArray;
import org.json.JSONObject;

import static solrifen.e_campus.server.StandInServer.fail;
import static solrifen.e_campus.server.StandInServer.ok;

public class ClassBrowsing {

    /** Providers on a page; the app's load-more fires near the end of a page of this size. */
    static final int PAGE_SIZE = 10;

    private final StandInServer mServer;

    ClassBrowsing(StandInServer server) {
        mServer = server;
        server.route("GET", 2, "content-provider", this::providers);
        server.route("GET", 2, "class/{id}/course", this::courses);
        server.route("GET", 2, "class/course/{id}/topic", this::topics);
    }

    /** Page n (from 1) of the providers, each with its classes; past the last page, none. */
    private JSONObject providers(StandInServer.Request request) throws Exception {
        if (mServer.mAccounts.auth(request) == null) {
            return StandInServer.unknownKey();
        }
        final String page = request.query.get("page");
        final int first = (page == null || page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
        final JSONArray all = mServer.mClasses.mProviders;
        final JSONArray reply = new JSONArray();
        for (int i = Math.max(first, 0); i < all.length() && i < first + PAGE_SIZE; i++) {
            final JSONObject provider = all.getJSONObject(i);
            final JSONArray classes = new JSONArray();
            for (JSONObject klass : Lessons.items(provider.getJSONArray("classes"))) {
                classes.put(mServer.mClasses.classReply(provider, klass));
            }
            reply.put(mServer.mClasses.provider(provider).put("classes", classes));
        }
        return ok(reply.length() + " content providers").put("content_providers", reply);
    }

    /** The courses of a class, each with its number of topics. */
    private JSONObject courses(StandInServer.Request request) throws Exception {
        if (mServer.mAccounts.auth(request) == null) {
            return StandInServer.unknownKey();
        }
        for (JSONObject provider : Lessons.items(mServer.mClasses.mProviders)) {
            for (JSONObject klass : Lessons.items(provider.getJSONArray("classes"))) {
                if (klass.getInt("class_id") == request.param("id")) {
                    final JSONArray reply = new JSONArray();
                    for (JSONObject course : Lessons.items(klass.getJSONArray("courses"))) {
                        reply.put(new JSONObject().put("course_id", course.getInt("course_id")).put("title", course.getString("title"))
                                .put("description", course.getString("description")).put("number_of_topics", course.getJSONArray("topics").length()));
                    }
                    return ok(reply.length() + " courses").put("courses", reply);
                }
            }
        }
        return fail(7, "No such class");
    }

    /** The topics of a course: the contents a tertiary search finds by their content_id. */
    private JSONObject topics(StandInServer.Request request) throws Exception {
        if (mServer.mAccounts.auth(request) == null) {
            return StandInServer.unknownKey();
        }
        for (JSONObject provider : Lessons.items(mServer.mClasses.mProviders)) {
            for (JSONObject klass : Lessons.items(provider.getJSONArray("classes"))) {
                for (JSONObject course : Lessons.items(klass.getJSONArray("courses"))) {
                    if (course.getInt("course_id") == request.param("id")) {
                        final JSONArray reply = new JSONArray();
                        for (JSONObject topic : Lessons.items(course.getJSONArray("topics"))) {
                            reply.put(new JSONObject().put("content_id", topic.getInt("content_id")).put("title", topic.getString("title"))
                                    .put("description", topic.getString("description")));
                        }
                        return ok(reply.length() + " topics").put("topics", reply);
                    }
                }
            }
        }
        return fail(7, "No such course");
    }
}
