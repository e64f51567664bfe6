/*
 * Shows the discussion posts for either a subtopic or a class content item inside SearchActivity,
 * and lets the user add, edit, delete or report posts. onAttach registers two callbacks on the
 * activity. Each callback clears the list, sets the static mTertiary flag and the id to use, and
 * starts a load task whose JSON reply decodeJSON turns into Discussion objects and a fresh
 * adapter. A new post appears in the list at once and is then sent in the background; a failure
 * removes it and a success reloads the list. Edit, delete and report start from the context menu,
 * which stores the pressed post in mDiscussion, mDiscussionId and mDiscussionString for later
 * steps to read.
 */
package solrifen.e_campus.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.DiscussionAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.interfaces.UpdateDiscussion;
import solrifen.e_campus.models.Discussion;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Implements LogOut so that any request task can end the session when the server's error code
 * equals ApiConstants.APIKEY_ERROR.
 */
public class DiscussionFragment extends Fragment implements LogOut {

    /**
     * The adapter, list and views are static so the static hide and scaleFloatingButton methods
     * can reach them without an instance. They always point at the views from the most recent
     * onCreateView call.
     */
    private static DiscussionAdapter mDiscussionAdapter;
    /**
     * Backing list of the current adapter. decodeJSON replaces it on each load, and
     * onCreateContextMenu looks up the pressed post in it by list position.
     */
    private static List<Discussion> mDiscussions;
    private static ListView mListView;
    private static FloatingActionButton mAddFloatingActionButton;
    private static TextView mNoContent;
    /**
     * Set in onAttach and used as the Context for dialogs, inflation, preferences and intents.
     */
    private static SearchActivity mSearchActivity;
    private static ProgressWheel mProgressWheel;
    /**
     * Text of the post chosen in the context menu. The edit dialog is pre-filled from it, and
     * ManipulateDiscussion reads it when it builds an UPDATE request.
     */
    private String mDiscussionString;
    /**
     * Either the post most recently added through the add dialog or the post chosen in the context
     * menu. The add tasks and ManipulateDiscussion remove whatever this field holds at the moment
     * they finish.
     */
    private Discussion mDiscussion;
    /**
     * These values serve both as context menu item ids and as the operation code passed as the
     * first parameter to ManipulateDiscussion.
     */
    private static final int DELETE = 0, UPDATE = 1, REPORT = 2;
    /**
     * True after the content callback receives a real id, and false after the subtopic callback
     * does. It chooses which add task runs and which URL form ManipulateDiscussion builds.
     */
    private static boolean mTertiary;
    /**
     * Server id of the post chosen in the context menu, passed as the second parameter to
     * ManipulateDiscussion.
     */
    private int mDiscussionId;
    private static EcampusStateManager mStateManager;
    /**
     * Content id from the last content callback. AddQuestionsTertiary posts to it, and the reload
     * after a successful add reads it again.
     */
    private static int mExtraContentId;

    public DiscussionFragment() {
    }

    /**
     * Requires onCreateView to have run, since mListView is null until then.
     */
    public static void hide() {
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void logOut() {
        // Clears recent searches, unregisters from GCM, and resets the stored login flag and image
        // URL before opening LoginSignUpActivity.
        RecentSearchDb mRecentSearchDb = new RecentSearchDb(mSearchActivity);
        mRecentSearchDb.deleteRecents();
        GCMRegistrar.unregister(mSearchActivity);
        Intent _Intent = new Intent(mSearchActivity, LoginSignUpActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. With both flags the current task is
        // emptied, so Back cannot return to the logged-in screens.
        _Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager mStateManager = new EcampusStateManager(mSearchActivity);
        mStateManager.saveUserLoginState(false);
        mStateManager.saveImageUrl("");
        startActivity(_Intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SearchActivity, or this cast throws ClassCastException.
        mSearchActivity = (SearchActivity) context;
        mStateManager = new EcampusStateManager(mSearchActivity);
        // Subtopic mode. An id of -1 means there is nothing to show, so only the empty message
        // appears.
        mSearchActivity.setmUpdateDiscussion(new UpdateDiscussion() {
            @Override
            public void updateDiscussion(int subTopicId) {
                if (subTopicId != -1) {
                    mTertiary = false;
                    if (mDiscussionAdapter != null) {
                        // Clearing the old adapter keeps posts from the previous subtopic or
                        // content from showing while the new load runs.
                        mDiscussionAdapter.clear();
                        mDiscussionAdapter.notifyDataSetChanged();
                    }
                    // The subtopic id is stored rather than passed on, because
                    // GetDiscussionsJuniors and AddQuestionJuniors both read it back from the
                    // state manager to build their URLs.
                    mStateManager.saveSubtopic(subTopicId);
                    new GetDiscussionsJuniors().execute();
                    mAddFloatingActionButton.setVisibility(View.VISIBLE);
                } else {
                    mNoContent.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
        // Content mode. The content id goes straight to the load task and is also kept in
        // mExtraContentId for later adds and reloads.
        mSearchActivity.setmUpdateDiscussionT(new UpdateDiscussion() {
            @Override
            public void updateDiscussion(int contentId) {
                if (contentId != -1) {
                    mTertiary = true;
                    if (mDiscussionAdapter != null) {
                        mDiscussionAdapter.clear();
                        mDiscussionAdapter.notifyDataSetChanged();
                    }
                    mExtraContentId = contentId;
                    mAddFloatingActionButton.setVisibility(View.VISIBLE);
                    new GetDiscussionsTertiary().execute(contentId);
                } else {
                    mNoContent.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Edit dialog, titled with the given string and pre-filled with mDiscussionString, so it
     * relies on onCreateContextMenu having chosen a post first.
     */
    private void showDialog(String string) {
        @SuppressLint("InflateParams") View view = mSearchActivity.getLayoutInflater().inflate(R.layout.edit_discussion, null);
        final EditText commentEditText = (EditText) view.findViewById(R.id.question_add);
        commentEditText.setText(mDiscussionString);
        commentEditText.setTypeface(Utilities.createTypeFace(mSearchActivity));
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mSearchActivity).title(string).theme(Theme.LIGHT)
                    .typeface(Utilities.createTypeFace(mSearchActivity), Utilities.createTypeFace(mSearchActivity)).customView(view, false).positiveText(R.string.edit)
                    .negativeText(R.string.cancel).dividerColorRes(R.color.some_blue_dark).typeface(Utilities.createTypeFace(mSearchActivity), Utilities.createTypeFace(mSearchActivity))
                    .contentColor(getResources().getColor(R.color.material_blue_grey_800)).alwaysCallSingleChoiceCallback().positiveColorRes(R.color.colorAccent)
                    .negativeColor(getResources().getColor(R.color.material_blue_grey_950)).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            try {
                                String discussionQuestion = commentEditText.getText().toString();
                                Animation _Animation = AnimationUtils.loadAnimation(mSearchActivity, R.anim.shake);
                                // Empty text shakes the field; the dialog is not dismissed and no
                                // request is sent.
                                if (discussionQuestion.isEmpty()) {
                                    commentEditText.startAnimation(_Animation);
                                } else if (!discussionQuestion.contentEquals(mDiscussionString)) {
                                    Calendar _Calendar = Calendar.getInstance();
                                    // MONTH is zero-based, hence the +1. No field is zero-padded,
                                    // so minute 5 is written as 5, not 05.
                                    String mDateOfPost = _Calendar.get(Calendar.YEAR) + "-" + (_Calendar.get(Calendar.MONTH) + 1) + "-" + _Calendar.get(Calendar.DATE) + " " +
                                            _Calendar.get(Calendar.HOUR_OF_DAY) + ":" + _Calendar.get(Calendar.MINUTE) + ":" + _Calendar.get(Calendar.SECOND);
                                    // The local object is changed before the request runs, so the
                                    // list shows the edit at once. When an UPDATE fails,
                                    // ManipulateDiscussion only shows a snackbar, and the new text
                                    // stays in the list.
                                    mDiscussion.setmPostTopic(discussionQuestion);
                                    mDiscussion.setmDateOfPost(mDateOfPost);
                                    // The update request sends mDiscussionString, so it must hold the edited text
                                    mDiscussionString = discussionQuestion;
                                    mDiscussionAdapter.notifyDataSetChanged();
                                    // mDiscussionId still holds the id taken from the context menu
                                    // when the dialog was opened.
                                    new ManipulateDiscussion().execute(UPDATE, mDiscussionId);
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                }
                            } catch (ActivityNotFoundException _ActivityNotFoundException) {
                                _ActivityNotFoundException.printStackTrace();
                            }
                        }
                    });
            final MaterialDialog dialog = builder.build();
            // The positive button is disabled only when the pre-filled text is empty. Unlike the
            // add dialog, no watcher enables it again later.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    View button = dialog.getActionButton(DialogAction.POSITIVE);
                    if (mDiscussionString.isEmpty()) {
                        button.setEnabled(false);
                    }
                }
            });
            dialog.show();
        } catch (Exception r_Exception) {
            r_Exception.printStackTrace();
        }
    }

    /**
     * Add dialog. The post is shown in the list before the server confirms it, then sent by the
     * task that matches mTertiary.
     */
    private void showDialog() {
        @SuppressLint("InflateParams") View view = mSearchActivity.getLayoutInflater().inflate(R.layout.add_discusion, null);
        final EditText commentEditText = (EditText) view.findViewById(R.id.question_add);
        commentEditText.setHint(R.string.type_question);
        commentEditText.setTypeface(Utilities.createTypeFace(mSearchActivity));
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mSearchActivity).customView(view, false).
                    title(R.string.new_discussion).positiveText(R.string.ask).negativeText(R.string.cancel).dividerColor(getResources().getColor(R.color.some_blue_dark))
                    .theme(Theme.LIGHT).dividerColorRes(R.color.some_blue_dark).typeface(Utilities.createTypeFace(mSearchActivity), Utilities.createTypeFace(mSearchActivity))
                    .widgetColorRes(R.color.some_blue_dark).alwaysCallSingleChoiceCallback().positiveColorRes(R.color.colorAccent)
                    .negativeColor(mSearchActivity.getResources().getColor(R.color.material_blue_grey_950)).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            try {
                                String discussionQuestion = commentEditText.getText().toString();
                                Animation _Animation = AnimationUtils.loadAnimation(mSearchActivity, R.anim.shake);
                                if (discussionQuestion.isEmpty()) {
                                    commentEditText.startAnimation(_Animation);
                                } else {
                                    mNoContent.setVisibility(View.GONE);
                                    // An id of -1 marks a post the server has not assigned yet.
                                    // After a successful post the reload replaces the whole list
                                    // with posts carrying server ids.
                                    int post_id = -1;
                                    String mPerson = mStateManager.getUsername();
                                    Calendar mCalendar = Calendar.getInstance();
                                    String mDateOfPost = mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DATE) + " " +
                                            mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + mCalendar.get(Calendar.MINUTE) + ":" + mCalendar.get(Calendar.SECOND);
                                    String mProfileImageUrl = mStateManager.getImageUrl();
                                    // A new post starts with zero answers. It is stored in
                                    // mDiscussion so the add task can remove this same object if
                                    // posting fails.
                                    mDiscussion = new Discussion(post_id, mStateManager.getUserID(), mPerson, 0, mDateOfPost, "", mProfileImageUrl, discussionQuestion);
                                    // The adapter is null when nothing has been loaded yet, or
                                    // when the last load returned no posts, because decodeJSON
                                    // clears it. In that case a list and adapter are built here
                                    // around the single new post.
                                    if (mDiscussionAdapter == null) {
                                        if (mDiscussions == null) {
                                            mDiscussions = new ArrayList<>();
                                        }
                                        mDiscussions.add(mDiscussion);
                                        mDiscussionAdapter = new DiscussionAdapter(mSearchActivity, mDiscussions, true);
                                        mListView.setAdapter(mDiscussionAdapter);
                                        mListView.setVisibility(View.VISIBLE);
                                    } else {
                                        mDiscussionAdapter.add(mDiscussion);
                                        mDiscussionAdapter.notifyDataSetChanged();
                                    }
                                    // The content id travels as a string because
                                    // AddQuestionsTertiary takes String parameters and puts it
                                    // back into the URL.
                                    if (mTertiary) {
                                        new AddQuestionsTertiary().execute(String.valueOf(mExtraContentId), discussionQuestion);
                                    } else {
                                        new AddQuestionJuniors().execute(discussionQuestion);
                                    }
                                    dialog.dismiss();
                                }
                            } catch (ActivityNotFoundException _ActivityNotFoundException) {
                                _ActivityNotFoundException.printStackTrace();
                            }
                        }
                    });
            final MaterialDialog dialog = builder.build();
            TextView negativeButton = dialog.getActionButton(DialogAction.NEGATIVE);
            negativeButton.setAllCaps(false);
            // The Ask button starts disabled. The watcher below enables it only while the field
            // holds at least one character.
            final TextView positive = dialog.getActionButton(DialogAction.POSITIVE);
            positive.setEnabled(false);
            positive.setAllCaps(false);
            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    positive.setEnabled(!s.toString().isEmpty());
                }
            });
            dialog.show();
        } catch (Exception r_Exception) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The FAB starts at scale 0 and only grows when onResume or scaleFloatingButton scales it
        // up.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.discussion_fragment, container, false);
        mAddFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.add_flow_button);
        mAddFloatingActionButton.animate().scaleX(0).scaleY(0).setDuration(0).start();
        mAddFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        mNoContent = (TextView) view.findViewById(R.id.no_content);
        mNoContent.setVisibility(View.GONE);
        mNoContent.setTypeface(Utilities.createTypeFace(mSearchActivity));
        mListView = (ListView) view.findViewById(R.id.discussion_listview);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.loading_dialog);
        // Tapping a post opens DiscussActivity with the Discussion as an extra, stored under its
        // simple class name. The repeat-search flag is saved before the activity starts.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent _Intent = new Intent(mSearchActivity, DiscussActivity.class);
                _Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStateManager.saveRepeatSearch(true);
                _Intent.putExtra(Discussion.class.getSimpleName(), (Discussion) parent.getItemAtPosition(position));
                startActivity(_Intent);
            }
        });
        mNoContent.setText(R.string.no_discussion);
        // Needed so that a long press on a row calls onCreateContextMenu.
        registerForContextMenu(mListView);
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int mClickedPosition = info.position;
        mDiscussion = mDiscussions.get(mClickedPosition);
        if (mDiscussion != null) {
            mDiscussionId = mDiscussion.getPostId();
            if (mDiscussion.getmUserId().equalsIgnoreCase(mStateManager.getUserID())) {
                mDiscussionString = mDiscussion.getmPostTopic();
                menu.setHeaderTitle(mDiscussionString);
                // The ids are paired on purpose: the item with id DELETE is labelled edit, and the
                // item with id UPDATE is labelled delete. onContextItemSelected follows this same
                // pairing.
                menu.add(Menu.NONE, DELETE, Menu.NONE, R.string.edit);
                // Menu.NONE + 1 gives this item a higher order value, so it is listed after the
                // edit item.
                menu.add(Menu.NONE, UPDATE, Menu.NONE + 1, R.string.delete);
            } else {
                menu.add(Menu.NONE, REPORT, Menu.NONE, R.string.report);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean mReturn = false;
        switch (item.getItemId()) {
            case DELETE:
                showDialog(getString(R.string.edit));
                mReturn = true;
                break;
            case UPDATE:
                // The operation code DELETE goes to the server here, because this menu id is the
                // one labelled delete.
                new ManipulateDiscussion().execute(DELETE, mDiscussionId);
                mReturn = true;
                break;
            case REPORT:
                new ManipulateDiscussion().execute(REPORT, mDiscussionId);
                mReturn = true;
                break;
        }
        return mReturn;
    }

    /**
     * getView is null once the view has been destroyed, so the snackbar is shown only while a view
     * exists.
     */
    private void displayError() {
        if (getView() != null) {
            Snackbar mSnackbar = Snackbar.make(getView(), R.string.unexpected_error, Snackbar.LENGTH_SHORT);
            ColoredSnakBar.info(mSnackbar).show();
        }
    }

    /**
     * Loads the posts of the content whose id is passed as the only parameter. A successful reply
     * is handed to decodeJSON on the UI thread.
     */
    private class GetDiscussionsTertiary extends AsyncTask<Integer, Void, JSONObject> {

        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list and empty message stay hidden behind the progress wheel until onPostExecute
            // decides which one to show.
            mListView.setVisibility(View.GONE);
            mNoContent.setVisibility(View.GONE);
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // For content id 12 this gives MAIN_URL_V2 followed by class/content/12/post.
            String url = ApiConstants.MAIN_URL_V2 + "class/content/" + params[0] + "/post";
            Log.v("Discussion url", url);
            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpGet mHttpGet = new HttpGet(url);
                mHttpGet.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                mHttpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
                HttpEntity r_entity = mHttpResponse.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);
                JSONObject mJSONObject = new JSONObject(responseString);
                // A reply without the error key makes getBoolean throw. The catch below then turns
                // this into a null result with mErrorCode left at 0.
                boolean error = mJSONObject.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    return mJSONObject;
                } else {
                    // Written on the background thread and read in onPostExecute, which runs only
                    // after doInBackground has returned.
                    mErrorCode = mJSONObject.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception r_Exception) {
                r_Exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject r_JSONObject) {
            super.onPostExecute(r_JSONObject);
            mProgressWheel.setVisibility(View.GONE);
            // A null result without the key error shows nothing here, so the list stays hidden as
            // onPreExecute left it.
            if (mErrorCode != ApiConstants.APIKEY_ERROR) {
                if (r_JSONObject != null) {
                    try {
                        decodeJSON(r_JSONObject);
                    } catch (Exception r_Exception) {
                        displayError();
                    }
                }
            } else if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                logOut();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReadFragment.stopSpeaking();
        mListView.setVisibility(View.VISIBLE);
        scaleFloatingActionButton(true);
    }

    public static void scaleFloatingButton(int position) {
        // Only position 4 shows the button; every other position shrinks it.
        scaleFloatingActionButton(position == 4);
    }

    /**
     * Growing takes 500 ms and shrinking is instant. The null check allows calls before
     * onCreateView has created the button.
     */
    private static void scaleFloatingActionButton(boolean shouldScale) {
        if (mAddFloatingActionButton != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            if (shouldScale) {
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(mAddFloatingActionButton, "scaleX", 1f),
                        ObjectAnimator.ofFloat(mAddFloatingActionButton, "scaleY", 1f));
                animatorSet.setDuration(500);
                animatorSet.start();

            } else {
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(mAddFloatingActionButton, "scaleX", 0f),
                        ObjectAnimator.ofFloat(mAddFloatingActionButton, "scaleY", 0f));
                animatorSet.setDuration(0);
                animatorSet.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shrinks the button over 500 ms. It stays shrunk until onResume or scaleFloatingButton
        // grows it again.
        mAddFloatingActionButton.animate().scaleX(0).scaleY(0).setDuration(500).start();
    }

    /**
     * Loads the posts of the subtopic stored by the subtopic callback. It takes no parameters and
     * reads the id from the state manager instead.
     */
    private class GetDiscussionsJuniors extends AsyncTask<Integer, Void, JSONObject> {

        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListView.setVisibility(View.GONE);
            mNoContent.setVisibility(View.GONE);
            mProgressWheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.SUB_TOPIC_ID + mStateManager.getSubtopicId() + ApiConstants.SUB_TOPIC_POST;
            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpGet mHttpGet = new HttpGet(url);
                mHttpGet.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                mHttpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
                HttpEntity r_entity = mHttpResponse.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);
                JSONObject mJSONObject = new JSONObject(responseString);
                boolean error = mJSONObject.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    return mJSONObject;
                } else {
                    mErrorCode = mJSONObject.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception r_Exception) {
                r_Exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject r_JSONObject) {
            super.onPostExecute(r_JSONObject);
            mProgressWheel.setVisibility(View.GONE);
            if (mErrorCode != ApiConstants.APIKEY_ERROR) {
                if (r_JSONObject != null) {
                    try {
                        // The last successful reply is kept in the static
                        // ApiConstants.sJSONObjectDiscuss before decoding, and it stays there even
                        // if decoding then throws.
                        ApiConstants.sJSONObjectDiscuss = r_JSONObject;
                        decodeJSON(r_JSONObject);
                    } catch (Exception r_Exception) {
                        displayError();
                    }
                } else {
                    // Unlike the content task, a null result here always shows the error snackbar.
                    // This includes a failed request that left no error code.
                    displayError();
                }
            } else if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                logOut();
            }
        }
    }

    /**
     * strings[0] is the content id and strings[1] is the question text. The reply is only checked
     * for its error flag and code.
     */
    private class AddQuestionsTertiary extends AsyncTask<String, Void, Void> {

        private int mErrorCode = 0;

        @Override
        protected Void doInBackground(String... strings) {
            String url = ApiConstants.MAIN_URL_V2 + "class/content/" + strings[0] + "/post";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                // The question is sent as one UTF-8 multipart part named by
                // ApiConstants.POST_QUESTION.
                MultipartEntity mMultipartEntity = new MultipartEntity();
                StringBody comment = new StringBody(strings[1], Charset.forName("UTF-8"));
                mMultipartEntity.addPart(ApiConstants.POST_QUESTION, comment);
                httpPost.setEntity(mMultipartEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                JSONObject obj = new JSONObject(responseString);
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                if (error) {
                    mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception r_Exception) {
                // -1 marks a failed request or an unreadable reply, so onPostExecute takes back
                // the local post even though the server sent no code.
                mErrorCode = -1;
                r_Exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A server error code, or -1 when the request or its reply failed, takes back the item
            // that was added locally. The item removed is mDiscussion as it is when the task ends.
            // After a successful post the list is loaded again, so the new post carries the
            // server's id.
            if (mErrorCode != 0) {
                mDiscussionAdapter.remove(mDiscussion);
                mDiscussionAdapter.notifyDataSetChanged();
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                    logOut();
                }
            } else if (mErrorCode == 0) {
                new GetDiscussionsTertiary().execute(mExtraContentId);
            }
        }
    }

    /**
     * Posts the question in strings[0] to the subtopic stored in the state manager, the same one
     * the load task reads.
     */
    private class AddQuestionJuniors extends AsyncTask<String, Void, Void> {

        int mErrorCode = 0;

        @Override
        protected Void doInBackground(String... strings) {
            // Uses the same URL as GetDiscussionsJuniors. The load fetches it with GET, and this
            // task posts to it with POST.
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.SUB_TOPIC_ID + mStateManager.getSubtopicId() + ApiConstants.SUB_TOPIC_POST;
            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                HttpPost mHttpPost = new HttpPost(url);
                mHttpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                mHttpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                MultipartEntity mMultipartEntity = new MultipartEntity();
                StringBody mComment = new StringBody(strings[0], Charset.forName("UTF-8"));
                mMultipartEntity.addPart(ApiConstants.POST_QUESTION, mComment);
                mHttpPost.setEntity(mMultipartEntity);
                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
                HttpEntity r_entity = mHttpResponse.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);
                JSONObject mJSONObject = new JSONObject(responseString);
                boolean error = mJSONObject.getBoolean(ApiConstants.ERROR);
                if (error) {
                    mErrorCode = mJSONObject.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception r_Exception) {
                // As in AddQuestionsTertiary, -1 stands for an exception, so the post shown
                // locally is removed.
                mErrorCode = -1;
                r_Exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Takes back the item shown before the request, or loads the list again after a
            // successful post, in the same way as AddQuestionsTertiary.
            if (mErrorCode != 0) {
                mDiscussionAdapter.remove(mDiscussion);
                mDiscussionAdapter.notifyDataSetChanged();
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                    logOut();
                }
            } else if (mErrorCode == 0) {
                new GetDiscussionsJuniors().execute();
            }
        }
    }

    /**
     * params[0] is the operation code (DELETE, UPDATE or REPORT) and params[1] is the post id. The
     * URL form depends on mTertiary at the time the task runs.
     */
    private class ManipulateDiscussion extends AsyncTask<Integer, Void, JSONObject> {

        private int mTypeOfOperation = -1;
        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only hides the wheel; no loading indicator appears while this request runs.
            mProgressWheel.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            MultipartEntity mMultipartEntity = new MultipartEntity();
            try {
                HttpClient mHttpClient = new DefaultHttpClient();
                String url = ApiConstants.MAIN_URL_V2;
                if (mTertiary) {
                    url += "class/post/" + params[1];
                } else {
                    url += ApiConstants.POST_UPDATE + params[1];
                }
                // Kept so onPostExecute can tell which operation produced the reply.
                mTypeOfOperation = params[0];
                switch (params[0]) {
                    case DELETE:
                        url = url + ApiConstants.POST_DELETE;
                        break;
                    case UPDATE:
                        url = url + ApiConstants.POST_UPDATE_;
                        // Only UPDATE puts a part into the body. DELETE and REPORT send an empty
                        // multipart entity.
                        StringBody comment = new StringBody(mDiscussionString, Charset.forName("UTF-8"));
                        mMultipartEntity.addPart("post", comment);
                        break;
                    case REPORT:
                        url = url + ApiConstants.POST_REPORT;
                        break;
                }
                Log.v("URL", url);
                HttpPost httpPost = new HttpPost(url);
                String apiKey = mStateManager.getApiKey();
                httpPost.addHeader(ApiConstants.API_KEY_HEADER, apiKey);
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpPost.setEntity(mMultipartEntity);
                HttpResponse response = mHttpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                boolean error = jsonObject.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    return jsonObject;
                } else {
                    mErrorCode = jsonObject.getInt(ApiConstants.ERROR_CODE);
                }
            } catch (Exception r_Exception) {
                r_Exception.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject r_JSONObject) {
            super.onPostExecute(r_JSONObject);
            // A null result with the key error logs out. Any other null result shows an error
            // snackbar that stays until the user taps OK.
            if (r_JSONObject == null) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                    logOut();
                } else if (getView() != null) {
                    final Snackbar mSnackbar = Snackbar.make(getView(), R.string.unexpected_error, Snackbar.LENGTH_LONG);
                    mSnackbar.setAction(R.string.okay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mSnackbar.dismiss();
                        }
                    });
                    ColoredSnakBar.info(mSnackbar).show();
                }
            } else if (mTypeOfOperation == DELETE || mTypeOfOperation == REPORT) {
                mDiscussionAdapter.remove(mDiscussion);
                mDiscussionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a new list from the reply's posts array; a missing field throws JSONException, which
     * the callers turn into an error snackbar. Posts whose user id exactly matches the stored one
     * get the localized you string as their name. A non-empty array gets a new adapter; an empty
     * array clears the adapter and shows the empty message.
     */
    private void decodeJSON(JSONObject r_JSONObject) throws JSONException {
        JSONArray mJsonArray = r_JSONObject.getJSONArray("posts");
        // The new list is never the one the old adapter holds, so the adapter is always rebuilt
        // below instead of being notified.
        mDiscussions = new ArrayList<>();
        if (mJsonArray.length() > 0) {
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject postObject = mJsonArray.getJSONObject(i);
                String post = postObject.getString(ApiConstants.POST_QUESTION);
                String dateOfPost = postObject.getString("updated_at");
                int post_id = postObject.getInt(ApiConstants.POST_ID);
                int numOfAnswers = postObject.getInt("total_comments");
                JSONObject mUserObject = postObject.getJSONObject(ApiConstants.USER);
                String userId = mUserObject.getString("user_id");
                String userName;
                // Compared exactly here, while onCreateContextMenu compares user ids ignoring
                // case.
                if (userId.contentEquals(mStateManager.getUserID())) {
                    userName = getString(R.string.you);
                } else {
                    userName = mUserObject.getString(ApiConstants.USERNAME);
                }
                String profilePic = mUserObject.getString(ApiConstants.IMAGE_URL);
                Discussion discussion = new Discussion(post_id, userId, userName, numOfAnswers, dateOfPost, "", profilePic, post);
                mDiscussions.add(discussion);
            }
            mDiscussionAdapter = new DiscussionAdapter(mSearchActivity, mDiscussions, true);
            mDiscussionAdapter.notifyDataSetChanged();
            mListView.setAdapter(mDiscussionAdapter);
            mListView.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
        } else {
            // With the adapter set to null, the next add builds a new list and adapter instead of
            // adding to stale ones.
            mDiscussionAdapter = null;
            mListView.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
        }
    }
}
