package solrifen.e_campus.utilities;

/**
 * A cubic Bezier segment held as four points: start, two control points and end. Offsetting and
 * rotating move all four points, so the curve moves with them.
 */
public class Bezier {
    private final float[] mX = new float[4];
    private final float[] mY = new float[4];

    private Bezier() {
    }

    /**
     * A straight line as a cubic Bezier: the control points sit at one and two thirds of the way
     * from (x1, y1) to (x2, y2).
     */
    public static Bezier line(float x1, float y1, float x2, float y2) {
        Bezier bezier = new Bezier();
        float dx = x2 - x1;
        float dy = y2 - y1;
        for (int i = 0; i < 4; i++) {
            bezier.mX[i] = x1 + dx * i / 3f;
            bezier.mY[i] = y1 + dy * i / 3f;
        }
        // The end point is set exactly rather than from the 3/3 step.
        bezier.mX[3] = x2;
        bezier.mY[3] = y2;
        return bezier;
    }

    public void offset(float dx, float dy) {
        for (int i = 0; i < 4; i++) {
            mX[i] += dx;
            mY[i] += dy;
        }
    }

    /**
     * Rotates every point about (cx, cy). As with Canvas.rotate, positive degrees turn clockwise
     * on screen, where y grows downwards.
     */
    public void rotate(float cx, float cy, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        for (int i = 0; i < 4; i++) {
            float x = mX[i] - cx;
            float y = mY[i] - cy;
            mX[i] = cx + x * cos - y * sin;
            mY[i] = cy + x * sin + y * cos;
        }
    }
}
