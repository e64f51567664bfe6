/*
 * Resizes a view by interpolating its layout width and height in a straight line, from the size it
 * has at construction to a target size, over one second. On each frame the intermediate size is
 * written into the view's layout params, and a layout pass is requested so the new size takes
 * effect.
 */
package solrifen.e_campus.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the size of a view from its current size to the given width and height.
 *
 */


public class ResizeAnimation extends Animation {

    private float mToHeight;
    private float mToWidth;
    private View mView;
    private float mFromHeight;
    private float mFromWidth;

    public ResizeAnimation(View view, float toWidth, float toHeight ) {
        mView = view;
        // The start size is read here and not when the animation starts. A view that has not been
        // laid out yet reports 0, so it would grow from nothing.
        mFromHeight = view.getHeight();
        mFromWidth = view.getWidth();
        mToHeight = toHeight;
        mToWidth = toWidth;
        setDuration(1000);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        super.applyTransformation(interpolatedTime, t);
        // Linear blend. For example, from 100 to 300 at interpolatedTime 0.25 gives
        // (300-100)*0.25+100 = 150.
        float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;

        float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;

        ViewGroup.LayoutParams p = mView.getLayoutParams();

        // The cast truncates toward zero, so 150.9 becomes a height of 150 pixels.
        p.height = (int) height ;

        p.width = (int) width ;



        mView.requestLayout();
    }

}
