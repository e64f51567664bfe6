/*
 * Stand-in for the PasswordEditText library (com.maksim88.passwordedittext), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: an EditText that starts as a hidden text password and shows a plain
 * round drawable (no resource) at its right edge; a touch on that drawable toggles between
 * showing and hiding the password.
 */
package com.maksim88.passwordedittext;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class PasswordEditText extends EditText {

    private static final int COLOR_HIDDEN = 0xFF9E9E9E;
    private static final int COLOR_SHOWN = 0xFF3F51B5;

    private ShapeDrawable mToggle;
    private boolean mShown;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setInputType with a password variation switches to monospace; keep the XML typeface.
        Typeface typeface = getTypeface();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTypeface(typeface);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        mToggle = new ShapeDrawable(new OvalShape());
        mToggle.setIntrinsicWidth(size);
        mToggle.setIntrinsicHeight(size);
        mToggle.setBounds(0, 0, size, size);
        mShown = false;
        apply();
    }

    /** Shows the toggle in the current state's colour and shows or hides the text. */
    private void apply() {
        mToggle.getPaint().setColor(mShown ? COLOR_SHOWN : COLOR_HIDDEN);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], mToggle, drawables[3]);
        int start = getSelectionStart();
        int end = getSelectionEnd();
        setTransformationMethod(mShown ? null : PasswordTransformationMethod.getInstance());
        int length = length();
        if (start >= 0 && end >= 0 && start <= length && end <= length) {
            setSelection(start, end);
        }
        invalidate();
    }

    private boolean isOnToggle(MotionEvent event) {
        if (mToggle == null || getCompoundDrawables()[2] != mToggle) {
            return false; // e.g. while setError shows its icon there
        }
        return event.getX() >= getWidth() - getPaddingRight() - mToggle.getBounds().width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOnToggle(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                mShown = !mShown;
                apply();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
