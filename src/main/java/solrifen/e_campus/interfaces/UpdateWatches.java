/*
 * Callback that hands a list of Watch objects to its receiver.
 */
package solrifen.e_campus.interfaces;

import solrifen.e_campus.models.Watch;

import java.util.List;

public interface UpdateWatches {
    void updateWatch(List<Watch> watches);
}
