/*
 * Stand-in for the MaterialIntroView library (co.mobiwise.materialintro), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: the callback told when the user taps away a tip.
 */
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
