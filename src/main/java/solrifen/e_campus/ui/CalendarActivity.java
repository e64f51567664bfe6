/*
 * Shows either the event calendar or the announcements list, chosen by an int intent extra, by
 * fetching JSON from the API on a background AsyncTask and binding the parsed items to a
 * RecyclerView. onCreate wires the views and reads the mode into mType, then getResults checks
 * connectivity and starts GetEvents or GetAnnouncements. Their onPostExecute callbacks run on the
 * UI thread: they cache the raw JSON, call decodeJSON or decodeJSONForAnnouncement to build an
 * adapter, and switch between the list, the progress wheel and the empty-state text. An API-key
 * error from the server triggers logOut, which resets the stored session and restarts at the login
 * screen.
 */
package solrifen.e_campus.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.adapters.AnnouncementsAdapter;
import solrifen.e_campus.adapters.CalendarAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.models.Announcement;
import solrifen.e_campus.models.Event;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity implements LogOut {

    /**
     * Values of mType; they also serve as the request codes that onActivityResult treats as a
     * signal to reload.
     */
    private static final int CALENDAR = 0;
    private static final int ANNOUNCEMENT = 1;
    private EcampusStateManager mStateManager;
    private ProgressWheel mProgressWheel;
    private RecyclerView mCalendarListView;
    private CalendarAdapter mCalendarAdapter;
    private AnnouncementsAdapter mAnnouncementAdapter;
    private RecentSearchDb mRecentSearchDb;
    private TextView mNoEvents;
    private int mType;

    /**
     * Starts true so the first offline attempt goes to Utilities.updateDisplayForError; after
     * that, offline attempts show the inline connection message and a snackbar instead.
     */
    private boolean getResult = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecentSearchDb = new RecentSearchDb(this);
        setContentView(R.layout.calendar_listview);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // Hidden until getResults finds a network and starts a load.
        mProgressWheel.setVisibility(View.GONE);
        mStateManager = new EcampusStateManager(this);
        mNoEvents = (TextView) findViewById(R.id.no_event);
        Typeface typeface = Utilities.createTypeFace(this);
        mNoEvents.setTypeface(typeface);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);       //To set he navigate up icon
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.title);
        mTitle.setTypeface(typeface);
        setSupportActionBar(mToolbar);
        mCalendarListView = (RecyclerView) findViewById(R.id.calendar_listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mCalendarListView.setLayoutManager(mLayoutManager);
        // This second list gets its own layout manager but no adapter here; both decode methods
        // attach their adapters to mCalendarListView.
        RecyclerView mAnnouncementListView = (RecyclerView) findViewById(R.id.annoucement_listview);
        LinearLayoutManager mAnnouncementLayoutManager = new LinearLayoutManager(this);
        mAnnouncementListView.setLayoutManager(mAnnouncementLayoutManager);
        Intent mIntent = getIntent();
        // A missing extra falls back to CALENDAR. Any value other than 0 gets the announcement
        // title, but in getResults only 0 and 1 start a task.
        mType = mIntent.getIntExtra(CalendarActivity.class.getSimpleName(), CALENDAR);
        mTitle.setText(mType == CALENDAR ? R.string.calendar : R.string.announcement);
        getResults();
    }

    /**
     * Runs on the first load and on every reload. With a network it shows the progress wheel and
     * builds a fresh AsyncTask for the current mode, because an AsyncTask instance can execute
     * only once. Without a network it takes the getResult branch described on that field.
     */
    private void getResults() {
        if (Utilities.isNetworkAvailable(this)) {
            mProgressWheel.setVisibility(View.VISIBLE);
            switch (mType) {
                case CALENDAR:
                    new GetEvents().execute();
                    break;
                case ANNOUNCEMENT:
                    new GetAnnouncements().execute();
                    break;
            }
        } else {
            if (getResult) {
                Utilities.updateDisplayForError(this, mType);
                getResult = false;
            } else {
                mNoEvents.setText(R.string.connection_error);
                mNoEvents.setVisibility(View.VISIBLE);
                // LENGTH_INDEFINITE keeps the snackbar up until the user presses the action, whose
                // listener dismisses it; the local is final so the listener can reach it.
                final Snackbar snackbar = Snackbar.make(mNoEvents, R.string.check_connection,
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.okay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });
                // info sets the background color and returns the same snackbar, so show() can be
                // chained.
                ColoredSnakBar.info(snackbar).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning request code of 0 or 1 reloads the current mode.
        if (requestCode == CALENDAR || requestCode == ANNOUNCEMENT)
            getResults();
    }

    /**
     * Fetches the announcements JSON. doInBackground makes only the HTTP call, while onPreExecute
     * and onPostExecute run on the UI thread and change the views.
     */
    private class GetAnnouncements extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCalendarListView.setVisibility(View.GONE);
            mProgressWheel.setVisibility(View.VISIBLE);
            mNoEvents.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object = null;
            try {
                String url = ApiConstants.MAIN_URL_V2 + ApiConstants.ANNOUNCEMENT;
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                // The API key (trimmed here) and the user id from the state manager are sent as
                // request headers.
                httpGet.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey().trim());
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                // The body is read fully into a string before the connection manager is shut down.
                httpClient.getConnectionManager().shutdown();
                Log.v("Response", responseString);
                // Any failure, in the network or in parsing, is swallowed and leaves object null,
                // which onPostExecute treats as no result.
                object = new JSONObject(responseString);
            } catch (Exception e) {
                // Error in network or something
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Only the API-key error code leads to logOut; other error codes fall through
                    // to the empty-state display. A missing error flag throws and is swallowed by
                    // the catch below.
                    boolean error = result.getBoolean(ApiConstants.ERROR);
                    if (error) {
                        int errorCode = result.getInt(ApiConstants.ERROR_CODE);
                        if (errorCode == ApiConstants.APIKEY_ERROR) {
                            logOut();
                        }
                    } else {
                        // The raw JSON is stored before decoding, so it is saved even if decoding
                        // stops part way.
                        mStateManager.saveJSON(result.toString());
                        decodeJSONForAnnouncement(result);
                    }
                } catch (Exception e) {

                }
            }
            mProgressWheel.setVisibility(View.GONE);
            mNoEvents.setText("No Announcements");
            // The adapter field keeps the last successful load, so after a failed reload a
            // previous non-empty list is shown again; null means no load has succeeded yet. When
            // items exist, the empty-state text stays hidden because onPreExecute already set it
            // to GONE.
            if (mAnnouncementAdapter != null) {
                if (mAnnouncementAdapter.getItemCount() == 0) {
                    mCalendarListView.setVisibility(View.INVISIBLE);
                    mNoEvents.setVisibility(View.VISIBLE);
                } else {
                    mCalendarListView.setVisibility(View.VISIBLE);
                }
            } else {
                mNoEvents.setText("No Announcements");
                mNoEvents.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds Announcement objects in array order. A missing key or a wrong type in any element
     * ends the loop, and the elements parsed before it still become the new adapter. A missing
     * array yields an empty adapter, which onPostExecute reports as no announcements.
     */
    private void decodeJSONForAnnouncement(JSONObject obj) {
        List<Announcement> mAnnouncements = new ArrayList<>();
        try {
            JSONArray array = obj.getJSONArray(ApiConstants.ANNOUNCEMENTS);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String announcementName = object.getString(ApiConstants.ANNOUNCEMENT_NAME);
                String details = object.getString(ApiConstants.ANNOUNCEMENT_DETAILS);
                String date = object.getString(ApiConstants.ANNOUNCEMENT_DATE);
                int id = object.getInt(ApiConstants.ANNOUNCEMENT_ID);
                mAnnouncements.add(new Announcement(id, announcementName, details, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAnnouncementAdapter = new AnnouncementsAdapter(mAnnouncements);
        mCalendarListView.setAdapter(mAnnouncementAdapter);
    }

    /**
     * Follows the same flow as GetAnnouncements, for events; here the API key header is sent
     * without trimming.
     */
    private class GetEvents extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCalendarListView.setVisibility(View.GONE);
            mProgressWheel.setVisibility(View.VISIBLE);
            mNoEvents.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object = null;
            try {
                String url = ApiConstants.MAIN_URL_V2 + ApiConstants.EVENT;
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                httpClient.getConnectionManager().shutdown();
                object = new JSONObject(responseString);
            } catch (Exception e) {
                // Error in network or something
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    boolean error = result.getBoolean(ApiConstants.ERROR);
                    if (error) {
                        int errorCode = result.getInt(ApiConstants.ERROR_CODE);
                        if (errorCode == ApiConstants.APIKEY_ERROR) {
                            logOut();
                        }
                    } else {
                        mStateManager.saveJSON(result.toString());
                        decodeJSON(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mProgressWheel.setVisibility(View.GONE);
            mNoEvents.setText(R.string.no_calendar);
            if (mCalendarAdapter != null) {
                if (mCalendarAdapter.getItemCount() == 0) {
                    mCalendarListView.setVisibility(View.INVISIBLE);
                    mNoEvents.setVisibility(View.VISIBLE);
                } else {
                    mCalendarListView.setVisibility(View.VISIBLE);
                    // Unlike the announcement branch, this branch hides the empty-state text
                    // explicitly.
                    mNoEvents.setVisibility(View.INVISIBLE);
                }
            } else {
                mNoEvents.setText(R.string.no_calendar);
                mNoEvents.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns each event into display strings. The date is parsed as yyyy-MM-dd and split into a day
     * number and a month name, and the time is cut to its first five characters, so 14:30:00
     * becomes 14:30. A time shorter than five characters, an unparsable date or a missing key
     * throws and stops the loop, which keeps only the events before it.
     */
    private void decodeJSON(JSONObject obj) {
        List<Event> mCalendar = new ArrayList<>();
        try {
            JSONArray array = obj.getJSONArray(ApiConstants.EVENTS);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String eventName = object.getString(ApiConstants.EVENT_NAME);
                String details = object.getString(ApiConstants.EVENT_DETAILS);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = format.parse(object.getString(ApiConstants.DATE));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.MONTH is zero-based, so a parsed month of 03 gives 2 and getMonth
                // returns March. DAY_OF_MONTH has no leading zero, so a day of 05 becomes 5.
                String month = getMonth(cal.get(Calendar.MONTH));
                String day = cal.get(Calendar.DAY_OF_MONTH) + "";
                String time = object.getString(ApiConstants.TIME).substring(0, 5);
                String venue = object.getString(ApiConstants.VENUE);
                Event event = new Event(day, month, time, eventName, details, venue);
                mCalendar.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCalendarAdapter = new CalendarAdapter(mCalendar);
        mCalendarListView.setAdapter(mCalendarAdapter);
    }

    /**
     * Maps a zero-based month index to an English month name regardless of locale; any value
     * outside 0 to 11 returns an empty string.
     */
    private String getMonth(int month) {
        String s = "";
        switch (month) {
            case 0:
                s = "January";
                break;
            case 1:
                s = "February";
                break;
            case 2:
                s = "March";
                break;
            case 3:
                s = "April";
                break;
            case 4:
                s = "May";
                break;
            case 5:
                s = "June";
                break;
            case 6:
                s = "July";
                break;
            case 7:
                s = "August";
                break;
            case 8:
                s = "September";
                break;
            case 9:
                s = "October";
                break;
            case 10:
                s = "November";
                break;
            case 11:
                s = "December";
                break;
        }
        return s;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar navigation icon set in onCreate arrives as android.R.id.home and acts as
            // back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the server rejects the API key. It unregisters from GCM, clears recent searches,
     * marks the user logged out, clears the saved image URL and opens LoginSignUpActivity.
     * CLEAR_TASK takes effect only together with NEW_TASK and removes every activity in the task,
     * so back cannot return here.
     */
    @Override
    public void logOut() {
        GCMRegistrar.unregister(getApplicationContext());
        mRecentSearchDb.deleteRecents();
        Intent intent = new Intent(this, LoginSignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager stateManager = new EcampusStateManager(getApplicationContext());
        stateManager.saveUserLoginState(false);
        stateManager.saveImageUrl("");
        startActivity(intent);
    }
}
