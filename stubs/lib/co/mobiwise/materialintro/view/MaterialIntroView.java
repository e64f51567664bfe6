/*
 * Stand-in for the MaterialIntroView library (co.mobiwise.materialintro), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: a tip overlay. Builder.show() adds, after the set delay and only
 * once per usage id (remembered in SharedPreferences "material_intro"), a semi-transparent dark
 * FrameLayout over the activity's content with the info text placed below (or above) the
 * target. A tap removes it, records the id as shown, calls the listener and, if asked, clicks
 * the target. The focus shape (Focus) is not drawn.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFS_NAME = "material_intro";

    private final TextView mInfoView;
    private View mTarget;
    private String mUsageId;
    private MaterialIntroListener mListener;
    private boolean mPerformClick;

    public MaterialIntroView(Context context) {
        this(context, null);
    }

    public MaterialIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xB3000000);
        mInfoView = new TextView(context);
        mInfoView.setTextColor(Color.WHITE);
        mInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        mInfoView.setPadding(pad, pad, pad, pad);
        addView(mInfoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Every tap on the overlay dismisses it (the app always asks for dismissOnTouch).
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Puts the text just below the target, or above it when there is no room below. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int textHeight = mInfoView.getHeight();
        float y = Math.max(0, (getHeight() - textHeight) / 2f);
        if (mTarget != null && mTarget.getHeight() > 0 && getHeight() > 0) {
            int[] mine = new int[2];
            int[] target = new int[2];
            getLocationInWindow(mine);
            mTarget.getLocationInWindow(target);
            int targetTop = target[1] - mine[1];
            int targetBottom = targetTop + mTarget.getHeight();
            if (targetBottom + textHeight <= getHeight()) {
                y = Math.max(0, targetBottom);
            } else {
                y = Math.max(0, targetTop - textHeight);
            }
        }
        mInfoView.setTranslationY(y);
    }

    private void dismiss() {
        if (!(getParent() instanceof ViewGroup)) {
            return; // already dismissed
        }
        ((ViewGroup) getParent()).removeView(this);
        markShown(getContext(), mUsageId);
        if (mListener != null) {
            mListener.onUserClicked(mUsageId);
        }
        if (mPerformClick && mTarget != null) {
            mTarget.performClick();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A tip without a usage id is never remembered, so it shows every time. */
    private static boolean wasShown(Context context, String usageId) {
        return usageId != null && prefs(context).getBoolean(usageId, false);
    }

    private static void markShown(Context context, String usageId) {
        if (usageId != null) {
            prefs(context).edit().putBoolean(usageId, true).apply();
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private FocusGravity mFocusGravity = FocusGravity.CENTER;
        private Focus mFocus = Focus.ALL;
        private int mDelayMillis;
        private boolean mFade;
        private boolean mPerformClick;
        private boolean mDismissOnTouch;
        private String mInfoText = "";
        private View mTarget;
        private String mUsageId;
        private MaterialIntroListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            mFocusGravity = focusGravity;
            return this;
        }

        /** Accepted for the callers; the stand-in draws no focus shape. */
        public Builder setFocusType(Focus focus) {
            mFocus = focus;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            mDelayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean fade) {
            mFade = fade;
            return this;
        }

        public Builder performClick(boolean performClick) {
            mPerformClick = performClick;
            return this;
        }

        /** Accepted for the callers; in the stand-in any tap dismisses the tip. */
        public Builder dismissOnTouch(boolean dismissOnTouch) {
            mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setInfoText(String infoText) {
            mInfoText = infoText == null ? "" : infoText;
            return this;
        }

        public Builder setTarget(View target) {
            mTarget = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            mUsageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            mListener = listener;
            return this;
        }

        /** Shows the tip after the delay, unless its usage id has been shown before. */
        public void show() {
            if (mActivity == null || wasShown(mActivity, mUsageId)) {
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    attach();
                }
            }, Math.max(0, mDelayMillis));
        }

        private void attach() {
            if (mActivity.isFinishing() || wasShown(mActivity, mUsageId)) {
                return;
            }
            View content = mActivity.findViewById(android.R.id.content);
            ViewGroup container = content instanceof ViewGroup
                    ? (ViewGroup) content : (ViewGroup) mActivity.getWindow().getDecorView();
            // The same tip may be asked for twice before it is tapped; show it once.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof MaterialIntroView && mUsageId != null
                        && mUsageId.equals(((MaterialIntroView) child).mUsageId)) {
                    return;
                }
            }
            MaterialIntroView view = new MaterialIntroView(mActivity);
            view.mTarget = mTarget;
            view.mUsageId = mUsageId;
            view.mListener = mListener;
            view.mPerformClick = mPerformClick;
            view.mInfoView.setText(mInfoText);
            int gravity;
            if (mFocusGravity == FocusGravity.LEFT) {
                gravity = Gravity.LEFT;
            } else if (mFocusGravity == FocusGravity.RIGHT) {
                gravity = Gravity.RIGHT;
            } else {
                gravity = Gravity.CENTER_HORIZONTAL;
            }
            view.mInfoView.setGravity(gravity);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mFade) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(400);
            }
        }
    }
}
