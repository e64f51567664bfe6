/*
 * Lets a user drill down from the group's courses to a course's topics, then to a topic's
 * subtopics, and opens SearchActivity for the chosen subtopic. One ListView shows every level. The
 * three static flags record which level it holds, and item clicks, navigateBackwards and the two
 * AsyncTasks read and change them. GetCourses and GetTopics send GETs with the API key and user
 * id, parse the JSON reply into an adapter and slide the list back in; a reply carrying the
 * API-key error code ends in logOut. Back steps up one level and cancels any fetch still running,
 * and it leaves the activity only from the course level.
 */
package solrifen.e_campus.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.AdvanceSearchCourseAdapter;
import solrifen.e_campus.adapters.AdvanceSearchTopicAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.models.Course;
import solrifen.e_campus.models.Topics;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays all topics and subtopics
 * Listing of all search results named AdvanceSearch
 * Click on the search option to perform any operation
 *
 */
public class AdvanceSearch extends AppCompatActivity implements LogOut {

    /**
     * URL to fetch and display data
     */
    private static String mUrl;
    /**
     * List view
     */
    private static ListView mCourses;
    /**
     * ProgressWheel
     */
    private static ProgressWheel mProgressWheel;
    /**
     * To display any error occurred during server request
     */
    private static TextView mNoContent;
    /**
     * User Preferences
     */
    private static EcampusStateManager mStateManager;
    /**
     * Error code info
     */
    private static int mErrorCode = 0;
    /**
     * Database to show recent search
     */
    private static RecentSearchDb mRecentSearch;
    /**
     * Async task
     */
    private static GetCourses mGetCourses;
    /**
     * The topic or subtopic fetch last started, cancelled when going back up
     */
    private static GetTopics mGetTopics;
    /**
     * Flag used to track visibility and keep track of current level.
     */
    private static boolean mCourse = true, mTopic, mSubTopic;
    /**
     * Toolbar TextView
     */
    private static TextView textView;
    /**
     * Any course name
     */
    private static String mCourseName;
    /**
     * Selected topic name
     */
    private static String mTopicName;
    /**
     * Used to naviagte in the search hierarchy to get topics and sub_topics
     */
    private static int mId;
    /**
     * URL of the last topic or subtopic level opened by a click; onActivityResult reuses it with
     * mId for request code 1, and it stays empty until the first course is clicked.
     */
    private static String mUrl_ = "";

    /**
     * Used to logout if server return unsuccessful due to invalid APIKEY
     */
    @Override
    public void logOut() {
        // Clears the recent searches kept in the RecentSearchDb opened in onCreate, since they
        // belong to the session being ended.
        mRecentSearch.deleteRecents();

        // Unregisters the application from GCM through GCMRegistrar before the login screen is
        // shown.
        GCMRegistrar.unregister(getApplicationContext());

        Intent intent = new Intent(AdvanceSearch.this,
                LoginSignUpActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; the pair empties the task's back stack, so
        // back from the login screen cannot return to this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Sharedpreferences to store users information
        EcampusStateManager mStateManager = new EcampusStateManager(this);
        // A local manager, which shadows the static field, marks the user as logged out and blanks
        // the stored profile image URL before the login screen starts.
        mStateManager.saveUserLoginState(false);
        mStateManager.saveImageUrl("");
        // Start LOginSignUp Activity
        startActivity(intent);
    }

    /**
     * Puts the views into the static fields, builds the course URL for the user's group and starts
     * GetCourses; without a network it passes code 0 to Utilities.updateDisplayForError instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_activity);

        Toolbar mActionBar = (Toolbar) findViewById(R.id.tool_bar);
        mActionBar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        textView = (TextView) mActionBar.findViewById(R.id.title);
        mNoContent = (TextView) findViewById(R.id.no_content);
        textView.setTypeface(Utilities.createTypeFace(this));

        // This database handle is the one logOut later clears.
        mRecentSearch = new RecentSearchDb(this);
        mStateManager = new EcampusStateManager(this);
        // Course list URL for the stored group: a group id of 7 gives MAIN_URL_V2 + GROUP + "7" +
        // COURSES_V2. GetCourses reads this static field.
        mUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.GROUP
                + mStateManager.getGroupId() + ApiConstants.COURSES_V2;
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // The wheel stays hidden until a fetch actually starts further down, so an offline start
        // never shows it.
        mProgressWheel.setVisibility(View.GONE);
        mCourses = (ListView) findViewById(R.id.advanced_search_listview);

        // One listener serves all three levels; the flags, not the adapter on the list, decide
        // what a click means and which stored adapter getItem is called on.
        mCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // Implement levels

                mNoContent.setVisibility(View.GONE);

                // Course level: the clicked course's topics become the new level. The flags are
                // switched before GetTopics runs, because its doInBackground reads mTopic to pick
                // the "topics" array.
                if (mCourse) {
                    mCourseName = mCourseAdapter.getItem(position)
                            .getCourseName();
                    mTopic = true;
                    mCourse = false;
                    // The row id the adapter reports is narrowed from long to int; a row id of 42
                    // gives MAIN_URL_V2 + TOPIC_V2 + "42" + TOPIC.
                    mId = (int) id;
                    String url = ApiConstants.MAIN_URL_V2
                            + ApiConstants.TOPIC_V2 + mId + ApiConstants.TOPIC;
                    // Kept so that a retry through onActivityResult with request code 1 can fetch
                    // this same level again.
                    mUrl_ = url;
                    textView.setText(mCourseName);

                    // Stops any animation still running on the list before the slide_right exit
                    // starts.
                    mCourses.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_right);

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The wheel appears only after the slide finishes, never during it,
                            // and only while the fetch still runs.
                            if (mGetTopics != null && mGetTopics.getStatus() == AsyncTask.Status.RUNNING && !mGetTopics.isCancelled()) {
                                mProgressWheel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The slide starts before the fetch is launched. The listener tests mGetTopics
                    // only when the slide ends, and by then the field holds the task created just
                    // below. Offline, it still holds an earlier task, and the wheel appears only
                    // if that task is running and not cancelled.
                    mCourses.startAnimation(anim);
                    if (Utilities.isNetworkAvailable(AdvanceSearch.this)) {
                        // Held in mGetTopics so that the animation listener can test it and
                        // navigateBackwards can cancel it.
                        mGetTopics = new GetTopics(url);
                        mGetTopics.execute((int) id);
                    } else {
                        // The flags already name the new level, so its rows are hidden as GetTopics
                        // hides them; back shows the courses again.
                        mCourses.setVisibility(View.INVISIBLE);
                        // Code 1 marks a topic level that could not load; onActivityResult treats
                        // request code 1 as a retry of mUrl_ with mId.
                        Utilities.updateDisplayForError(AdvanceSearch.this, 1);
                    }

                } else if (mTopic) {

                    // Topic level: the steps match the course branch, but mSubTopic is set and the
                    // URL uses SUBTOPIC and SUB_TOPIC, so GetTopics parses "sub_topics" and fills
                    // mSubTopicsAdapter.
                    mTopicName = mTopicsAdapter.getItem(position).getmName();
                    mCourse = false;
                    mSubTopic = true;
                    mTopic = false;

                    // The title switches to the topic, while mCourseName is kept so
                    // navigateBackwards can restore it on the way up.
                    textView.setText(mTopicName);

                    // A topic row id of 5 gives MAIN_URL_V2 + SUBTOPIC + "5" + SUB_TOPIC.
                    mId = (int) id;
                    String url = ApiConstants.MAIN_URL_V2
                            + ApiConstants.SUBTOPIC + mId
                            + ApiConstants.SUB_TOPIC;
                    mUrl_ = url;
                    mCourses.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_right);

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {


                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Same guard as in the course branch: after the slide, the wheel shows
                            // only for a fetch that is still running and not cancelled.
                            if (mGetTopics != null && mGetTopics.getStatus() == AsyncTask.Status.RUNNING && !mGetTopics.isCancelled()) {
                                mProgressWheel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mCourses.startAnimation(anim);
                    if (Utilities.isNetworkAvailable(AdvanceSearch.this)) {
                        mGetTopics = new GetTopics(url);
                        mGetTopics.execute((int) id);
                    } else {
                        // The rows are hidden as GetTopics.onPreExecute would hide them, while the
                        // flags already name the subtopic level.
                        mCourses.setVisibility(View.INVISIBLE);
                        Utilities.updateDisplayForError(AdvanceSearch.this, 1);
                    }

                } else if (mSubTopic) {

                    // Subtopic level: the flags keep their values, because no new list level opens
                    // and the click leads out of this activity.
                    mCourse = false;
                    mSubTopic = true;
                    mTopic = false;

                    String mSubTopicName = mSubTopicsAdapter.getItem(position).getmName();
                    // The content id comes from the Topics item itself, not from the row id used
                    // at the two upper levels.
                    int content_id = mSubTopicsAdapter.getItem(position).getmId();

                    // The search state and the subtopic's name are saved through
                    // EcampusStateManager before SearchActivity is started.
                    mStateManager.SaveSearchState(true);
                    mStateManager.saveSearchText_(mSubTopicName);
                    startSearchActivity(content_id);

                }

            }
        });
        // Initial title for the course level; navigateBackwards sets the same string when it
        // returns there.
        textView.setText(R.string.subjects);

        // With the toolbar as the action bar, its navigation icon reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mActionBar);

        if (Utilities.isNetworkAvailable(this)) { // Check for internet
            // connection
            mProgressWheel.setVisibility(View.VISIBLE);
            // Held in mGetCourses so that navigateBackwards can cancel it.
            mGetCourses = new GetCourses();
            mGetCourses.execute();
        } else {
            // Code 0 marks the course level; onActivityResult treats request code 0 as a retry of
            // GetCourses.
            Utilities.updateDisplayForError(this, 0);
        }

    }

    /**
     * Retries the fetch for the level that failed: request 0 runs GetCourses again, and request 1
     * runs GetTopics on mUrl_ with mId. Any other code does nothing. When still offline, an
     * indefinite snackbar on the list is shown instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (Utilities.isNetworkAvailable(this)) { // Check for internet
                // connection
                mGetCourses = new GetCourses();
                mGetCourses.execute();
            } else {


                // LENGTH_INDEFINITE keeps the message up until the Okay action dismisses it; the
                // action refers to the snackbar, which is why the local is final.
                final Snackbar snackbar = Snackbar
                        .make(mCourses, R.string.check_connection, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Okay", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        snackbar.dismiss();


                    }


                });

                ColoredSnakBar.info(snackbar).show();


            }

        } else if (requestCode == 1) {


            // Retries with the URL and id of the last level opened. The flags still name that
            // level, even after an offline click, so GetTopics parses and fills the matching
            // adapter.
            if (Utilities.isNetworkAvailable(this)) { // Check for internet
                // connection
                mGetTopics = new GetTopics(mUrl_);
                mGetTopics.execute(mId);

            } else {

                final Snackbar snackbar = Snackbar
                        .make(mCourses, R.string.check_connection, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Okay", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        snackbar.dismiss();


                    }


                });

                ColoredSnakBar.info(snackbar).show();


            }

        }
    }

    private static final int COURSE = 0;
    private static final int SUBTOPIC = 1;

    /**
     * Adapters for courses, topics and sub topics
     */
    private static AdvanceSearchCourseAdapter mCourseAdapter;
    /**
     * Adapters stay in static fields so navigateBackwards can put a higher level back on the list
     * without fetching it again.
     */
    private static AdvanceSearchTopicAdapter mTopicsAdapter;
    private static AdvanceSearchTopicAdapter mSubTopicsAdapter;

    /**
     * AsyncTask that performs a network call to fetch courses
     *
     */
    private class GetCourses extends AsyncTask<Void, Void, List<Course>> {

        /**
         * Runs on the UI thread before the fetch: the flags return to the course level and the
         * list leaves the layout until the reply arrives.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCourse = true;
            mTopic = false;
            mSubTopic = false;
            mCourses.setVisibility(View.GONE);
        }

        @Override
        protected List<Course> doInBackground(Void... params) {
            // Reset on each run, so a code left by an earlier failed fetch is not read by
            // onPostExecute.
            mErrorCode = 0;
            // Establish connection and set headers
            try {
                HttpClient httpclient = new DefaultHttpClient();

                // mUrl here is the activity's static course URL, set in onCreate.
                HttpGet httpget = new HttpGet(mUrl);

                // The stored API key and user id go in headers; a reply whose ERROR_CODE equals
                // ApiConstants.APIKEY_ERROR leads to logOut in onPostExecute.
                httpget.addHeader("X-ECAMPUS-KEY",
                        mStateManager.getApiKey());
                httpget.addHeader(ApiConstants.X_ECAMPUS_ID,
                        mStateManager.getUserID());

                HttpResponse response = httpclient.execute(httpget);

                HttpEntity r_entity = response.getEntity();

                String mResponseString = EntityUtils.toString(r_entity); // Response

                Log.v("Response", mResponseString);

                // Create JSONOBJECT
                JSONObject obj = new JSONObject(mResponseString);

                // Check if successfull
                boolean error = obj.getBoolean(ApiConstants.ERROR);

                // On error true, only the error code is stored and null is returned. An exception
                // also returns null, with mErrorCode left at the 0 set above.
                if (!error) {
                    // Parse data
                    List<Course> courses = new ArrayList<Course>();
                    // Each entry needs "title" and an integer CONTENT_ID. One missing key throws,
                    // the catch logs it and the whole list is lost as null.
                    JSONArray array = obj.getJSONArray("courses");

                    // Looping through all items in jsonarray
                    for (int i = 0; i < array.length(); i++) {
                        // Fetching content from jsonobject
                        JSONObject jObject = array.getJSONObject(i);
                        // Read Title
                        String courseName = jObject.getString("title");
                        // Read Content Id
                        int courseCode = jObject.getInt(ApiConstants.CONTENT_ID);


                        Course course = new Course(courseName, courseCode);
                        courses.add(course);
                    }

                    // Return courses list
                    return courses;

                } else {

                    // Store error code
                    mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        /**
         * AsyncTask does not call this method once the task is cancelled, which is how
         * navigateBackwards keeps a late course list off the screen.
         */
        @Override
        protected void onPostExecute(List<Course> result) {
            super.onPostExecute(result);
            AdvanceSearch.this.setProgressBarIndeterminateVisibility(false);

            // A null result means failure: the API-key error code logs out, and any other code
            // shows the unexpected-error text.
            if (result == null) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) { // If APIKEY
                    // IS invalid
                    // logout

                    logOut();

                } else {
                    // Display unexpected error
                    mNoContent.setText(R.string.unexpected_error);
                    mNoContent.setVisibility(View.VISIBLE);

                }

            } else {

                // Fetch results
                if (result.size() == 0) {
                    // Display msg to user
                    mNoContent.setVisibility(View.VISIBLE);
                    // An empty array is a success with nothing to list; the non-null result tells
                    // it apart from a failure.
                    mNoContent.setText("No subjects available.");

                } else {
                    // Adapter
                    mCourseAdapter = new AdvanceSearchCourseAdapter(
                            getApplicationContext(), result);
                    // set adapter
                    mCourses.setAdapter(mCourseAdapter);
                    // The list hidden in onPreExecute is shown again and slides in with
                    // slide_left.
                    mCourses.setVisibility(View.VISIBLE);
                    mCourses.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_left);
                    // set anim
                    mCourses.startAnimation(anim);
                }
            }
            // remove Progresswheel
            mProgressWheel.setVisibility(View.GONE);

        }

    }

    /**
     * Fetches either a course's topics or a topic's subtopics from the URL it is built with.
     * mTopic and mSubTopic decide which, and they are read on the background thread and again in
     * onPostExecute. The caller therefore sets them before execute, and navigateBackwards cancels
     * the task before it changes them.
     */
    private class GetTopics extends AsyncTask<Integer, Void, List<Topics>> {

        /**
         * Shadows the activity's static mUrl, so this task reads only the URL given to its
         * constructor.
         */
        private String mUrl;

        public GetTopics(String url) {
            mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            // Only mCourse is cleared here, because the caller has already set mTopic or
            // mSubTopic.
            mCourse = false;
            super.onPreExecute();
            // INVISIBLE rather than GONE keeps the list's space in the layout while its rows are
            // hidden.
            mCourses.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<Topics> doInBackground(Integer... params) {
            // Same reset as in GetCourses, so a stale code is not read afterwards.
            mErrorCode = 0;
            // Establish connection and set headers
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpGet httpget = new HttpGet(mUrl);

                httpget.addHeader("X-ECAMPUS-KEY",
                        mStateManager.getApiKey());
                httpget.addHeader(ApiConstants.X_ECAMPUS_ID,
                        mStateManager.getUserID());

                HttpResponse response = httpclient.execute(httpget);

                HttpEntity r_entity = response.getEntity();

                String mResponseString = EntityUtils.toString(r_entity); // Response

                Log.v("Response", mResponseString);

                // Create JSONOBJECT
                JSONObject obj = new JSONObject(mResponseString);

                // Check if successfull
                boolean error = obj.getBoolean(ApiConstants.ERROR);

                if (!error) {
                    // Parse data
                    List<Topics> topics = new ArrayList<Topics>();
                    // Looping through all items in jsonarray

                    JSONArray array;

                    // The topic level reads the reply's "topics" array and the subtopic level
                    // reads "sub_topics". Every entry needs title, CONTENT_ID and DESCRIPTION, and
                    // one missing key sends the whole fetch to the catch.
                    if (mTopic) {
                        array = obj.getJSONArray("topics");

                        for (int i = 0; i < array.length(); i++) {
                            // Fetching content from jsonobject
                            JSONObject jObject = array.getJSONObject(i);

                            String topicsName = jObject.getString("title");

                            int topicId = jObject.getInt(ApiConstants.CONTENT_ID);

                            String description = jObject.getString(ApiConstants.DESCRIPTION);

                            Topics topic = new Topics(topicId, topicsName, description);
                            topics.add(topic);
                        }


                    } else if (mSubTopic) {
                        array = obj.getJSONArray("sub_topics");

                        for (int i = 0; i < array.length(); i++) {
                            // Fetching content from jsonobject
                            JSONObject jObject = array.getJSONObject(i);

                            String topicsName = jObject.getString("title");

                            int topicId = jObject.getInt(ApiConstants.CONTENT_ID);

                            String description = jObject.getString(ApiConstants.DESCRIPTION);

                            Topics topic = new Topics(topicId, topicsName, description);
                            topics.add(topic);
                        }

                    }


                    // Return topics list
                    return topics;

                } else {

                    // Store error code
                    mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        /**
         * As in GetCourses, cancel(true) skips this method, so a reply for a level the user has
         * left is never shown.
         */
        @Override
        protected void onPostExecute(List<Topics> result) {
            super.onPostExecute(result);
            AdvanceSearch.this.setProgressBarIndeterminateVisibility(false);

            // Failures are handled as in GetCourses: the API-key error code logs out, and other
            // failures show the unexpected-error text.
            if (result == null) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) { // If APIKEY
                    // IS invalid
                    // logout

                    logOut();
                } else {
                    // Display unexpected error
                    mNoContent.setText(R.string.unexpected_error);
                    mNoContent.setVisibility(View.VISIBLE);
                }

            } else {

                // Fetch results
                if (result.size() == 0) {
                    // Display msg to user
                    mNoContent.setVisibility(View.VISIBLE);
                    // An empty topic or subtopic reply reuses the course level's "No subjects
                    // available." text.
                    mNoContent.setText("No subjects available.");

                } else {
                    // Add result to adapter

                    if (mSubTopic) {
                        // Adapter
                        mSubTopicsAdapter = new AdvanceSearchTopicAdapter(getApplicationContext(), result);
                        // The adapter is stored for its level so navigateBackwards can show it
                        // again; the flag tested here is the same one that chose the array in
                        // doInBackground.
                        mCourses.setAdapter(mSubTopicsAdapter);
                    } else if (mTopic) {
                        // Adapter
                        mTopicsAdapter = new AdvanceSearchTopicAdapter(getApplicationContext(), result);
                        mCourses.setAdapter(mTopicsAdapter);
                    }

                    mProgressWheel.setVisibility(View.INVISIBLE);
                    mCourses.setVisibility(View.VISIBLE);
                    mCourses.clearAnimation();
                    Animation anim = AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.slide_left);

                    mCourses.startAnimation(anim);
                    if (mCourses.getAdapter().getCount() == 0) {
                        mCourses.setVisibility(View.GONE);
                    }
                }
            }
            // remove Progresswheel
            mProgressWheel.setVisibility(View.GONE);

        }
    }

    /**
     * Handles native back key and home button
     */
    private void navigateBackwards() {

        // Both indicators are cleared first, so no wheel or message from the level being left
        // stays on screen.
        mProgressWheel.setVisibility(View.GONE);
        mNoContent.setVisibility(View.GONE);

        // A running fetch is cancelled, so its reply does not land on the level gone back to.
        if (mGetCourses != null) {
            mGetCourses.cancel(true);
        }
        if (mGetTopics != null) {
            mGetTopics.cancel(true);
        }

        // From subtopics, the stored topics adapter and course name come back without a new fetch;
        // from topics, the stored course adapter comes back; only at the course level does back
        // leave the activity.
        if (mSubTopic) {
            mCourses.setAdapter(mTopicsAdapter);
            textView.setText(mCourseName);
            // VISIBLE undoes the INVISIBLE set by GetTopics.onPreExecute or by the offline branch
            // of the click handler.
            mCourses.setVisibility(View.VISIBLE);
            mSubTopic = false;
            mTopic = true;
        } else if (mTopic) {
            mCourses.setAdapter(mCourseAdapter);


            mCourses.setVisibility(View.VISIBLE);

            // mCourse has to be set again here, because the course click and
            // GetTopics.onPreExecute both cleared it.
            mCourse = true;
            mTopic = false;
            textView.setText(R.string.subjects);

        } else {
            // Calls the framework's back handling directly, because this class's own onBackPressed
            // leads back into this method.
            AdvanceSearch.super.onBackPressed();
        }
    }

    /**
     * Start search Activity based on the sub content id selected
     *
     */

    private void startSearchActivity(int content_id) {
        // Passes the subtopic's content id and two marker extras, "Glivion" and the class's simple
        // name, each with its own name as its value.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("Glivion", "Glivion");
        intent.putExtra("content_id", content_id);
        intent.putExtra(AdvanceSearch.class.getSimpleName(),
                AdvanceSearch.class.getSimpleName());
        startActivity(intent);

    }

    /**
     * The toolbar's back arrow arrives as android.R.id.home and takes the same one-level step as
     * the back key; the result of super is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Check id with default home id
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBackwards();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back never leaves the activity directly: navigateBackwards decides whether to step up a
     * level or finish.
     */
    @Override
    public void onBackPressed() {
        navigateBackwards();

    }
}
