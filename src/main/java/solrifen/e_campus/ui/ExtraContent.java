package solrifen.e_campus.ui;

import android.content.Intent;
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
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.ClassAdapter;
import solrifen.e_campus.adapters.CoursesAdapter;
import solrifen.e_campus.adapters.ExtraContentAdapterRecyclerView;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.ExtraCourses;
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
 * The tertiary counterpart of AdvanceSearch: content providers a page at a time, then a
 * provider's classes (each with its subscribe button), a class's courses and a course's topics.
 * Choosing a topic opens SearchActivity on it.
 */
public class ExtraContent extends AppCompatActivity implements LogOut {

    /**
     * List of the current level
     */
    private RecyclerView mRecyclerView;
    /**
     * ProgressWheel
     */
    private ProgressWheel mProgressWheel;
    /**
     * To display any error occurred during server request, or an empty level
     */
    private TextView mNoContent;
    /**
     * User Preferences
     */
    private EcampusStateManager mStateManager;
    /**
     * Error code info
     */
    private int mErrorCode = 0;
    /**
     * Toolbar TextView
     */
    private TextView textView;
    /**
     * Flags of the current level; only one is true at a time.
     */
    private boolean mProvider = true, mClass, mCourse, mTopic;
    /**
     * Names shown in the toolbar when going back up to the classes and to the courses
     */
    private String mProviderName, mClassName;
    /**
     * The last page of providers loaded; 0 before the first
     */
    private int mPage;
    /**
     * The last courses or topics URL, replayed by onActivityResult for request code 1
     */
    private String mUrl_ = "";
    /**
     * The course or topic fetch that is running, cancelled when going back up
     */
    private GetCourses mGetCourses;

    /**
     * The items of each level; a null provider is the load-more footer
     */
    private List<ContentProvider> mContentProviders;
    private List<ContentProvider.ClassSubscriptions> mClasses;
    private List<ExtraCourses> mCourses;
    private List<ExtraCourses> mTopics;

    /**
     * Adapters for providers, classes, courses and topics
     */
    private ExtraContentAdapterRecyclerView mProvidersAdapter;
    private ClassAdapter mClassAdapter;
    private CoursesAdapter mCoursesAdapter;
    private CoursesAdapter mTopicsAdapter;

    /**
     * Used to logout if server return unsuccessful due to invalid APIKEY
     */
    @Override
    public void logOut() {
        new RecentSearchDb(this).deleteRecents();

        GCMRegistrar.unregister(getApplicationContext());

        Intent intent = new Intent(ExtraContent.this,
                LoginSignUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mStateManager.saveUserLoginState(false);
        mStateManager.saveImageUrl("");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_content);

        Toolbar mActionBar = (Toolbar) findViewById(R.id.tool_bar);
        mActionBar.setNavigationIcon(R.drawable.ic_action_arrow_back);

        textView = (TextView) mActionBar.findViewById(R.id.title);
        mNoContent = (TextView) findViewById(R.id.no_content);
        textView.setTypeface(Utilities.createTypeFace(this));

        mStateManager = new EcampusStateManager(this);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mRecyclerView = (RecyclerView) findViewById(R.id.extra_content_recyclerview);
        // ExtraContentAdapterRecyclerView reads positions from this layout manager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each row gets its own click listener, so the subscribe button of a class row keeps its
        // taps to itself instead of also opening the class.
        final View.OnClickListener rowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mRecyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(position);
                }
            }
        };
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        textView.setText(R.string.content_providers);

        setSupportActionBar(mActionBar);

        if (Utilities.isNetworkAvailable(this)) { // Check for internet
            // connection
            mProgressWheel.setVisibility(View.VISIBLE);
            new GetContentProviders().execute(1);
        } else {
            Utilities.updateDisplayForError(this, 0);
        }
    }

    /**
     * A provider shows its classes, which came with it; a class and a course fetch their
     * courses and topics; a topic opens the search.
     */
    private void onItemClick(int position) {
        mNoContent.setVisibility(View.GONE);

        if (mProvider) {
            ContentProvider provider = mContentProviders.get(position);
            // The load-more footer
            if (provider == null) {
                return;
            }
            mProvider = false;
            mClass = true;
            mProviderName = provider.getmContentProviderName();
            textView.setText(mProviderName);
            mClasses = provider.getmClassSubscriptions();
            mClassAdapter = new ClassAdapter(this, mClasses);
            showList(mClassAdapter);

        } else if (mClass) {
            ContentProvider.ClassSubscriptions extra = mClasses.get(position);
            mClass = false;
            mCourse = true;
            mClassName = extra.getmClassName();
            textView.setText(mClassName);
            getCourses(ApiConstants.MAIN_URL_V2 + ApiConstants.CLASS
                    + extra.getmClassId() + ApiConstants.COURSE_);

        } else if (mCourse) {
            ExtraCourses course = mCourses.get(position);
            mCourse = false;
            mTopic = true;
            textView.setText(course.getmTitle());
            getCourses(ApiConstants.MAIN_URL_V2 + ApiConstants.CLASS_COURSE
                    + course.getmCourseId() + ApiConstants.TOPICS);

        } else if (mTopic) {
            ExtraCourses topic = mTopics.get(position);
            // Saved before startSearchActivity, so the search text is the chosen topic's title.
            mStateManager.SaveSearchState(true);
            mStateManager.saveSearchText_(topic.getmTitle());
            startSearchActivity(topic.getmCourseId());
        }
    }

    /**
     * Fetches the courses or topics of the level the flags were just set to.
     */
    private void getCourses(String url) {
        mUrl_ = url;
        mRecyclerView.setVisibility(View.INVISIBLE);
        if (Utilities.isNetworkAvailable(this)) {
            mProgressWheel.setVisibility(View.VISIBLE);
            mGetCourses = new GetCourses(url);
            mGetCourses.execute();
        } else {
            Utilities.updateDisplayForError(this, 1);
        }
    }

    /**
     * Shows a level's list, or the no-content text when it is empty.
     */
    private void showList(RecyclerView.Adapter adapter) {
        mProgressWheel.setVisibility(View.GONE);
        mRecyclerView.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mNoContent.setText(R.string.no_extra_content);
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.slide_left));
        }
    }

    /**
     * A failed request logs out on an invalid key, or shows the error.
     */
    private void showError() {
        mProgressWheel.setVisibility(View.GONE);
        if (mErrorCode == ApiConstants.APIKEY_ERROR) {
            logOut();
        } else {
            mNoContent.setText(R.string.unexpected_error);
            mNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 repeats the providers' page that failed, and 1 the last courses or topics
        // fetch.
        if (requestCode == 0 || requestCode == 1) {
            if (Utilities.isNetworkAvailable(this)) {
                if (requestCode == 0) {
                    new GetContentProviders().execute(mPage + 1);
                } else {
                    getCourses(mUrl_);
                }
            } else {
                final Snackbar snackbar = Snackbar
                        .make(mRecyclerView, R.string.check_connection, Snackbar.LENGTH_INDEFINITE);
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

    /**
     * Sends a GET with the user's key and id and returns the reply, or null with mErrorCode set
     * when the server reports an error.
     */
    private JSONObject request(String url) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        httpget.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
        httpget.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());

        HttpResponse response = httpclient.execute(httpget);
        HttpEntity r_entity = response.getEntity();
        String mResponseString = EntityUtils.toString(r_entity); // Response
        Log.v("Response", mResponseString);

        JSONObject obj = new JSONObject(mResponseString);
        if (obj.getBoolean(ApiConstants.ERROR)) {
            mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
            return null;
        }
        return obj;
    }

    /**
     * AsyncTask that fetches one page of content providers, each with its classes. The first
     * page makes the list; later pages, asked for by the load-more, are added to it.
     */
    private class GetContentProviders extends AsyncTask<Integer, Void, List<ContentProvider>> {

        private int mPageAsked;

        @Override
        protected List<ContentProvider> doInBackground(Integer... params) {
            mPageAsked = params[0];
            mErrorCode = 0;
            try {
                JSONObject obj = request(ApiConstants.MAIN_URL_V2 + ApiConstants.EXTRA_V2
                        + ApiConstants.PAGE_ID + "=" + mPageAsked);
                if (obj == null) {
                    return null;
                }
                List<ContentProvider> providers = new ArrayList<>();
                JSONArray array = obj.getJSONArray(ApiConstants.CONTENT_PROVIDERS);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObject = array.getJSONObject(i);
                    ContentProvider provider = new ContentProvider(jObject.getString(ApiConstants.NAME),
                            jObject.getString(ApiConstants.DESCRIPTION), jObject.getInt(ApiConstants.CONTENT_PROVIDER_ID),
                            jObject.getString("address"), jObject.getString("contact"), jObject.getString("bank_details"),
                            jObject.getString(ApiConstants.LINK_NAME), jObject.getString(ApiConstants.LOGO_URL));

                    List<ContentProvider.ClassSubscriptions> classes = new ArrayList<>();
                    JSONArray classArray = jObject.getJSONArray(ApiConstants.CLASSES);
                    for (int j = 0; j < classArray.length(); j++) {
                        JSONObject classObject = classArray.getJSONObject(j);
                        // Amounts arrive as strings
                        ContentProvider.ClassSubscriptions class_ = new ContentProvider.ClassSubscriptions(
                                classObject.getInt("class_id"), classObject.getString(ApiConstants.NAME),
                                classObject.getString(ApiConstants.DESCRIPTION),
                                Double.parseDouble(classObject.getString("subscription_amount_year")),
                                Double.parseDouble(classObject.getString("subscription_amount_month")),
                                classObject.getString("subscription_currency"), classObject.getString(ApiConstants.LOGO_URL));
                        class_.setmContentProvider(provider);
                        classes.add(class_);
                    }
                    provider.setmClassSubscriptions(classes);
                    provider.setmNumberOfClasses(classes.size());
                    providers.add(provider);
                }
                return providers;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ContentProvider> result) {
            super.onPostExecute(result);
            mProgressWheel.setVisibility(View.GONE);

            // Drop the load-more footer
            int footer = mContentProviders == null ? -1 : mContentProviders.indexOf(null);
            if (footer >= 0) {
                mContentProviders.remove(footer);
                mProvidersAdapter.notifyItemRemoved(footer);
            }

            if (result == null) {
                if (mContentProviders == null || mErrorCode == ApiConstants.APIKEY_ERROR) {
                    showError();
                } else {
                    // A later scroll asks for the page again.
                    ExtraContentAdapterRecyclerView.setIsLoading();
                    ColoredSnakBar.info(Snackbar.make(mRecyclerView, R.string.unexpected_error,
                            Snackbar.LENGTH_SHORT)).show();
                }

            } else if (mContentProviders == null) {
                mPage = mPageAsked;
                mContentProviders = result;
                mProvidersAdapter = new ExtraContentAdapterRecyclerView(ExtraContent.this,
                        mContentProviders, mRecyclerView);
                mProvidersAdapter.setOnLoadMoreListener(new ExtraContentAdapterRecyclerView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Called from a scroll, so the footer is added after it.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        });
                    }
                });
                // The loading flag is shared by every adapter, and may be left set by an earlier
                // screen.
                ExtraContentAdapterRecyclerView.setIsLoading();
                showList(mProvidersAdapter);

            } else {
                mPage = mPageAsked;
                int start = mContentProviders.size();
                mContentProviders.addAll(result);
                mProvidersAdapter.notifyItemRangeInserted(start, result.size());
                // An empty page is the end: no more loads.
                if (result.size() > 0) {
                    ExtraContentAdapterRecyclerView.setIsLoading();
                }
            }
        }
    }

    /**
     * Shows the footer and fetches the next page of providers. The provider adapter's scroll
     * listener stays on the list at the other levels too; there it only rearms.
     */
    private void loadMore() {
        if (!mProvider) {
            ExtraContentAdapterRecyclerView.setIsLoading();
        } else if (Utilities.isNetworkAvailable(this)) {
            mContentProviders.add(null);
            mProvidersAdapter.notifyItemInserted(mContentProviders.size() - 1);
            new GetContentProviders().execute(mPage + 1);
        } else {
            Utilities.updateDisplayForError(this, 0);
        }
    }

    /**
     * AsyncTask that fetches a class's courses or a course's topics, as the level flags say.
     */
    private class GetCourses extends AsyncTask<Void, Void, List<ExtraCourses>> {

        private String mUrl;

        public GetCourses(String url) {
            mUrl = url;
        }

        @Override
        protected List<ExtraCourses> doInBackground(Void... params) {
            mErrorCode = 0;
            try {
                JSONObject obj = request(mUrl);
                if (obj == null) {
                    return null;
                }
                List<ExtraCourses> courses = new ArrayList<>();
                JSONArray array = obj.getJSONArray(mCourse ? "courses" : ApiConstants.EXTRA_TOPICS_);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObject = array.getJSONObject(i);
                    String title = jObject.getString(ApiConstants.TITLE);
                    String description = jObject.getString(ApiConstants.DESCRIPTION);
                    // A course counts its topics; a topic's id is the content id the search asks for.
                    if (mCourse) {
                        courses.add(new ExtraCourses(jObject.getInt("course_id"), 0, title, 0, description,
                                "", i, jObject.getInt("number_of_topics"), ""));
                    } else {
                        courses.add(new ExtraCourses(jObject.getInt(ApiConstants.CONTENT_ID), 0, title, 0,
                                description, "", i, 0, ""));
                    }
                }
                return courses;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ExtraCourses> result) {
            super.onPostExecute(result);
            if (result == null) {
                showError();
            } else if (mCourse) {
                mCourses = result;
                mCoursesAdapter = new CoursesAdapter(mCourses, true);
                showList(mCoursesAdapter);
            } else {
                mTopics = result;
                mTopicsAdapter = new CoursesAdapter(mTopics, false);
                showList(mTopicsAdapter);
            }
        }
    }

    /**
     * Handles native back key and home button
     */
    private void navigateBackwards() {

        mProgressWheel.setVisibility(View.GONE);
        mNoContent.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        if (mGetCourses != null) {
            mGetCourses.cancel(true);
        }

        // Going up reuses the adapters kept for each level.
        if (mTopic) {
            mRecyclerView.setAdapter(mCoursesAdapter);
            textView.setText(mClassName);
            mTopic = false;
            mCourse = true;
        } else if (mCourse) {
            mRecyclerView.setAdapter(mClassAdapter);
            textView.setText(mProviderName);
            mCourse = false;
            mClass = true;
        } else if (mClass) {
            mRecyclerView.setAdapter(mProvidersAdapter);
            textView.setText(R.string.content_providers);
            mClass = false;
            mProvider = true;
        } else {
            ExtraContent.super.onBackPressed();
        }
    }

    /**
     * Start search Activity based on the topic selected
     */
    private void startSearchActivity(int content_id) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("Glivion", "Glivion");
        intent.putExtra("content_id", content_id);
        intent.putExtra(ExtraContent.class.getSimpleName(),
                ExtraContent.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBackwards();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        navigateBackwards();
    }
}
