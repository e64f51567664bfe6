/*
 * Part of the stand-in server (see StandInServer): content providers and their classes from
 * data/classes.json, and each user's class subscriptions.
 */
package solrifen.e_campus.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static solrifen.e_campus.server.StandInServer.ok;

public class Classes {

    /** A user's subscription to one class. New ones are unpaid and not expired. */
    public static class Subscription {
        public boolean paid, expired;
        public String start = "", end = "";
    }

    private final StandInServer mServer;
    final JSONArray mProviders;
    /** user id -> class id -> subscription. */
    public final Map<String, Map<Integer, Subscription>> mSubscriptions = new LinkedHashMap<>();

    Classes(StandInServer server) throws Exception {
        mServer = server;
        mProviders = StandInServer.readData("classes.json").getJSONArray("content_providers");
        for (JSONObject provider : Lessons.items(mProviders)) {
            for (JSONObject klass : Lessons.items(provider.getJSONArray("classes"))) {
                for (JSONObject course : Lessons.items(klass.getJSONArray("courses"))) {
                    for (JSONObject topic : Lessons.items(course.getJSONArray("topics"))) {
                        topic.put("group", 3).put("class", klass.getString("name")).put("class_reply", classReply(provider, klass));
                        server.mLessons.mContents.put(topic.getInt("content_id"), topic);
                    }
                }
            }
        }
        server.route("GET", 2, "class/search", this::search);
        server.route("GET", 2, "class/practice", request -> server.mLessons.practice(request,
                server.mLessons.matching(3, null, Lessons.contentId(request))));
        server.route("POST", 2, "class/{id}/subscribe", request -> subscribe(request, true));
        server.route("POST", 2, "class/{id}/unsubscribe", request -> subscribe(request, false));
        server.route("GET", 2, "class/subscription", request -> {
            final Accounts.User user = server.mAccounts.auth(request);
            return user == null ? StandInServer.unknownKey() : ok("Subscriptions").put("subscriptions", subscriptionsOf(user, true));
        });
    }

    /** The test's own call: the server never sets a class paid or expired on a request of the app. */
    public synchronized void setSubscription(Accounts.User user, int classId, boolean paid, boolean expired) {
        final Subscription subscription = of(user).get(classId);
        subscription.paid = paid;
        subscription.expired = expired;
    }

    private JSONObject search(StandInServer.Request request) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final String searchText = request.query.get("search_text");
        if (Lessons.contentId(request) <= 0 && (searchText == null || searchText.trim().isEmpty())) {
            return StandInServer.fail(3, "Type what you want to learn");
        }
        final JSONArray reply = new JSONArray();
        for (JSONObject content : mServer.mLessons.matching(3, searchText, Lessons.contentId(request))) {
            reply.put(new JSONObject().put("content_id", content.getInt("content_id")).put("title", content.getString("title"))
                    .put("description", content.getString("description")).put("text_content", content.getString("text_content"))
                    .put("class", content.getJSONObject("class_reply")).put("resources", mServer.mLessons.resources(content)));
        }
        return ok(reply.length() + " results").put("content", reply);
    }

    private JSONObject findClass(int classId) throws Exception {
        for (JSONObject provider : Lessons.items(mProviders)) {
            for (JSONObject klass : Lessons.items(provider.getJSONArray("classes"))) {
                if (klass.getInt("class_id") == classId) {
                    return klass;
                }
            }
        }
        return null;
    }

    /** Subscribes the user to a class, unpaid and not expired, or unsubscribes. */
    private JSONObject subscribe(StandInServer.Request request, boolean subscribe) throws Exception {
        final Accounts.User user = mServer.mAccounts.auth(request);
        if (user == null) {
            return StandInServer.unknownKey();
        }
        final int classId = request.param("id");
        final JSONObject klass = findClass(classId);
        final Map<Integer, Subscription> subscriptions = of(user);
        if (klass == null || subscribe == subscriptions.containsKey(classId)) {
            return StandInServer.fail(7, klass == null ? "No such class" : subscribe ? "Already subscribed" : "Not subscribed");
        }
        if (!subscribe) {
            subscriptions.remove(classId);
            return ok("Unsubscribed from " + klass.getString("name"));
        }
        final Subscription subscription = new Subscription();
        subscription.start = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        subscription.end = "";
        subscriptions.put(classId, subscription);
        return ok("Subscribed to " + klass.getString("name"));
    }

    public synchronized Map<Integer, Subscription> of(Accounts.User user) {
        Map<Integer, Subscription> subscriptions = mSubscriptions.get(user.id);
        if (subscriptions == null) {
            subscriptions = new LinkedHashMap<>();
            mSubscriptions.put(user.id, subscriptions);
        }
        return subscriptions;
    }

    /** A provider as the app reads it, with its logo's URL; without its classes. */
    JSONObject provider(JSONObject provider) throws Exception {
        final JSONObject reply = new JSONObject();
        for (String key : new String[]{"content_provider_id", "name", "description", "address", "contact", "bank_details", "link_name"}) {
            reply.put(key, provider.get(key));
        }
        return reply.put("logo_url", mServer.mediaUrl(provider.getString("logo")));
    }

    /** A class as the app reads it, with its logo's URL. */
    JSONObject classReply(JSONObject provider, JSONObject klass) throws Exception {
        final JSONObject reply = new JSONObject().put("content_provider_id", provider.getInt("content_provider_id"));
        for (String key : new String[]{"class_id", "name", "description", "subscription_amount_year", "subscription_amount_month", "subscription_currency"}) {
            reply.put(key, klass.get(key));
        }
        return reply.put("logo_url", mServer.mediaUrl(klass.getString("logo")));
    }

    /** The providers the user subscribes to, each with the subscribed classes (and their state, if asked). */
    JSONArray subscriptionsOf(Accounts.User user, boolean withState) throws Exception {
        final Map<Integer, Subscription> subscriptions = of(user);
        final JSONArray reply = new JSONArray();
        for (int i = 0; i < mProviders.length(); i++) {
            final JSONObject provider = mProviders.getJSONObject(i);
            final JSONArray classes = new JSONArray();
            final JSONArray all = provider.getJSONArray("classes");
            for (int j = 0; j < all.length(); j++) {
                final Subscription subscription = subscriptions.get(all.getJSONObject(j).getInt("class_id"));
                if (subscription != null) {
                    final JSONObject klass = classReply(provider, all.getJSONObject(j));
                    if (withState) {
                        klass.put("paid", subscription.paid).put("expired", subscription.expired)
                                .put("start", subscription.start).put("end", subscription.end);
                    }
                    classes.put(klass);
                }
            }
            if (classes.length() > 0) {
                reply.put(provider(provider).put("classes", classes));
            }
        }
        return reply;
    }
}
