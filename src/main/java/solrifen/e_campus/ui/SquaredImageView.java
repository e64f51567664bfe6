/*
 * Lets ImageView measure itself normally, then replaces the measured height with the measured
 * width, so the view is always square.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height always equals its measured width.
 */
public class SquaredImageView extends ImageView {

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This must follow super.onMeasure, which fixes the width; a measure of 120 by 80 becomes
        // 120 by 120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
