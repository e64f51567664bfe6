/*
 * Callback for switching a view between enabled and disabled states.
 */
package solrifen.e_campus.interfaces;

public interface EnableView {
    void enableView(boolean enable);
}
