/*
 * Callback that hands a single practice string to its receiver.
 */
package solrifen.e_campus.interfaces;

public interface UpdatePractice {
    void updatePratice(String practiceString);
}
