/*
 * Shared helpers used across the app: email checks, picking a random color or circle background
 * for initials, building initials, hiding the keyboard, checking connectivity, and loading the app
 * font. Two overloads show a styled dialog about missing connectivity, whose OK button opens the
 * wireless settings for a result. Finally, an int array of ids can be turned into strings and
 * stored through EcampusStateManager, where UserUtilities.setUser later reads it as the extras.
 */
package solrifen.e_campus.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

import solrifen.e_campus.R;
import solrifen.e_campus.preferences.EcampusStateManager;

import java.util.Random;

/**
 * Some Helper Methods to assist in performing various task in the application
 */
public final class Utilities {

    /**
     * Color ints for initials. getColor picks from the entries with equal chance, so a value
     * listed twice comes up twice as often.
     */
    private static final int[] sColors = new int[]
            {
                    -769226, -1245046, -11751600, -14576141, -16121, -16515072, -5494262,
                    -7921400, -14977932, -14244261, 436207616, -16157375, -16364502, -16500449, -15881378, -11545130,
                    -13912394, -14711676, -14977932, -15510701, -14244261, 1719716804, 1711314568, -13154481,
                    -14273992, -14604501, -8336444, -16738680, -8411009, Integer.MIN_VALUE
            };
    /**
     * Request code used by the one-argument updateDisplayForError. It is public and not final, so
     * any change made elsewhere alters the code that onActivityResult receives.
     */
    public static int WIRELESSSETTINGS = 0;

    /**
     * Matches the whole string against Android's email pattern. A null email makes matcher throw.
     */
    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Generate a random color for the initial letters
     *
     * @return The random Color
     */
    public static int getColor() {
        // A new Random on each call. nextInt(length) gives an index from 0 to length-1, so every
        // entry can come up.
        Random mRandom = new Random();

        int index = mRandom.nextInt(sColors.length);

        return sColors[index];
    }

    public static void hideKeyBoard(Activity mActivity) {
        InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the keyboard is left as it is.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            mInputMethodManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    /**
     * Get a random drawable from the set of circular backgrounds
     *
     * @return The id of the specified drawable
     */
    public static int getBackground() {
        int value;
        Random random = new Random();
        // nextInt(14) gives 0 to 13, one value for each case, so the default branch below is never
        // reached.
        int num = random.nextInt(14);
        switch (num) {
            case 0:
                value = R.drawable.circular_textview;
                break;
            case 1:
                value = R.drawable.circular_textview1;
                break;
            case 2:
                value = R.drawable.circular_textview2;
                break;
            case 3:
                value = R.drawable.circular_textview3;
                break;
            case 4:
                value = R.drawable.circular_textview4;
                break;
            case 5:
                value = R.drawable.circular_textview5;
                break;
            case 6:
                value = R.drawable.circular_textview6;
                break;
            case 7:
                value = R.drawable.circular_textview7;
                break;
            case 8:
                value = R.drawable.circular_textview8;
                break;
            case 9:
                value = R.drawable.circular_textview9;
                break;
            case 10:
                value = R.drawable.circular_textview10;
                break;
            case 11:
                value = R.drawable.circular_textview11;
                break;
            case 12:
                value = R.drawable.circular_textview12;
                break;
            case 13:
                value = R.drawable.circular_textview13;
                break;
            default:
                value = 0;
                break;
        }
        return value;
    }

    /**
     * Search for the various characters in a word and get the first letter of each
     *
     * @param mUsername - The username supplied
     * @return te first letter for the word
     */
    public static String getInitials(String mUsername) {
        // Takes the first character, then the character after each space, and upper-cases the
        // result. For example, " ama kofi " trims to "ama kofi": index 0 gives 'a', the space at
        // index 3 gives 'k', and the result is "AK". The extra i++ skips the letter just taken.
        StringBuilder stringBuilder = new StringBuilder();
        char someLetter;
        String username = mUsername.trim();
        for (int i = 0; i < username.length(); i += 1) {
            if (i == 0) {
                someLetter = username.charAt(0);
                stringBuilder.append(someLetter);
            } else {
                if (username.charAt(i) == ' ') {
                    someLetter = username.charAt(i + 1);
                    stringBuilder.append(someLetter);
                    i++;
                }
            }
        }
        return stringBuilder.toString().toUpperCase();
    }

    public static int[] getsColors() {
        // Returns the array itself, so writing into it changes what getColor returns later.
        return sColors;
    }

    /**
     * Convenient function to check for network connectivity. This is very rudimentary in implementation and needs to
     * be much better eg Synchronize
     *
     * @param context - The application context
     * @return - True if there is some form of network connectivity less false for other otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null service or a null network list both give false. Otherwise the result is true as
        // soon as any network reports CONNECTED.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo:info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Convenience function to create a typeface and return it
     *
     * @param activity - The activity needed to instantiate this
     * @return - The typeface we created
     */
    public static Typeface createTypeFace(Context activity) {
        // Loads the font from the app's assets on each call; each dialog below loads it twice.
        return Typeface.createFromAsset(
                activity.getAssets(), "DINRegular.ttf");
    }

    /**
     * Shows the connectivity dialog. Pressing OK opens the wireless settings with request code
     * WIRELESSSETTINGS, so the result comes back to this activity's onActivityResult.
     */
    public static void updateDisplayForError(final Activity context) {

        new MaterialDialog.Builder(context)
                .title(R.string.title)
                .content(R.string.message)
                .dividerColorRes(R.color.ecampus_color)
                .typeface(createTypeFace(context), createTypeFace(context))
                .contentColor(context.getResources().getColor(R.color.white))
                .widgetColorRes(R.color.ecampus_color_dim)
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.okay)
                .positiveColorRes(R.color.ecampus_color_dim)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        try {
                            Intent onSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            onSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivityForResult(onSettingsIntent, WIRELESSSETTINGS);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                })
                .show();

    }

    /**
     * The same dialog, but the caller chooses the request code that onActivityResult will receive.
     */
    public static void updateDisplayForError(final Activity context, final int requestCode) {

        new MaterialDialog.Builder(context)
                .title(R.string.title)
                .content(R.string.message)
                .dividerColorRes(R.color.ecampus_color)
                .typeface(createTypeFace(context), createTypeFace(context))
                .contentColor(context.getResources().getColor(R.color.white))
                .widgetColorRes(R.color.ecampus_color_dim)
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.okay)
                .positiveColorRes(R.color.ecampus_color_dim)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        try {
                            Intent onSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            onSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivityForResult(onSettingsIntent, requestCode);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                })
                .show();

    }

    /**
     * Converts each id with Integer.toString, keeping order: {3, 17} gives {"3", "17"}, and an
     * empty array gives an empty array.
     */
    public static String[] convertToStrings(int[] ids){
        int i = 0;
        String[] ids_ = new String[ids.length];
        for(int id:ids){
            ids_[i++] = Integer.toString(id);
        }
        return ids_;
    }

    /**
     * Saves the ids as extras. UserUtilities.setUser applies them to a user only when it next
     * rebuilds one.
     */
    public static void updateExtras(Context context, String[] ids){
        EcampusStateManager mStateManager = new EcampusStateManager(context);
        mStateManager.saveExtras(ids);
    }
}
