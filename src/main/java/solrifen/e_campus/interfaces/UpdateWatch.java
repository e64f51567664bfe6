/*
 * Callback that hands a JSON array of watch entries to its receiver.
 */
package solrifen.e_campus.interfaces;

import org.json.JSONArray;

public interface UpdateWatch {
    void updateWatch(JSONArray watchList);
}
