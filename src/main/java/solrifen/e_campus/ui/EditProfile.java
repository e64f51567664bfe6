/*
 * Shows the signed-in user's stored profile in editable fields and sends changes to the campus
 * server on background tasks. onCreate fills the fields from EcampusStateManager and starts
 * GetGroups to fill the group spinner. It then attaches text watchers that compare every field
 * with the stored values; these enable or disable the save button and raise isUserInfoUpdated. The
 * save button validates the fields, then starts UpdateGroup when the spinner holds another group
 * and UpdateProfile when a field changed, while the password dialog starts UpdatePassword.
 * Successful updates write the new values back to the state manager, and a group change also
 * reloads points through GetPoints; an API-key error code from any of the three update tasks leads
 * to logOut.
 */
package solrifen.e_campus.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.adapters.GroupAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.interfaces.UpdateUser;
import solrifen.e_campus.models.StudentGroups;
import solrifen.e_campus.models.User;
import solrifen.e_campus.models.UserPoints;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

import fr.ganfra.materialspinner.MaterialSpinner;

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
import org.json.JSONObject;

/**
 * Lets the user edit their details: name, username, email,
 * country, city, phone number, group and password.
 */

public class EditProfile extends HideSoftKeyboard implements LogOut {

    /**
     * Visible only while GetGroups is loading the group list; the update tasks use mProgressWheel
     * in the toolbar instead.
     */
    private ProgressBar mProgressBar;
    private MaterialSpinner mMaterialSpinner;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mUserName;
    private EditText mEmail;
    private EditText mCountry;
    private EditText mPhoneNumber;
    private EditText mCity;
    private Button mSaveButton;
    /**
     * Set by the spinner listener when a group other than the stored one is chosen, and cleared
     * only after UpdateGroup succeeds; the save button starts UpdateGroup only while it is true.
     */
    private boolean isUserGroupChanged = false;
    /**
     * Set to true by any text watcher that finds a field differing from its stored value, and
     * cleared only after UpdateProfile succeeds; the save button starts UpdateProfile only while
     * it is true.
     */
    private boolean isUserInfoUpdated = false;
    /**
     * Row id of the chosen spinner item as a string; UpdateGroup sends it as the group id and
     * parses it back to an int on success.
     */
    private String mSelectedGroupId;
    /**
     * Holds the stored profile values that the watchers compare against; UpdateProfile and
     * UpdateGroup write to it on success, so it stays the baseline for the next edit.
     */
    private EcampusStateManager mStateManager;
    /**
     * Toolbar spinner shown in onPreExecute of UpdateGroup, UpdatePassword and UpdateProfile, and
     * hidden in their onPostExecute.
     */
    private ProgressWheel mProgressWheel;
    /**
     * Receives the updated student after a group change and the reloaded points from GetPoints; it
     * is set from outside through setmUpdateUser, and GetPoints skips it when it is null.
     */
    private UpdateUser mUpdateUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any field is filled, since the fields, the watchers and GetGroups all
        // read from it.
        mStateManager = new EcampusStateManager(this);
        setContentView(R.layout.edit_profile);

        mMaterialSpinner = (MaterialSpinner) findViewById(R.id.select_group);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // Started before the remaining views are looked up. Its onPostExecute runs on the main
        // thread only after onCreate returns, so mSaveButton and the spinner are assigned by then.
        new GetGroups().execute();
        mFirstName = (EditText) findViewById(R.id.first_name);
        mLastName = (EditText) findViewById(R.id.second_name);
        mUserName = (EditText) findViewById(R.id.username_et);
        mEmail = (EditText) findViewById(R.id.email);
        mCountry = (EditText) findViewById(R.id.country_et);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        // Only the phone field gets this filter, which drops a typed separator symbol such as '-'
        // or ' ' (see mPhoneNumberFilter).
        mPhoneNumber.setFilters(new InputFilter[]{mPhoneNumberFilter});
        mCity = (EditText) findViewById(R.id.city);

        // One typeface is built here and reused for every field, the save button, the password
        // dialog fields and the toolbar title.
        final Typeface typeface = Utilities.createTypeFace(this);

        mFirstName.setTypeface(typeface);
        mLastName.setTypeface(typeface);
        mUserName.setTypeface(typeface);
        mEmail.setTypeface(typeface);
        mCountry.setTypeface(typeface);
        mPhoneNumber.setTypeface(typeface);
        mCity.setTypeface(typeface);

        TextView passwordView = (TextView) findViewById(R.id.password);
        mSaveButton = (Button) findViewById(R.id.edit_button);
        // Starts disabled. Only a text watcher or the spinner listener enables it, once something
        // differs from the stored profile.
        mSaveButton.setEnabled(false);
        mSaveButton.setTypeface(typeface);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the fields are not checked at all, and the error display is
                // shown instead.
                if (Utilities.isNetworkAvailable(EditProfile.this)) {
                    // Checks run in a fixed order and stop at the first failure, which gets a
                    // snackbar and focus: first name, last name, email, username, then phone
                    // length.
                    if (mFirstName.getText().toString().trim().isEmpty()) {
                        Snackbar snackbar =
                                Snackbar.make(mSaveButton, R.string.enter_first_name,
                                        Snackbar.LENGTH_LONG);
                        ColoredSnakBar.info(snackbar).show();
                        mFirstName.requestFocus();
                    } else if (mLastName.getText().toString().trim().isEmpty()) {
                        Snackbar snackbar =
                                Snackbar.make(mSaveButton, R.string.enter_second_name,
                                        Snackbar.LENGTH_LONG);
                        ColoredSnakBar.info(snackbar).show();
                        mLastName.requestFocus();
                    } else if (mEmail.getText().toString().trim().isEmpty() ||
                            !Utilities.checkEmail(mEmail.getText().toString().trim())) {
                        Snackbar snackbar =
                                Snackbar.make(mSaveButton, R.string.please_enter_valid_email,
                                        Snackbar.LENGTH_LONG);
                        ColoredSnakBar.info(snackbar).show();
                        mEmail.requestFocus();
                    } else if (mUserName.getText().toString().contains(" ") || mUserName.getText().toString().trim().isEmpty()) {
                        Snackbar snackbar =
                                Snackbar.make(mSaveButton, R.string.empty_character,
                                        Snackbar.LENGTH_LONG);
                        ColoredSnakBar.info(snackbar).show();
                        mUserName.requestFocus();
                    } else if (mPhoneNumber.getText().toString().length()
                            >= 10 && mPhoneNumber.getText().toString().length() <= 14) {
                        // The group and info updates are independent tasks, and one click may
                        // start both. With both flags false a valid click starts nothing.
                        if (isUserGroupChanged) {
                            new UpdateGroup().execute(mSelectedGroupId);
                        }
                        if (isUserInfoUpdated) {
                            new UpdateProfile().execute();
                        }
                    } else {
                        Snackbar snackbar =
                                Snackbar.make(mSaveButton, R.string.valid_phone_number,
                                        Snackbar.LENGTH_LONG);
                        ColoredSnakBar.info(snackbar).show();
                        mPhoneNumber.requestFocus();
                    }
                } else Utilities.updateDisplayForError(EditProfile.this);
            }
        });

        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password form is inflated fresh on every click, so each dialog opens with
                // empty fields.
                View v = getLayoutInflater().inflate(R.layout.update_password, null);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(EditProfile.this)
                        .title(R.string.change_password)
                        .customView(v, false)
                        .negativeColor(getResources().getColor(R.color.primary_dark_material_dark))
                        .theme(Theme.LIGHT)
                        .dividerColorRes(R.color.some_blue_dark)
                        .typeface(Utilities.createTypeFace(EditProfile.this), Utilities.createTypeFace(EditProfile.this))
                        .contentColor(EditProfile.this.getResources().getColor(R.color.material_blue_grey_800))
                        .widgetColorRes(R.color.some_blue_dark)
                        .alwaysCallSingleChoiceCallback()
                        .positiveText(R.string.okay)
                        .negativeText(R.string.cancel)
                        .positiveColorRes(R.color.some_blue_dark)
                        .callback(new MaterialDialog.ButtonCallback() {
                            // The builder's positive callback keeps the default behaviour; the
                            // real check is installed on the button in onShow below.
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }
                        });

                // The dialog is built here but shown only after the show listener is attached,
                // because the action button can be rewired only once the dialog is showing.
                final MaterialDialog dialog = builder.build();
                final EditText oldPassword = (EditText) v.findViewById(R.id.old_password);
                final EditText newPassword = (EditText) v.findViewById(R.id.new_password);
                final EditText confirmPassword = (EditText) v.findViewById(R.id.confirm_password);

                oldPassword.setTypeface(typeface);
                newPassword.setTypeface(typeface);
                confirmPassword.setTypeface(typeface);
                try {
                    // The listener is set before dialog.show(), so it runs on the first show.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface shownDialog) {
                            // Replace the positive button's click handling so the dialog only closes on valid input
                            View b = dialog.getActionButton(DialogAction.POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passwords are read untrimmed, so spaces count as characters.
                                    String oldpassword = oldPassword.getText().toString();
                                    String newpassword = newPassword.getText().toString();
                                    String confirmpassword = confirmPassword.getText().toString();
                                    // All three fields are checked rather than stopping at the
                                    // first bad one, so every failing field shakes at once.
                                    boolean goodtoGo = true;
                                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.shake);

                                    if (oldpassword.isEmpty()) {
                                        oldPassword.startAnimation(anim);
                                        goodtoGo = false;
                                    }
                                    // A new password under 6 characters, for example "abc12",
                                    // shakes and shows the error text; the old and confirm fields
                                    // only have to be non-empty.
                                    if (newpassword.isEmpty() || newPassword.length() < 6) {
                                        newPassword.startAnimation(anim);
                                        newPassword.setError(getString(R.string.atleast_6));
                                        goodtoGo = false;
                                    }
                                    if (confirmpassword.isEmpty()) {
                                        confirmPassword.startAnimation(anim);
                                        goodtoGo = false;
                                    }

                                    if (goodtoGo) {
                                        // A mismatch keeps the dialog open and shows an alert. A
                                        // match closes the dialog; the task starts only with a
                                        // network, and without one the error display is shown and
                                        // the dialog still closes.
                                        if (!newpassword.equals(confirmpassword)) {
                                            Snackbar snackbar =
                                                    Snackbar.make(mSaveButton,
                                                            R.string.password_donot_match, Snackbar.LENGTH_SHORT);
                                            ColoredSnakBar.alert(snackbar).show();
                                        } else {
                                            if (Utilities.isNetworkAvailable(EditProfile.this))
                                                new UpdatePassword().execute(oldpassword, newpassword);
                                            else Utilities.updateDisplayForError(EditProfile.this);
                                            dialog.dismiss();
                                        }
                                    }

                                }
                            });
                        }
                    });
                    dialog.show();
                } catch (Exception exception) {
                }
            }
        });

        // The fields are filled before the watchers are added below, so this initial fill neither
        // enables the save button nor sets isUserInfoUpdated.
        mFirstName.setText(mStateManager.getFirstName());
        mLastName.setText(mStateManager.getSecondName());
        mUserName.setText(mStateManager.getUsername());
        mEmail.setText(mStateManager.getEmail());
        mCountry.setText(mStateManager.getCountry());
        mPhoneNumber.setText(mStateManager.getPhoneNumber());
        mCity.setText(mStateManager.getCity());

        // Each of the seven watchers repeats the same test, led by its own field. If every field
        // equals its stored value, ignoring case, saving is disabled; any difference sets
        // isUserInfoUpdated and enables saving.
        mFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison ignores case, so changing "john" to "John" counts as no change
                // and keeps the button disabled.
                if (mStateManager.getFirstName().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getSecondName().equalsIgnoreCase(mLastName.getText().toString())
                        && mStateManager.getUsername().equalsIgnoreCase(mUserName.getText().toString())
                        && mStateManager.getEmail().equalsIgnoreCase(mEmail.getText().toString())
                        && mStateManager.getCountry().equalsIgnoreCase(mCountry.getText().toString())
                        && mStateManager.getPhoneNumber().equalsIgnoreCase(mPhoneNumber.getText().toString())
                        && mStateManager.getCity().equalsIgnoreCase(mCity.getText().toString())) {
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        // Same rule as the first-name watcher, with the last name taken from the edited text.
        mLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStateManager.getSecondName().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getFirstName().equalsIgnoreCase(mFirstName.getText().toString())
                        && mStateManager.getUsername().equalsIgnoreCase(mUserName.getText().toString())
                        && mStateManager.getEmail().equalsIgnoreCase(mEmail.getText().toString())
                        && mStateManager.getCountry().equalsIgnoreCase(mCountry.getText().toString())
                        && mStateManager.getPhoneNumber().equalsIgnoreCase(mPhoneNumber.getText().toString())
                        && mStateManager.getCity().equalsIgnoreCase(mCity.getText().toString())) {
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        // Same rule, led by the username.
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStateManager.getUsername().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getSecondName().equalsIgnoreCase(mLastName.getText().toString())
                        && mStateManager.getFirstName().equalsIgnoreCase(mFirstName.getText().toString())
                        && mStateManager.getEmail().equalsIgnoreCase(mEmail.getText().toString())
                        && mStateManager.getCountry().equalsIgnoreCase(mCountry.getText().toString())
                        && mStateManager.getPhoneNumber().equalsIgnoreCase(mPhoneNumber.getText().toString())
                        && mStateManager.getCity().equalsIgnoreCase(mCity.getText().toString())) {
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        // Same rule plus a length check. Because && binds tighter than ||, saving is disabled when
        // every field matches the stored values, or when the phone number is shorter than 10
        // characters whatever the other fields hold.
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStateManager.getPhoneNumber().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getSecondName().equalsIgnoreCase(mLastName.getText().toString())
                        && mStateManager.getUsername().equalsIgnoreCase(mUserName.getText().toString())
                        && mStateManager.getEmail().equalsIgnoreCase(mEmail.getText().toString())
                        && mStateManager.getCountry().equalsIgnoreCase(mCountry.getText().toString())
                        && mStateManager.getFirstName().equalsIgnoreCase(mFirstName.getText().toString())
                        && mStateManager.getCity().equalsIgnoreCase(mCity.getText().toString())
                        || mPhoneNumber.getText().toString().length() < 10) {
                    // For example, a 9-digit phone number keeps the button off even after the city
                    // has been changed.
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        // Same rule, led by the country.
        mCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStateManager.getCountry().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getSecondName().equalsIgnoreCase(mLastName.getText().toString())
                        && mStateManager.getUsername().equalsIgnoreCase(mUserName.getText().toString())
                        && mStateManager.getEmail().equalsIgnoreCase(mEmail.getText().toString())
                        && mStateManager.getFirstName().equalsIgnoreCase(mFirstName.getText().toString())
                        && mStateManager.getPhoneNumber().equalsIgnoreCase(mPhoneNumber.getText().toString())
                        && mStateManager.getCity().equalsIgnoreCase(mCity.getText().toString())) {
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        // Same rule, led by the city.
        mCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStateManager.getCity().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getSecondName().equalsIgnoreCase(mLastName.getText().toString())
                        && mStateManager.getUsername().equalsIgnoreCase(mUserName.getText().toString())
                        && mStateManager.getEmail().equalsIgnoreCase(mEmail.getText().toString())
                        && mStateManager.getCountry().equalsIgnoreCase(mCountry.getText().toString())
                        && mStateManager.getPhoneNumber().equalsIgnoreCase(mPhoneNumber.getText().toString())
                        && mStateManager.getFirstName().equalsIgnoreCase(mFirstName.getText().toString())) {
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        // Same rule, led by the email.
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mStateManager.getEmail().equalsIgnoreCase(s.toString()) &&
                        mStateManager.getSecondName().equalsIgnoreCase(mLastName.getText().toString())
                        && mStateManager.getUsername().equalsIgnoreCase(mUserName.getText().toString())
                        && mStateManager.getFirstName().equalsIgnoreCase(mFirstName.getText().toString())
                        && mStateManager.getCountry().equalsIgnoreCase(mCountry.getText().toString())
                        && mStateManager.getPhoneNumber().equalsIgnoreCase(mPhoneNumber.getText().toString())
                        && mStateManager.getCity().equalsIgnoreCase(mCity.getText().toString())) {
                    mSaveButton.setEnabled(false);
                } else {
                    isUserInfoUpdated = true;
                    mSaveButton.setEnabled(true);
                }
            }
        });

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        textView.setTypeface(typeface);
        textView.setText(getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        // The toolbar's progress wheel, which the update tasks show and hide.
        mProgressWheel = (ProgressWheel) toolbar.findViewById(R.id.progress_wheel);
        // Hands this activity to UserUtilities once the views and the toolbar are set up.
        UserUtilities.setmProfile(this);
    }

    // Rejects separators and symbols typed into the phone number field
    private InputFilter mPhoneNumberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning null keeps the typed text as it is; returning "" replaces the insertion
            // with nothing.
            boolean keepOriginal = true;
            for (int i = start; i < end; i++) {

                // Each test compares the whole inserted text with one listed symbol, so an
                // insertion is dropped when it is exactly one of them. Typing "-" gives a source
                // of "-" and is dropped; a digit such as "7" is kept.
                if (source.toString().contentEquals("*") ||
                        source.toString().contentEquals("#") ||
                        source.toString().contentEquals("(") ||
                        source.toString().contentEquals(")") ||
                        source.toString().contentEquals("/") ||
                        source.toString().contentEquals("(") ||
                        source.toString().contentEquals("N") ||
                        source.toString().contentEquals(",") ||
                        source.toString().contentEquals("*") ||
                        source.toString().contentEquals(";") ||
                        source.toString().contentEquals("#") ||
                        source.toString().contentEquals(" ") ||
                        source.toString().contentEquals("-") ||
                        source.toString().contentEquals(".")
                        ) {
                    keepOriginal = false;
                    break;
                }
            }
            if (keepOriginal) {
                return null;
            } else {
                return "";
            }
        }
    };

    /**
     * Called from outside this class; UpdateGroup and GetPoints use the listener it sets.
     */
    public void setmUpdateUser(UpdateUser mUpdateUser) {
        this.mUpdateUser = mUpdateUser;
    }

    @Override
    public void logOut() {
        // Local recent searches are wiped and the push registration removed before the login
        // screen opens.
        RecentSearchDb recents = new RecentSearchDb(this);
        recents.deleteRecents();
        GCMRegistrar.unregister(getApplicationContext());
        Intent intent = new Intent(this, LoginSignUpActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the task's existing activities, so back cannot
        // return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager stateManager = new EcampusStateManager(getApplicationContext());
        // The login state and image url are reset through a fresh manager built on the application
        // context before the login screen starts.
        stateManager.saveUserLoginState(false);
        stateManager.saveImageUrl("");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The back arrow set on the toolbar in onCreate arrives as android.R.id.home and acts like
        // the back key. Every item, handled or not, returns true.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Loads the group list once, when onCreate starts it, and fills the spinner, preselecting the
     * stored group.
     */
    private class GetGroups extends AsyncTask<Void, Void, ArrayList<StudentGroups>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<StudentGroups> doInBackground(Void... params) {
            // Any failure, network or JSON, is caught and returns null, which onPostExecute shows
            // as a server connection error.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(ApiConstants.MAIN_URL_V2 + "group");
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                JSONObject object = new JSONObject(responseString);
                // The response must hold a "groups" array whose entries each have an int "grp_id"
                // and a string "display_name"; a missing key throws and fails the whole load.
                JSONArray groups = object.getJSONArray("groups");
                ArrayList<StudentGroups> list = new ArrayList<>();
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    int groupId = group.getInt("grp_id");
                    String groupName = group.getString("display_name");
                    list.add(new StudentGroups(groupId, groupName));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<StudentGroups> mStudentGroups) {
            super.onPostExecute(mStudentGroups);
            if (mStudentGroups != null) {
                GroupAdapter groupAdapter = new GroupAdapter(EditProfile.this, mStudentGroups);
                mMaterialSpinner.setAdapter(groupAdapter);
                // The group id saved in the state manager decides which row is preselected.
                int studentGroupId = mStateManager.getGroupId();

                // The spinner's first row is its hint, so positions are offset by one
                for (StudentGroups studentGroup : mStudentGroups) {
                    // The first match wins. If the stored id is not in the list, no row is
                    // preselected.
                    if (studentGroup.getmGroupId() == studentGroupId) {
                        // For example, a stored group that is third in the list gives index 2 and
                        // spinner position 3.
                        int position = mStudentGroups.indexOf(studentGroup) + 1;
                        mMaterialSpinner.setSelection(position, true);
                        break;
                    }
                }

                // The listener is attached only after the preselection above.
                mMaterialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (Utilities.isNetworkAvailable(EditProfile.this)) {
                            // id is the row id the adapter reports for the chosen item. Choosing
                            // the stored group again clears the flag and disables the button, even
                            // when text fields still hold edits.
                            if ((int) id != mStateManager.getGroupId() && position != -1) {
                                isUserGroupChanged = true;
                                mSelectedGroupId = String.valueOf(id);
                                mSaveButton.setEnabled(true);
                            } else {
                                isUserGroupChanged = false;
                                mSaveButton.setEnabled(false);
                            }
                        } else Utilities.updateDisplayForError(EditProfile.this);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                Snackbar snackbar =
                        Snackbar.make(mSaveButton, R.string.error_connection_our_servers, Snackbar.LENGTH_LONG);
                ColoredSnakBar.info(snackbar).show();
            }
            // The loading bar hides whether the load succeeded or not.
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the chosen group to the server. On success it updates the cached student and the
     * stored group, and starts a points reload.
     */
    private class UpdateGroup extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 unless the server reports an error; onPostExecute compares it with the API-key
         * error code.
         */
        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.UPDATE_USERGROUP_URL;
            // Stays empty on any failure, which onPostExecute treats as an error; it becomes the
            // success text only when the server reports no error.
            String sResponse = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                // Both header values are trimmed here, unlike in the other tasks.
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID().trim());
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey().trim());
                Log.v("User ID-EditProfile", mStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                entity.addPart(ApiConstants.GROUPID, new StringBody(params[0]));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                // Read before the result is checked, so on a server error the same group is
                // written back.
                int previousGroup = mStateManager.getGroupId();
                Log.v("Respone", responseString);
                JSONObject object = new JSONObject(responseString);
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    sResponse = getString(R.string.group_success_update);
                    // On success the cached student gets the new group id, the stored group is
                    // updated, and the listener receives the student.
                    User.Student student = UserUtilities.getUser(EditProfile.this).getmStudent();
                    // params[0] is mSelectedGroupId, the spinner's row id as a string, so parsing
                    // gives back that id.
                    student.setmGroupId(Integer.parseInt(params[0]));
                    mStateManager.saveGroup(Integer.parseInt(params[0]));
                    mUpdateUser.updateUser(student);
                } else {
                    mStateManager.saveGroup(previousGroup);
                    mErrorCode = object.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressWheel.setVisibility(View.GONE);
            // An empty result means the request or parsing failed or the server returned an error.
            // Only the API-key error code logs out; anything else shows a generic error.
            if (result.isEmpty()) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                    logOut();
                } else {
                    Snackbar snackbar =
                            Snackbar.make(mSaveButton, R.string.unexpected_error, Snackbar.LENGTH_SHORT);
                    ColoredSnakBar.alert(snackbar).show();
                }

            } else {
                // Points depend on the group, so reload them, and the profile fetches them again
                // when it resumes
                User.deleteUserPoints(EditProfile.this);
                // Runs without a listener on its own result; the points reach the app only through
                // mUpdateUser.
                new GetPoints().execute();
                mStateManager.saveGetPoints(true);
                Snackbar snackbar = Snackbar.make(mSaveButton, result, Snackbar.LENGTH_SHORT);
                ColoredSnakBar.alert(snackbar).show();
                // Cleared only on success, so a failed group change stays pending for the next
                // save.
                isUserGroupChanged = false;
            }
        }
    }

    /**
     * Sends the old and new passwords. The result string is the server's message on error and a
     * local confirmation text on success.
     */
    private class UpdatePassword extends AsyncTask<String, Void, String> {

        /**
         * As in UpdateGroup, this is set from the server's error code only when the response
         * reports an error.
         */
        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.UPDATE_USER_PASSWORD_URL;
            String sResponse = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                // params holds the old password first and the new one second, in the order the
                // dialog passes them.
                entity.addPart(ApiConstants.OLD_PASSWORD, new StringBody(params[0]));
                entity.addPart(ApiConstants.NEW_PASSWORD, new StringBody(params[1]));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);

                JSONObject object = new JSONObject(responseString);
                // The server message is read first, so on error it becomes the result. If the
                // message key is missing, parsing throws and the result stays empty.
                sResponse = object.getString(ApiConstants.MESSAGE);
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    // On success the server message is replaced with the local confirmation text.
                    sResponse = getString(R.string.password_changed);
                } else mErrorCode = object.getInt(ApiConstants.ERROR_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressWheel.setVisibility(View.GONE);
            // An API-key error ends the session. Another error code, or a failure with no server
            // message, is shown as an alert; the change is confirmed. On failure the result is the
            // server's message.
            if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                logOut();
            } else if (mErrorCode != 0 || result.isEmpty()) {
                Snackbar snackbar = Snackbar.make(mSaveButton, result.isEmpty() ? getString(R.string.unexpected_error) : result, Snackbar.LENGTH_SHORT);
                ColoredSnakBar.alert(snackbar).show();
            } else {
                Snackbar snackbar = Snackbar.make(mSaveButton, result, Snackbar.LENGTH_SHORT);
                ColoredSnakBar.confirm(snackbar).show();
            }
        }
    }

    /**
     * Sends every profile field at once, whichever of them changed, and stores them locally on
     * success.
     */
    private class UpdateProfile extends AsyncTask<Void, Void, String> {

        /**
         * These fields are initialised when the task is constructed on the main thread in the save
         * click, so the request uses the text as it stood at that click, not as it is edited
         * later.
         */
        String fname = mFirstName.getText().toString();
        String lName = mLastName.getText().toString();
        String email = mEmail.getText().toString();
        String userName = mUserName.getText().toString();
        String phoneNumber = mPhoneNumber.getText().toString();
        String country = mCountry.getText().toString();
        String city = mCity.getText().toString();
        /**
         * Stays 0 unless the server returns an error code; onPostExecute uses it to choose between
         * logging out, an alert and a confirmation.
         */
        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.UPDATE_INFO_URL;
            String sResponse = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                // The user id goes both in a header and as a form part.
                entity.addPart("user_id", new StringBody(mStateManager.getUserID()));
                entity.addPart(ApiConstants.SIGN_UP_FNAME, new StringBody(fname));
                entity.addPart(ApiConstants.SIGN_UP_LNAME, new StringBody(lName));
                entity.addPart(ApiConstants.EMAIL, new StringBody(email));
                entity.addPart(ApiConstants.COUNTRY, new StringBody(country));
                entity.addPart(ApiConstants.PHONE_NUMBER, new StringBody(phoneNumber));
                entity.addPart(ApiConstants.USERNAME, new StringBody(userName));
                entity.addPart(ApiConstants.CITY, new StringBody(city));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);
                JSONObject obj = new JSONObject(responseString);
                // As in UpdatePassword, the server message becomes the result on both success and
                // error; here the success text is not replaced.
                sResponse = obj.getString(ApiConstants.MESSAGE);
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                // Stored values change only on success, so later edits are compared against the
                // newly saved text.
                if (!error) {
                    mStateManager.saveFirstName(fname);
                    mStateManager.saveLastName(lName);
                    mStateManager.saveEmail(email);
                    mStateManager.saveCountry(country);
                    mStateManager.savePhoneNumber(phoneNumber);
                    mStateManager.saveUserName(userName);
                    mStateManager.saveCity(city);
                } else {
                    mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressWheel.setVisibility(View.GONE);
            // An API-key error ends the session. Another error code, or a failure with no server
            // message, is shown as an alert; an update is confirmed and clears isUserInfoUpdated.
            if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                logOut();
            } else if (mErrorCode != 0 || result.isEmpty()) {
                Snackbar snackbar = Snackbar.make(mSaveButton, result.isEmpty() ? getString(R.string.unexpected_error) : result, Snackbar.LENGTH_SHORT);
                ColoredSnakBar.alert(snackbar).show();
            } else {
                Snackbar snackbar = Snackbar.make(mSaveButton, result, Snackbar.LENGTH_SHORT);
                ColoredSnakBar.confirm(snackbar).show();
                // After this, a further save sends the profile again only once a watcher sees a
                // new difference.
                isUserInfoUpdated = false;
            }
        }
    }

    /**
     * Reloads the user's points after a group change. It parses each class's point entries, totals
     * them per class, and hands the list to mUpdateUser.
     */
    private class GetPoints extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.v("Called", "Called");
                List<UserPoints> userPointsList = new ArrayList<>();
                String url = ApiConstants.MAIN_URL_V2 + "points";
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                // Sent with the same id and key headers as the update tasks.
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                Log.v("Response 2", responseString);

                JSONObject pointsResponse = new JSONObject(responseString);

                // The response must hold a "user_points" array; each entry needs "group", "class"
                // and a "points" array of objects with "name", "where" and an int "marks".
                JSONArray userPointsJSON = pointsResponse.getJSONArray("user_points");
                // Each new point object adds its marks to the total, so it restarts here.
                UserPoints.setmTotalPoints(0);
                for (int i = 0; i < userPointsJSON.length(); i++) {
                    JSONObject userPointJSON = userPointsJSON.getJSONObject(i);
                    String groupName = userPointJSON.getString("group");
                    String className = userPointJSON.getString("class");
                    // Starts at zero for each class. For example, point entries of 3 and 5 give a
                    // class total of 8.
                    int classMarks = 0;
                    UserPoints userPoints = new UserPoints(groupName, className);
                    List<UserPoints.PointObject> pointObjects = new ArrayList<>();
                    JSONArray groupPointsJSON = userPointJSON.getJSONArray("points");
                    for (int j = 0; j < groupPointsJSON.length(); j++) {
                        JSONObject jsonObject = groupPointsJSON.getJSONObject(j);
                        String name = jsonObject.getString("name");
                        String where = jsonObject.getString("where");
                        int marks = jsonObject.getInt("marks");
                        classMarks += marks;
                        UserPoints.PointObject pointObject = new UserPoints.PointObject(where, name, marks);
                        pointObjects.add(pointObject);
                    }
                    userPoints.setmPointObjects(pointObjects);
                    userPoints.setmTotalClassMark(classMarks);
                    userPointsList.add(userPoints);
                }

                // Without a listener the parsed list is dropped, though the total in UserPoints
                // was still rebuilt above.
                if (mUpdateUser != null) {
                    mUpdateUser.updateUserPoints(userPointsList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns null, and there is no onPostExecute, so the results reach the app
            // only through mUpdateUser.
            return null;
        }
    }

}
