/*
 * Callback that hands a list of Listen items to its receiver.
 */
package solrifen.e_campus.interfaces;

import solrifen.e_campus.models.Listen;

import java.util.List;

public interface UpdateListenT {
    void updateList(List<Listen> listenTopics);
}
