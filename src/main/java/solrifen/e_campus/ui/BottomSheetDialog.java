package solrifen.e_campus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog pinned to the bottom of the screen at full width, on a white background and without a
 * title bar. Its height is wrap_content until heightParam changes it. show() dims the screen
 * behind it; showWithNoTranslucent() does not.
 */
public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
        // Must come before the decor is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Installing the decor now means its floating-window defaults (wrap_content size, inset
        // background) are applied before the settings below, not over them at setContentView.
        window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public BottomSheetDialog contentView(View view) {
        setContentView(view);
        return this;
    }

    /**
     * Sets the sheet's height, for example MATCH_PARENT or WRAP_CONTENT. The width stays
     * MATCH_PARENT.
     */
    public BottomSheetDialog heightParam(int height) {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        return this;
    }

    /**
     * Shows the sheet without dimming the screen behind it.
     */
    public void showWithNoTranslucent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        show();
    }
}
