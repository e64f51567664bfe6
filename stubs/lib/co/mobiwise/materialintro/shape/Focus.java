/*
 * Stand-in for the MaterialIntroView library (co.mobiwise.materialintro), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: names the size of the highlighted focus around a tip's target;
 * the stand-in accepts it but draws no focus shape.
 */
package co.mobiwise.materialintro.shape;

public enum Focus {
    ALL, MINIMUM, NORMAL
}
