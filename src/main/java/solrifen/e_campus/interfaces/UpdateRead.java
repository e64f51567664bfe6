/*
 * Callback that hands a single read string to its receiver.
 */
package solrifen.e_campus.interfaces;

public interface UpdateRead {
    void updateRead(String readString);
}
