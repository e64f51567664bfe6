/*
 * Stand-in for the MaterialIntroView library (co.mobiwise.materialintro), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: names where the info text of a tip is aligned horizontally.
 */
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    LEFT, CENTER, RIGHT
}
