package solrifen.e_campus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import solrifen.e_campus.R;

/**
 * An indeterminate spinner: an arc that turns once a second for as long as the view is drawn.
 * Callers only show and hide it with setVisibility.
 */
public class ProgressWheel extends View {
    /**
     * Size used for wrap_content, in dp.
     */
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int BAR_WIDTH_DP = 3;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * Degrees turned per millisecond, so one full turn a second.
     */
    private static final float DEGREES_PER_MS = 0.36f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private float mStartAngle;
    private long mLastDrawTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(BAR_WIDTH_DP * getResources().getDisplayMetrics().density);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (mLastDrawTime != 0) {
            mStartAngle = (mStartAngle + (now - mLastDrawTime) * DEGREES_PER_MS) % 360f;
        }
        mLastDrawTime = now;

        // The arc is a centred square inside the padding, inset by half the stroke so it is not
        // clipped.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height) - mPaint.getStrokeWidth();
        float left = getPaddingLeft() + (width - diameter) / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f;
        mArcBounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(mArcBounds, mStartAngle, SWEEP_ANGLE, false, mPaint);

        // onDraw only runs while the view is shown, so the loop stops when it is hidden and
        // starts again with the next draw after it is shown.
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
