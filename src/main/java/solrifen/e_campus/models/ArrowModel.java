/*
 * Builds an arrow from three Bezier segments: a body on the x axis centred on the origin, and two
 * head strokes. Each head stroke is offset, rotated with HEAD_ANGLE of opposite sign, and then
 * moved out by half the length.
 */
package solrifen.e_campus.models;

import solrifen.e_campus.utilities.Bezier;

public class ArrowModel {

    static final int HEAD_ANGLE = 45;

    public final Bezier topHead;
    public final Bezier body;
    public final Bezier bottomHead;

    public ArrowModel(float length, float headLength, float width) {
        // the arrow is centred on the origin and points along the positive x axis

        topHead = Bezier.line(0, 0, -headLength, 0);
        topHead.offset(width/2, 0);
        topHead.rotate(0, 0, HEAD_ANGLE);
        topHead.offset(length/2, 0);

        body = Bezier.line(length/2, 0, -length/2, 0);

        bottomHead = Bezier.line(0, 0, -headLength, 0);
        bottomHead.offset(width/2, 0);
        bottomHead.rotate(0, 0, -HEAD_ANGLE);
        bottomHead.offset(length/2, 0);
    }
}
