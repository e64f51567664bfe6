package solrifen.e_campus.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import solrifen.e_campus.utilities.Utilities;

/**
 * Base activity that hides the soft keyboard when the user touches anywhere outside the focused
 * EditText. The touch itself is still delivered as usual.
 */
public class HideSoftKeyboard extends AppCompatActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                // Both the raw touch point and the field's location are in screen coordinates.
                int[] location = new int[2];
                focused.getLocationOnScreen(location);
                float x = ev.getRawX();
                float y = ev.getRawY();
                boolean outside = x < location[0] || x > location[0] + focused.getWidth()
                        || y < location[1] || y > location[1] + focused.getHeight();
                if (outside) {
                    Utilities.hideKeyBoard(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
