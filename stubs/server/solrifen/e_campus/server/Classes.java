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
        public String start, end;
    }

    private final StandInServer mServer;
    final JSONArray mProviders;
    /** user id -> class id -> subscription. */
    public final Map<String, Map<Integer, Subscription>> mSubscriptions = new LinkedHashMap<>();

    Classes(StandInServer server) throws Exception {
        mServer = server;
        mProviders = StandInServer.readData("classes.json").getJSONArray("content_providers");
        server.route("GET", 2, "class/subscription", request -> {
            final Accounts.User user = server.mAccounts.auth(request);
            return user == null ? StandInServer.unknownKey() : ok("Subscriptions").put("subscriptions", subscriptionsOf(user, true));
        });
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
