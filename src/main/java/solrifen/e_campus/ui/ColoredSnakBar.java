/*
 * Static helpers that give a Snackbar's view a fixed ARGB background for each style (info,
 * warning, alert, confirm), or the caller's color for mainActivity. Each returns the same snackbar
 * so the call can chain into show(), as CalendarActivity does with info.
 */
package solrifen.e_campus.ui;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import solrifen.e_campus.R;

public class ColoredSnakBar {

    private static final int blue = 0xFF2195F3;
    private static final int orange = 0xFFFFC107;
    private static final int red = 0xFFF44336;
    private static final int green = 0xFF4CAF50;

    /**
     * Returns the snackbar's root view, or null when the snackbar is null.
     */
    private static View getSnackBarLayout(Snackbar snackbar) {
        if (snackbar != null) {
            return snackbar.getView();
        }
        return null;
    }

    /**
     * color is an ARGB value passed straight to setBackgroundColor, not a color resource id.
     */
    private static Snackbar colorSnackBar(Snackbar snackbar, int color) {
        // Every public method goes through here; it changes the given snackbar in place and
        // returns that same object.
        View snackBarView = getSnackBarLayout(snackbar);
        if (snackBarView != null) {
            snackBarView.setBackgroundColor(color);
        }
        // Allow up to three lines of text and show the action in white
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        snackbar.setActionTextColor(ContextCompat.getColor(snackBarView.getContext(), R.color.white));
        return snackbar;
    }

    public static Snackbar info(Snackbar snackbar) {
        return colorSnackBar(snackbar, 0xFF4FD5D6);
    }

    public static Snackbar warning(Snackbar snackbar) {
        return colorSnackBar(snackbar, orange);
    }

    public static Snackbar alert(Snackbar snackbar) {
        return colorSnackBar(snackbar, 0xFF1B7474);
    }

    public static Snackbar confirm(Snackbar snackbar) {
        return colorSnackBar(snackbar, green);
    }

    /**
     * Takes the background as an ARGB int, not a color resource id.
     */
    public static Snackbar mainActivity(Snackbar snackbar, int color) {
        return colorSnackBar(snackbar, color);
    }

}
