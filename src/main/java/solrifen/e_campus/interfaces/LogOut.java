/*
 * Callback through which a receiver is asked to log out.
 */
package solrifen.e_campus.interfaces;

public interface LogOut {
    void logOut();
}
