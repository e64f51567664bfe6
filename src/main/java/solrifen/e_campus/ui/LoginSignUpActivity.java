/*
 * Runs the app's entry screen: a user already marked as logged in is sent straight on to the
 * search screen, and anyone else gets a login form and a sign-up form that cross-fade into each
 * other in one activity. login() and signUp() check their fields in a fixed order, stop at the
 * first bad one, and then start the Login or SignUp task. Both tasks post a multipart form and
 * hand the JSON reply to decodeLoginJSON, which saves the profile through EcampusStateManager and
 * opens SearchActivity. GetGroups fills the group spinner while the screen loads. RequestPassword
 * drives the forgot-password bottom sheet, sharing mMessageTextView and the static mForgotPassword
 * flag with the sheet's listeners.
 */
package solrifen.e_campus.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.juanpabloprado.countrypicker.CountryPicker;
import com.juanpabloprado.countrypicker.CountryPickerListener;
import com.maksim88.passwordedittext.PasswordEditText;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.GroupAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.interfaces.UpdateUser;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.StudentGroups;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are assigned only in the logged-out branch of onCreate. When the saved state says
 * the user is logged in, onCreate starts the next screen and finishes before any view field is
 * set, so in that instance they all stay null.
 */
public class LoginSignUpActivity extends HideSoftKeyboard {
    //Country and city related code
    private TextView mCountry;
    /**
     * City is read as typed in signUp and sent without any check, so it may be an empty string.
     */
    private EditText mCity;
    //last_name and first_name text input layout
    private TextInputLayout mFirstNameTextInputLayout, mSecondNameTextInputLayout, mEmailTextInputLayout, mUserNameTextInputLayout, mPasswordTextInputLayout, mConfirmPasswordTextInputLayout;
    //Get first name
    private EditText mFirstNameET;
    //Get last name
    private EditText mSecondNameET;
    /**
     * Sign-up password. signUp trims it and then needs at least 6 characters.
     */
    private PasswordEditText mPasswordET;
    //Get email
    private EditText mEmail;
    /**
     * Shown while GetGroups loads the group list and hidden when that task ends, whether it
     * succeeded or failed.
     */
    private ProgressBar mProgressBar;
    //Get username
    private EditText mUserNameET;
    /**
     * Must match mPasswordET after both are trimmed. Its keyboard action also submits the sign-up
     * form.
     */
    private PasswordEditText mConfirmPassword;
    //Select Group from dropdown list
    private MaterialSpinner mMaterialSpinner;
    /**
     * Besides submitting the form, this button anchors the snackbar that asks the user to pick a
     * group.
     */
    private Button mSignUpOk;
    /**
     * Slides up from below in the entrance animation, at the same time as the logo drops in from
     * above.
     */
    private View mEditTextLayout;
    /**
     * The two forms are swapped by cross-fades. At rest only one of them is visible, and while an
     * animation runs both are. mLoginLayout also anchors the result snackbars for login, sign-up
     * and password requests.
     */
    private View mLoginLayout, mSignUpLayout;
    /**
     * Login username. It is trimmed before it is checked and before it is sent.
     */
    private EditText mUsernameLogin;
    /**
     * Login password. Its keyboard action submits the login just as the login button does.
     */
    private PasswordEditText mPasswordLogin;
    //Label to signup
    private TextView mSignUpTv;
    /**
     * Optional listener, set from outside through setmUpdateUser. After a successful login it gets
     * four calls in a fixed order. When it is null, nobody is notified.
     */
    private UpdateUser mUpdateUser;
    /**
     * Set from LoadingDialog.getInstance, in the Login constructor or in SignUp.onPreExecute. It
     * is dismissed in each task's onPostExecute and again in onDestroy if it was ever set.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Error holders for the two login fields. Each error is cleared by a text watcher as soon as
     * the user types in that field.
     */
    private TextInputLayout mUserNameLoginTextInputLayout, mPasswordLoginTextInputLayout;
    /**
     * Holds the most recent forgot-password sheet. Each tap on the label replaces it with a new
     * one, and RequestPassword dismisses whichever one is current when a request succeeds.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Message line of the newest forgot-password sheet. The email watcher writes into it on every
     * keystroke, and RequestPassword writes into it when a reply arrives.
     */
    private TextView mMessageTextView;
    /**
     * Static, so the value outlives any one activity instance and any one bottom sheet. It holds
     * the server's error flag from the last password request until the sheet closes. It starts as
     * true and goes back to true then, so closing a sheet that sent no request shows no snackbar.
     */
    private static boolean mForgotPassword = true;
    /**
     * Request code passed to startActivityForResult when the wireless settings screen is opened
     * from the no-network dialog.
     */
    private static int WIRELESSSETTINGS = 0;

    /**
     * Checks the username first and the password second, and marks only the first empty field: it
     * shakes, shows an error and takes focus. For example, a username of three spaces trims to
     * empty, so the password is not checked at all. The network check comes only after both fields
     * pass.
     */
    private void login() {
        // Load the animation like this
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Both values are trimmed, so leading and trailing spaces are never sent to the server.
        final String userName = mUsernameLogin.getText().toString().trim();
        final String password = mPasswordLogin.getText().toString().trim();

        if (userName.isEmpty()) {
            mUsernameLogin.startAnimation(anim);
            mUserNameLoginTextInputLayout.setError(getString(R.string.enter_username));
            mUsernameLogin.requestFocus();
        } else if (password.isEmpty()) {
            mPasswordLogin.startAnimation(anim);
            mPasswordLoginTextInputLayout.setError(getString(R.string.enter_password));
            mPasswordLogin.requestFocus();
        } else if (isNetworkAvailable()) {
            // A new task is built on every call because an AsyncTask instance can run only once.
            new Login(userName, password).execute();
        } else {
            // With no connected network, no request is made; the user instead gets a dialog that
            // can open the wireless settings.
            updateDisplayForError();
        }
    }

    /**
     * Checks run in this order: first name, last name, email, username, password, confirmation,
     * group, network. Only the first failure is shown, with a shake, an error message and focus.
     * Later fields are not looked at until that one is corrected.
     */
    private void signUp() {
        // Load the animation like this
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        String user_name = mUserNameET.getText().toString().trim();
        String first_name = mFirstNameET.getText().toString().trim();
        String last_name = mSecondNameET.getText().toString().trim();
        String password = mPasswordET.getText().toString().trim();
        String confirmPassword = mConfirmPassword.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        String city = mCity.getText().toString().trim();
        String country = mCountry.getText().toString().trim();

        // Until a country is picked, the country view shows the placeholder string. That
        // placeholder is turned into an empty value, so the country stays optional and the
        // placeholder text is never sent.
        if (country.contentEquals(getString(R.string.country))) {
            country = "";
        }

        if (first_name.isEmpty()) {
            mFirstNameET.startAnimation(anim);
            mFirstNameTextInputLayout.setError(getString(R.string.enter_first_name));
            mFirstNameET.requestFocus();
        } else if (last_name.isEmpty()) {
            mSecondNameET.startAnimation(anim);
            mSecondNameTextInputLayout.setError(getString(R.string.enter_second_name));
            mSecondNameET.requestFocus();
        } else if (email.isEmpty() || !Utilities.checkEmail(email)) {
            mEmail.startAnimation(anim);
            mEmailTextInputLayout.setError(getString(R.string.please_enter_valid_email));
            mEmail.requestFocus();
        } else if (user_name.isEmpty() || user_name.contains(" ")) {
            mUserNameET.startAnimation(anim);
            mUserNameTextInputLayout.setError(getString(R.string.empty_character));
            mUserNameET.requestFocus();
        } else if (password.isEmpty() || password.length() < 6) {
            mPasswordET.startAnimation(anim);
            mPasswordTextInputLayout.setError(getString(R.string.atleast_6));
            mPasswordET.requestFocus();
        } else if (confirmPassword.isEmpty() || !confirmPassword.contentEquals(password)) {
            mConfirmPassword.startAnimation(anim);
            mConfirmPasswordTextInputLayout.setError(getString(R.string.password_donot_match));
            mConfirmPassword.requestFocus();
        } else if (mMaterialSpinner.getSelectedItemPosition() == 0) {
            //No group selected yet
            final Snackbar snackbar = Snackbar.make(mSignUpOk, R.string.select_a_group, Snackbar.LENGTH_SHORT);
            ColoredSnakBar.alert(snackbar).show();
        } else if (isNetworkAvailable()) {
            //Input valid, start the sign up task
            if (confirmPassword.contentEquals(password)) {
                // The selected spinner item is cast to StudentGroups and its id is sent as the
                // group. City and country are passed as they are, and either may be empty.
                new SignUp(first_name.trim(), last_name.trim(), user_name.trim(), password.trim(), email.trim(), ((StudentGroups) mMaterialSpinner.getSelectedItem()).getmGroupId(), city, country).execute();
            } else {
                mConfirmPassword.startAnimation(anim);
                mConfirmPassword.setError(getString(R.string.password_donot_match));
            }
        } else {
            // Every field passed but no network is connected, so the settings dialog is shown
            // instead of a request.
            updateDisplayForError();
        }
    }

    /**
     * Chooses between two paths from the saved login state. A logged-in user is forwarded and this
     * activity finishes without loading a layout. Otherwise the forms are wired, the group list
     * starts loading, and the entrance animation runs.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EcampusStateManager mStateManager = new EcampusStateManager(this);
        final boolean loggedIn = mStateManager.getUserLoginState();
        // The saved city, username, phone number and full name are passed as extras. CLEAR_TASK
        // together with NEW_TASK empties the back stack, so Back on the search screen cannot
        // return here.
        if (loggedIn) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra(ApiConstants.CITY, mStateManager.getCity());
            intent.putExtra(ApiConstants.USERNAME, mStateManager.getUsername());
            intent.putExtra(ApiConstants.PHONE_NUMBER, mStateManager.getPhoneNumber());
            intent.putExtra(ApiConstants.FULL_NAME, mStateManager.getFullName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // Points and subscriptions stored for a previous user are deleted before the forms
            // appear.
            User.deleteUserPoints(this);
            User.deleteUserSubscriptions(this);
            setContentView(R.layout.activity_login_signup);

            mLoginLayout = findViewById(R.id.login_activity);
            mSignUpLayout = findViewById(R.id.signup_activity);
            // The screen opens on the login form; the sign-up form stays gone until the sign-up
            // label is tapped.
            mSignUpLayout.setVisibility(View.GONE);
            mProgressBar = (ProgressBar) findViewById(R.id.progress);
            mMaterialSpinner = (MaterialSpinner) findViewById(R.id.select_group);

            mFirstNameET = (EditText) findViewById(R.id.first_name);
            // Each sign-up field gets a watcher like this one. It turns off that field's error on
            // the first edit, so the message from the last failed submit disappears as soon as the
            // user starts correcting it.
            mFirstNameET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mFirstNameTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mSecondNameET = (EditText) findViewById(R.id.second_name);
            mSecondNameET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mSecondNameTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mPasswordET = (PasswordEditText) findViewById(R.id.password);
            mPasswordET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mPasswordTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mEmail = (EditText) findViewById(R.id.email);
            mEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mEmailTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mUserNameET = (EditText) findViewById(R.id.username);
            mUserNameET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mUserNameTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mConfirmPassword = (PasswordEditText) findViewById(R.id.confirm_password);
            mConfirmPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mConfirmPasswordTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // One typeface from Utilities is built here and reused for every form field and button
            // below.
            final Typeface typeface = Utilities.createTypeFace(this);
            mFirstNameET.setTypeface(typeface);
            mSecondNameET.setTypeface(typeface);
            mPasswordET.setTypeface(typeface);
            mEmail.setTypeface(typeface);
            mUserNameET.setTypeface(typeface);
            mConfirmPassword.setTypeface(typeface);
            mUserNameLoginTextInputLayout = (TextInputLayout) findViewById(R.id.username_layout);
            mPasswordLoginTextInputLayout = (TextInputLayout) findViewById(R.id.password_layout);
            //Country is picked from a dialog and is not validated
            mCountry = (TextView) findViewById(R.id.country);
            // Tapping the country label opens a picker dialog. Picking a country writes its name
            // into the label, which signUp later reads.
            mCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CountryPicker picker =
                            CountryPicker.getInstance("Select Country", new CountryPickerListener() {
                                @Override
                                public void onSelectCountry(String name, String code) {
                                    mCountry.setText(name);
                                    // The fragment is looked up by the same tag it is shown with,
                                    // "CountryPicker". If the two tags differ, the lookup returns
                                    // null.
                                    final DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                                            .findFragmentByTag("CountryPicker");
                                    dialogFragment.dismiss();
                                }
                            });
                    picker.show(getSupportFragmentManager(), "CountryPicker");
                }
            });
            //Edit text for city
            mCity = (EditText) findViewById(R.id.city);
            //Text input layouts
            mFirstNameTextInputLayout = (TextInputLayout) findViewById(R.id.fname_textinput);
            mSecondNameTextInputLayout = (TextInputLayout) findViewById(R.id.sname_textinput);
            mEmailTextInputLayout = (TextInputLayout) findViewById(R.id.email_textinput);
            mUserNameTextInputLayout = (TextInputLayout) findViewById(R.id.username_textinput);
            mPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.password_textinput);
            mConfirmPasswordTextInputLayout = (TextInputLayout) findViewById(R.id.confirm_password_textinput);
            // R.id.sign_up is the custom action id; IME_NULL covers Enter on a hardware keyboard.
            // Any other action returns false, so the system handles it as usual.
            mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Submit the sign up form from the keyboard action
                    boolean handled = false;
                    if (actionId == R.id.sign_up || actionId == EditorInfo.IME_NULL) {
                        signUp();
                        handled = true;
                    }
                    return handled;
                }
            });
            //Forgot password implementation with keyboard
            final View forgotPassword = findViewById(R.id.forgot_password_label);
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new sheet view is inflated on every tap, so each sheet starts with an
                    // empty address, a blank message and a fresh request button.
                    final View view = getLayoutInflater().inflate(R.layout.forgot_password, null);
                    final Button button = (Button) view.findViewById(R.id.request_button);
                    // The shared message field is pointed at this sheet's text view, so
                    // RequestPassword and the watcher below write into the sheet that is open now.
                    mMessageTextView = ((TextView) view.findViewById(R.id.message_tv));
                    // The request button stays disabled until the watcher sees an address that
                    // passes Utilities.checkEmail.
                    button.setEnabled(false);
                    final ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
                    final EditText emailAddress = (EditText) view.findViewById(R.id.email_address);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is hidden and the wheel shown while the request runs,
                            // which blocks a second send. RequestPassword reverses both when the
                            // reply comes in.
                            button.setVisibility(View.GONE);
                            progressWheel.setVisibility(View.VISIBLE);
                            // The address is read at the moment of the click and reaches the task
                            // as params[0].
                            new RequestPassword(progressWheel, button).execute(emailAddress.getText().toString());
                        }
                    });
                    // A tap on the address field moves focus to the request button and asks the
                    // input method to show itself implicitly for that button.
                    emailAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button.requestFocus();
                            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(button, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    emailAddress.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Validates on every change. The result sets both the message and
                            // whether the request button is enabled, using one ARGB colour for a
                            // valid address and another for an invalid one.
                            final boolean checkEmail = Utilities.checkEmail(s.toString());
                            if (checkEmail) {
                                mMessageTextView.setTextColor(0xFF4CAF50);
                                mMessageTextView.setText(R.string.good_to_go);
                            } else {
                                mMessageTextView.setTextColor(0xFFF44336);
                                mMessageTextView.setText(R.string.please_enter_valid_email);
                            }
                            // For empty input the message is blanked after it has been set above.
                            // The button still follows the checkEmail result.
                            if (s.toString().isEmpty()) {
                                mMessageTextView.setText("");
                            }
                            // The button's enabled state always matches the latest check.
                            button.setEnabled(checkEmail);
                        }
                    });
                    // A new dialog replaces the field on every tap; the dismiss listener below
                    // belongs to this dialog only.
                    mBottomSheetDialog = new BottomSheetDialog(LoginSignUpActivity.this);
                    mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The flag is read first and reset afterwards. Example: the server
                            // answers with error false, RequestPassword stores false and dismisses
                            // the sheet, and this listener shows the snackbar saying the password
                            // was emailed, then resets the flag to true. Closing the sheet by hand
                            // after an error answer, or before any request, shows nothing.
                            if (!mForgotPassword) {
                                Snackbar snackbar = Snackbar.make(mLoginLayout, R.string.password_emailed_to_you, Snackbar.LENGTH_LONG);
                                snackbar.setAction(R.string.okay, null);
                                ColoredSnakBar.info(snackbar).show();
                            }
                            mForgotPassword = true;
                        }
                    });
                    mBottomSheetDialog.contentView(view);
                    mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
                    mBottomSheetDialog.show();
                }
            });

            // The group list starts loading at once, so the spinner may still be empty if the user
            // reaches sign-up quickly.
            new GetGroups().execute();
            mEditTextLayout = findViewById(R.id.editTextLayout);
            final Button mLoginButton = (Button) findViewById(R.id.loginButton);
            mSignUpTv = (TextView) findViewById(R.id.signup_label);

            mLoginButton.setTypeface(typeface);
            mSignUpTv.setTypeface(typeface);

            // Moves from the login form to the sign-up form. At the start both forms are made
            // visible so both alphas can animate. At the end the login form is set to GONE so it
            // neither takes space nor gets touches.
            final AnimatorSet fadeInAnimator = new AnimatorSet();
            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSignUpLayout.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeInAnimator.setDuration(1000);
            // fadeIn and fadeOut carry no duration of their own; the set's 1000 ms and
            // interpolator apply to both.
            fadeInAnimator.playTogether(fadeIn(mSignUpLayout), fadeOut(mLoginLayout));

            // The set is built once and restarted on every tap of the sign-up label.
            mSignUpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeInAnimator.start();
                }
            });

            mLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });

            mPasswordLogin = (PasswordEditText) findViewById(R.id.passwordField);
            mPasswordLogin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mPasswordLoginTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // R.id.login is the custom action id; IME_NULL covers Enter on a hardware keyboard.
            // Both call login, just as the login button does.
            mPasswordLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Check to see if the editor action matches the action you want to perform
                    boolean handled = false;
                    if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                        login();
                        handled = true;
                    }
                    return handled;
                }
            });
            mUsernameLogin = (EditText) findViewById(R.id.usernameField);
            mUsernameLogin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mUserNameLoginTextInputLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mUsernameLogin.setTypeface(typeface);
            mPasswordLogin.setTypeface(typeface);
            mSignUpOk = (Button) findViewById(R.id.okay_button);
            final TextView mSignUpCancel = (TextView) findViewById(R.id.cancel_button);
            // The reverse of the sign-up animation: it fades the login form in and the sign-up
            // form out, then sets the sign-up form to GONE.
            final AnimatorSet fadeOutAnimator = new AnimatorSet();
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSignUpLayout.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSignUpLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeOutAnimator.setDuration(1000);
            fadeOutAnimator.playTogether(fadeIn(mLoginLayout), fadeOut(mSignUpLayout));
            // Cancel starts the same reverse fade that onBackPressed builds when the sign-up form
            // is showing.
            mSignUpCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutAnimator.start();
                }
            });
            mSignUpOk.setTypeface(typeface);
            mSignUpCancel.setTypeface(typeface);
            mSignUpOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signUp();
                }
            });

            // Entrance animation: the logo slides down from 1000 px above and the form up from
            // 1000 px below, both ending at 0 over 1000 ms. When it ends, animateStandUp reveals
            // the sign-up label.
            final View view = findViewById(R.id.logo);
            final AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", -1000, 0),
                    ObjectAnimator.ofFloat(mEditTextLayout, "translationY", 1000, 0)
            );
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both views are made visible at the moment the slide begins.
                    view.setVisibility(View.VISIBLE);
                    mEditTextLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateStandUp();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
            // Runs last in the logged-out branch, after every view and listener is in place.
            UserUtilities.setmLogin(this);
        }
    }

    /**
     * Uses YoYo's StandUp effect on the sign-up label, with a 500 ms delay and a 500 ms duration.
     * The label is made visible when the effect starts, so it shows about 1500 ms after the
     * entrance begins: 1000 ms of slide plus the 500 ms delay. YoYo works with the nineoldandroids
     * Animator types, hence the different listener class.
     */
    private void animateStandUp() {
        YoYo.with(Techniques.StandUp)
                .delay(500)
                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        mSignUpTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                    }
                })
                .duration(500)
                .playOn(mSignUpTv);
    }

    /**
     * Builds an alpha animation from 0 to 1 with no duration of its own; callers put it in a set
     * whose setDuration applies to every child.
     */
    private ObjectAnimator fadeIn(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
    }

    /**
     * The mirror of fadeIn: an alpha animation from 1 to 0, timed by the set that holds it.
     */
    private ObjectAnimator fadeOut(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
    }

    /**
     * While the sign-up form is visible, Back fades to the login form instead of leaving. A new
     * animator set is built on each press, with the same steps as the cancel button's set.
     * Otherwise the default Back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (mSignUpLayout.getVisibility() == View.VISIBLE) {
            AnimatorSet fadeOutAnimator = new AnimatorSet();
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mSignUpLayout.setVisibility(View.VISIBLE);
                    mLoginLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSignUpLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeOutAnimator.setDuration(1000);
            fadeOutAnimator.playTogether(fadeIn(mLoginLayout), fadeOut(mSignUpLayout));
            fadeOutAnimator.start();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setting null turns off the notifications sent after a successful login.
     */
    public void setmUpdateUser(UpdateUser mUpdateUser) {
        this.mUpdateUser = mUpdateUser;
    }

    /**
     * Linear search of the current user's subscription ids that stops at the first match; an empty
     * list gives false. Example: ids [3, 7] with extraId 7 match on the second check. Each Integer
     * is unboxed in the loop, so a null element would throw a NullPointerException.
     */
    public boolean equalsExtra(final int extraId) {
        final User user = UserUtilities.getUser(this);
        final List<Integer> subscriptions = user.getmSubscriptionIds();
        boolean isSubscribed = false;
        for (final int subscriptionId : subscriptions) {
            if (subscriptionId == extraId) {
                isSubscribed = true;
                break;
            }
        }
        return isSubscribed;
    }

    /**
     * The loading dialog is dismissed so it does not outlive the activity's window. It is null if
     * no Login or SignUp task was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Handles the response of both the login and the sign-up task, since both return the same
     * shape: an error flag and a message, plus a user object on success. A null object means the
     * request itself failed and only gets the connection snackbar. Any missing key or unparsable
     * number on the success path is caught, and the user stays on this screen with the same
     * snackbar.
     */
    private void decodeLoginJSON(final JSONObject mJsonObject) {
        //Null when the request failed
        if (mJsonObject != null) {
            try {
                // The message is read before the error flag, so a reply without a message key
                // lands in the catch block even when it reports an error.
                final String message = mJsonObject.getString(ApiConstants.MESSAGE);
                boolean error = mJsonObject.getBoolean(ApiConstants.ERROR);
                //Unsuccessful login
                if (error) {
                    // For a failed login or sign-up, the server's own message is shown as it is.
                    final Snackbar snackbar = Snackbar.make(mLoginLayout, message, Snackbar.LENGTH_LONG);
                    ColoredSnakBar.alert(snackbar).show();
                } else {
                    //Success! you can login!.
                    JSONObject userObject = mJsonObject.getJSONObject(ApiConstants.USER);
                    // The group subscription is built here but only passed on to mUpdateUser; it
                    // is not saved in the state manager.
                    final JSONObject subscriptionObject = userObject.getJSONObject("subscription");
                    final boolean paid = subscriptionObject.getBoolean("paid");
                    final boolean expired = subscriptionObject.getBoolean("expired");
                    final String startDate = subscriptionObject.getString("start");
                    final String endDate = subscriptionObject.getString("end");
                    final GroupSubscription groupSubscription = new GroupSubscription(paid, expired, startDate, endDate);
                    final JSONArray classSubscriptions = userObject.getJSONArray("class_subscriptions");
                    String[] ids = new String[classSubscriptions.length()];

                    final User user = UserUtilities.getUser(this);
                    final List<User.Subscription> subscriptions = user.getmSubscriptions();
                    // The shared user's subscription list is cleared before it is refilled, so
                    // logging in again does not add to the previous user's entries.
                    subscriptions.clear();
                    // Each entry becomes a ContentProvider, and each class inside it points back
                    // to that provider through setmContentProvider. The finished provider is
                    // wrapped in a User.Subscription.
                    for (int i = 0; i < classSubscriptions.length(); i++) {
                        final JSONObject subscriptionObj = classSubscriptions.getJSONObject(i);

                        final int contentProviderId = subscriptionObj.getInt("content_provider_id");
                        final String contentProviderName = subscriptionObj.getString("name");
                        final String contentProviderDescription = subscriptionObj.getString("description");
                        final String contentProviderAddress = subscriptionObj.getString("address");
                        final String contentProviderContact = subscriptionObj.getString("contact");
                        final String contentProviderBank = subscriptionObj.getString("bank_details");
                        final String contentProviderLogoUrl = subscriptionObj.getString("logo_url");
                        final String contentProviderLinkName = subscriptionObj.getString("link_name");

                        final ContentProvider contentProvider = new ContentProvider(contentProviderName, contentProviderDescription, contentProviderId,
                                contentProviderAddress, contentProviderContact, contentProviderBank, contentProviderLinkName, contentProviderLogoUrl);
                        final JSONArray classSubscription = subscriptionObj.getJSONArray("classes");
                        final List<ContentProvider.ClassSubscriptions> classSubscriptionsList = new ArrayList<>();
                        for (int j = 0; j < classSubscription.length(); j++) {
                            final JSONObject classObj = classSubscription.getJSONObject(j);
                            final String name = classObj.getString("name");
                            final int classId = classObj.getInt("class_id");
                            final String classDescription = classObj.getString("description");
                            final String logoUrl = classObj.getString("logo_url");
                            // The yearly and monthly amounts arrive as strings and are parsed
                            // here: "12.50" becomes 12.5. A non-numeric value throws
                            // NumberFormatException, which the catch below turns into the
                            // connection snackbar.
                            final double subscriptionYear = Double.parseDouble(classObj.getString("subscription_amount_year"));
                            final double subscriptionMonth = Double.parseDouble(classObj.getString("subscription_amount_month"));
                            final String currency = classObj.getString("subscription_currency");
                            final ContentProvider.ClassSubscriptions class_ = new ContentProvider.ClassSubscriptions(classId, name, classDescription, subscriptionYear, subscriptionMonth,
                                    currency, logoUrl);
                            class_.setmContentProvider(contentProvider);
                            classSubscriptionsList.add(class_);
                        }

                        contentProvider.setmClassSubscriptions(classSubscriptionsList);

                        final User.Subscription sub = new User.Subscription(contentProvider);
                        subscriptions.add(sub);
                    }

                    final String username = userObject.getString(ApiConstants.USERNAME);
                    final String phoneNumber = userObject.getString(ApiConstants.PHONE_NUMBER);
                    final String city = userObject.getString(ApiConstants.CITY);
                    final String f_name = userObject.getString(ApiConstants.LOGIN_FNAME);
                    final String lname = userObject.getString(ApiConstants.LOGIN_LNAME);
                    final String apiKey = userObject.getString(ApiConstants.API_KEY);
                    final JSONObject studentObject = userObject.getJSONObject(ApiConstants.STUDENT);
                    // These defaults remain only if no student object is present; getJSONObject
                    // throws for a missing key before this point.
                    int points = 0;
                    String group = "";
                    final User.Student student = user.getmStudent();
                    if (studentObject != null) {
                        points = studentObject.getInt(ApiConstants.POINTS);
                        group = studentObject.getString(ApiConstants.GROUP_ID);
                        // The group id arrives as a string and is parsed to an int: "4" becomes 4.
                        // The same parse runs again for saveGroup below.
                        student.setmGroupId(Integer.parseInt(group));
                        student.setmPoints(points);
                    }
                    assert studentObject != null;
                    final String studentId = studentObject.getString("student_id");
                    final String email = userObject.getString(ApiConstants.EMAIL);
                    final String country = userObject.getString(ApiConstants.COUNTRY);
                    final String userId = userObject.getString(ApiConstants.USER_ID);
                    final String imageUrl = userObject.getString(ApiConstants.IMAGE_URL);
                    // Every profile field is saved. saveUserLoginState(true) means the next
                    // onCreate takes the logged-in branch and skips these forms.
                    final EcampusStateManager manager = new EcampusStateManager(this);
                    manager.saveStudentId(studentId);
                    manager.saveExtras(ids);
                    manager.saveGroup(Integer.parseInt(group));
                    manager.savePoints(points);
                    manager.saveCity(city);
                    manager.savePhoneNumber(phoneNumber);
                    manager.saveUserName(username);
                    manager.saveUserLoginState(true);
                    manager.saveCountry(country);
                    manager.saveEmail(email);
                    manager.saveImageUrl(imageUrl);
                    manager.saveUserId(userId);
                    manager.saveApiKey(apiKey);
                    manager.saveFirstName(f_name);
                    manager.saveLastName(lname);
                    manager.getUser(true);


                    // The listener is notified in this order: a plain update, then the student,
                    // then the refilled subscriptions, then the group subscription.
                    if (mUpdateUser != null) {
                        mUpdateUser.updateUser();
                        mUpdateUser.updateUser(student);
                        mUpdateUser.updateUser(subscriptions);
                        mUpdateUser.updateUser(groupSubscription);
                    }

                    // CLEAR_TASK together with NEW_TASK removes this screen from the back stack.
                    // Unlike the logged-in path in onCreate, this intent carries only one extra,
                    // keyed by this class's simple name with an empty value.
                    final Intent intent = new Intent(this, SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(LoginSignUpActivity.class.getSimpleName(), "");
                    LoadingDialog.getInstance(this).dismiss();
                    startActivity(intent);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                final Snackbar snackbar = Snackbar.make(mLoginLayout, R.string.error_connection_our_servers, Snackbar.LENGTH_SHORT);
                ColoredSnakBar.alert(snackbar).show();
            }
        } else {
            final Snackbar snackbar = Snackbar.make(mLoginLayout, R.string.error_connection_our_servers, Snackbar.LENGTH_SHORT);
            ColoredSnakBar.alert(snackbar).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shown when login or sign-up finds no connected network. The positive button tries to open
     * the wireless settings screen; if no activity can handle that intent,
     * ActivityNotFoundException is caught and the dialog just closes.
     */
    @SuppressLint("PrivateResource")
    private void updateDisplayForError() {
        new MaterialDialog.Builder(this)
                .title(R.string.title)
                .content(R.string.message)
                .dividerColorRes(R.color.material_blue_grey_950)
                .typeface(Utilities.createTypeFace(this), Utilities.createTypeFace(this))
                .contentColor(getResources().getColor(R.color.material_blue_grey_800))
                .widgetColorRes(R.color.some_blue_dark)
                .positiveText(R.string.okay)
                .positiveColorRes(R.color.some_blue_dark)
                .alwaysCallSingleChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        try {
                            Intent intent = new Intent(android.provider.Settings
                                    .ACTION_WIRELESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, WIRELESSSETTINGS);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Holds the validated sign-up values from the moment it is constructed and posts them as a
     * multipart form. Any failure, whether network, non-JSON body or other, becomes a null result,
     * which decodeLoginJSON reports as a connection error.
     */
    private class SignUp extends AsyncTask<Void, Void, JSONObject> {
        private String mUserName, mPassword;
        private String email;
        private String firstName;
        private String lastName;
        private int groupId;
        private String mUrl = "";
        private String mCountry;
        private String mCity;

        public SignUp(String mFName, String mLName, String mUserName, String mPassword, String mEmail, int mGroudId, String city, String country) {
            this.mUserName = mUserName;
            this.mPassword = mPassword;
            this.email = mEmail;
            firstName = mFName;
            lastName = mLName;
            groupId = mGroudId;
            mCountry = country;
            mCity = city;
            // Sign-up posts to the v2 base URL with the path "user".
            mUrl = ApiConstants.MAIN_URL_V2 + "user";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception while showing the dialog is swallowed, so the request still goes ahead
            // without it.
            try {
                mLoadingDialog = LoadingDialog.getInstance(LoginSignUpActivity.this);
                mLoadingDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(mUrl);
                MultipartEntity entity = new MultipartEntity();
                entity.addPart(ApiConstants.SIGN_UP_FNAME, new StringBody(firstName));
                entity.addPart(ApiConstants.SIGN_UP_LNAME, new StringBody(lastName));
                entity.addPart(ApiConstants.EMAIL, new StringBody(email));
                // The int group id is turned into a string for the form part; for example 4
                // becomes "4".
                entity.addPart(ApiConstants.GROUPID, new StringBody(groupId + ""));
                entity.addPart(ApiConstants.USERNAME, new StringBody(mUserName));
                entity.addPart(ApiConstants.PASSWORD, new StringBody(mPassword));
                entity.addPart(ApiConstants.CITY, new StringBody(mCity));
                entity.addPart(ApiConstants.COUNTRY, new StringBody(mCountry));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                final String responseString = EntityUtils.toString(r_entity);

                // A reply body that is not JSON throws here, and the catch turns the result into
                // null.
                object = new JSONObject(responseString);
            } catch (Exception exception) {
                object = null;
                exception.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The dialog is dismissed before decoding, so it is gone whether the reply shows
            // success, an error or null.
            mLoadingDialog.dismiss();
            decodeLoginJSON(jsonObject);
        }
    }

    /**
     * Posts the trimmed username and password to the v2 sign-in URL. Unlike SignUp, it fetches the
     * loading dialog in its constructor, so the dialog field is set before the task runs.
     */
    private class Login extends AsyncTask<Void, Void, JSONObject> {
        private String mUserName, mPassword;
        private String mUrl = "";

        public Login(String mUserName, String mPassword) {
            this.mUserName = mUserName;
            this.mPassword = mPassword;
            mLoadingDialog = LoadingDialog.getInstance(LoginSignUpActivity.this);
            mUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.SIGN_IN_URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Show failures are swallowed here, just as in SignUp.
                mLoadingDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(mUrl);
                MultipartEntity entity = new MultipartEntity();
                entity.addPart(ApiConstants.USERNAME, new StringBody(mUserName));
                entity.addPart(ApiConstants.PASSWORD, new StringBody(mPassword));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                final String responseString = EntityUtils.toString(r_entity);

                // An unparsable body throws and becomes a null result, which leads to the
                // connection snackbar.
                object = new JSONObject(responseString);
            } catch (Exception exception) {
                object = null;
                exception.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject mJsonObject) {
            super.onPostExecute(mJsonObject);
            mLoadingDialog.dismiss();
            decodeLoginJSON(mJsonObject);
        }
    }

    /**
     * Posts one email address to the forgot-password path on the non-v2 base URL. It holds the
     * sheet's button and wheel only through weak references and restores them when the reply
     * arrives. Its result sets mForgotPassword, which the sheet's dismiss listener reads.
     */
    private class RequestPassword extends AsyncTask<String, Void, JSONObject> {

        private WeakReference<ProgressWheel> mProgressWheelWeakReference;
        private WeakReference<Button> mButtonWeakReference;

        public RequestPassword(ProgressWheel progressWheel, Button requestButton) {
            this.mProgressWheelWeakReference = new WeakReference<>(progressWheel);
            mButtonWeakReference = new WeakReference<>(requestButton);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any earlier validation message before the request goes out.
            mMessageTextView.setText("");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                String url = ApiConstants.MAIN_URL + ApiConstants.PASSWORD_FORGOT;
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                MultipartEntity entity = new MultipartEntity();
                entity.addPart(ApiConstants.EMAIL, new StringBody(params[0]));
                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                final String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);

                object = new JSONObject(responseString);
            } catch (Exception ignored) {

            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A null object means the request or the parse failed. In that case the button comes
            // back and the sheet says the server could not be reached.
            if (jsonObject != null) {
                try {
                    mButtonWeakReference.get().setVisibility(View.VISIBLE);
                    mProgressWheelWeakReference.get().setVisibility(View.GONE);
                    boolean error = jsonObject.getBoolean(ApiConstants.ERROR);
                    Log.v("Error", String.valueOf(error));
                    // The server's error flag goes into the static field before any dismiss, so
                    // the dismiss listener sees it and shows the emailed snackbar only when the
                    // flag is false.
                    mForgotPassword = error;
                    String message = jsonObject.getString(ApiConstants.MESSAGE);
                    mMessageTextView.setText(message);
                    // The server message gets the same colour whatever the outcome; on success the
                    // sheet is dismissed right after, so the user sees the snackbar instead.
                    mMessageTextView.setTextColor(0xFFF44336);
                    if (!error) {
                        mBottomSheetDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mButtonWeakReference.get().setVisibility(View.VISIBLE);
                mProgressWheelWeakReference.get().setVisibility(View.GONE);
                mMessageTextView.setTextColor(0xFFF44336);
                mMessageTextView.setText(R.string.error_connection_our_servers);
            }
        }
    }

    /**
     * Loads the group list for the sign-up spinner with a GET request. Each element of the
     * "groups" array becomes a StudentGroups built from grp_id and display_name. Any failure
     * returns null, so a half-parsed list is never used.
     */
    private class GetGroups extends AsyncTask<Void, Void, ArrayList<StudentGroups>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<StudentGroups> doInBackground(Void... params) {
            ArrayList<StudentGroups> list;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(ApiConstants.MAIN_URL_V2 + "group");

                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity r_entity = response.getEntity();

                final String responseString = EntityUtils.toString(r_entity);

                final JSONObject object = new JSONObject(responseString);
                final JSONArray groups = object.getJSONArray("groups");
                final int length = groups.length();

                list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    final JSONObject group = groups.getJSONObject(i);
                    final int groupId = group.getInt("grp_id");
                    final String groupName = group.getString("display_name");

                    final StudentGroups studentGroups = new StudentGroups(groupId, groupName);
                    list.add(studentGroups);
                }
            } catch (Exception exception) {
                list = null;
                exception.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<StudentGroups> studentGroups) {
            super.onPostExecute(studentGroups);
            // On success the spinner gets a new GroupAdapter. On failure it keeps whatever adapter
            // it had and a snackbar reports the connection problem.
            if (studentGroups != null) {
                final GroupAdapter groupAdapter = new GroupAdapter(LoginSignUpActivity.this, studentGroups);
                mMaterialSpinner.setAdapter(groupAdapter);
            } else {
                final Snackbar snackbar = Snackbar.make(mMaterialSpinner, R.string.error_connection_our_servers, Snackbar.LENGTH_LONG);
                ColoredSnakBar.info(snackbar).show();
            }
            // The progress bar is hidden in both cases, after the result has been handled.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
