/*
 * Part of the stand-in server (see StandInServer): the events calendar and the announcements of
 * data/calendar.json, listed to any user whose key it knows.
 */
package solrifen.e_campus.server;

import org.json.JSONArray;
import org.json.JSONObject;

import static solrifen.e_campus.server.StandInServer.ok;

public class Calendar {

    private final StandInServer mServer;
    private final JSONObject mData;
    private boolean mEmpty;

    Calendar(StandInServer server) throws Exception {
        mServer = server;
        mData = StandInServer.readData("calendar.json");
        server.route("GET", 2, "event", request -> list(request, "events"));
        server.route("GET", 2, "announcement", request -> list(request, "announcements"));
    }

    /** The test's own call: no request of the app empties the calendar, a school with nothing on does. */
    public synchronized void setEmpty(boolean empty) {
        mEmpty = empty;
    }

    private synchronized JSONObject list(StandInServer.Request request, String key) throws Exception {
        if (mServer.mAccounts.auth(request) == null) {
            return StandInServer.unknownKey();
        }
        final JSONArray items = mEmpty ? new JSONArray() : mData.getJSONArray(key);
        return ok(items.length() + " " + key).put(key, items);
    }
}
