/*
 * Shows one discussion post above its comments and lets the user add a comment, or edit, delete,
 * vote on or report one through a long-press menu. The post comes from the launching intent, and
 * GetComments fills the shared static mComments list, which CommentAdapter shows. The send button
 * and the edit dialog change the local list first, then start AddComments or ManipulateComment to
 * post the change. Every task sends the API key and user id headers, and an API key error code
 * from any of them leads to logOut.
 */
package solrifen.e_campus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.adapters.CommentAdapter;
import solrifen.e_campus.adapters.DiscussionAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.models.Comments;
import solrifen.e_campus.models.Discussion;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.UserUtilities;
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
import org.json.JSONObject;

/**
 * Most fields are static, so they are shared by every instance of this screen and read by the
 * AsyncTasks below. mComment and mCommentId hold the comment picked in the last context menu, and
 * ManipulateComment acts on the comment mComment held when the task was made.
 */
public class DiscussActivity extends AppCompatActivity implements LogOut{

    /**
     * The post on this screen, read from the launching intent in onCreate; its post id is the key
     * for every comment fetch and post.
     */
    private static Discussion mDiscussion;
    private static EcampusStateManager mStateManager;
    /**
     * Backing list of the comment adapter. GetComments clears and refills it and the send button
     * appends to it, so the adapter shows changes after notifyDataSetChanged.
     */
    private static List<Comments> mComments;
    private static CommentAdapter mCommentAdapter;
    /**
     * Set by the context menu to the long-pressed comment and by the send button to the new local
     * comment; AddComments and ManipulateComment copy it into their own field when constructed.
     */
    private static Comments mComment;
    private static ListView mDiscussionAnswers;
    private static EditText mCommentEditText;
    private TextView mNoComment;
    private ProgressWheel mProgressWheel;
    /**
     * The logged-in user; its student group id picks which URL family each task calls.
     */
    private User mUser;
    /**
     * Text of the long-pressed comment, used as the edit dialog's title and prefilled text and to
     * tell whether an edit changed anything.
     */
    private String mCommentString;
    /**
     * Server id of the long-pressed comment; comments added locally carry -1 until the list is
     * loaded again.
     */
    private static int mCommentId;

    /**
     * Action codes passed as the first string parameter of ManipulateComment and parsed back with
     * Integer.parseInt to choose the URL suffix.
     */
    private static final int UPVOTE = 0, DOWNVOTE = 1, REPORT = 2, DELETE = 3, EDIT = 4;

    /**
     * Runs on a long press of a comment row; because the list was registered in onCreate, menuInfo
     * is an AdapterContextMenuInfo whose position is used directly as an index into mComments.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.discuss_popmenu, menu);

        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        mComment =  mComments.get(adapterContextMenuInfo.position);

        if (mComment != null) {
            mCommentString = mComment.getmComment();
            menu.setHeaderTitle(mCommentString);
            mCommentId = mComment.getCommentId();
            // The author of the comment gets edit and delete but no voting, and anyone else gets
            // voting but no edit or delete; report stays visible in both cases.
            if(!mStateManager.getUserID().contentEquals(mComment.getUserId())) {
                menu.findItem(R.id.action_delete).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
            }else{
                menu.findItem(R.id.action_upvote).setVisible(false);
                menu.findItem(R.id.action_downvote).setVisible(false);
            }
        }

    }

    /**
     * Only the toolbar's back arrow (home) is handled, and every item is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId){
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * All actions but edit start a ManipulateComment with the action code and the stored comment
     * id as strings, so deleting comment 42 executes ("3", "42"). Edit opens a dialog first and
     * sends only if the text changed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_edit:
                showDialog(mCommentString);
                break;
            case R.id.action_delete:
                new ManipulateComment().execute(String.valueOf(DELETE), String.valueOf(mCommentId));
                break;
            case R.id.action_upvote:
                new ManipulateComment().execute(String.valueOf(UPVOTE), String.valueOf(mCommentId));
                break;
            case R.id.action_downvote:
                new ManipulateComment().execute(String.valueOf(DOWNVOTE), String.valueOf(mCommentId));
                break;
            case R.id.action_report:
                new ManipulateComment().execute(String.valueOf(REPORT), String.valueOf(mCommentId));
        }

        return true;
    }

    /**
     * Called when a task gets the API key error code. Clears recent searches, unregisters from
     * GCM, marks the user logged out, clears the stored image URL, then starts the login screen
     * with CLEAR_TASK and NEW_TASK so the back stack is dropped.
     */
    @Override
    public void logOut() {
        RecentSearchDb recentSearchDb = new RecentSearchDb(this);
        recentSearchDb.deleteRecents();
        GCMRegistrar.unregister(getApplicationContext());
        Intent mIntent = new Intent(this, LoginSignUpActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EcampusStateManager stateManager = new EcampusStateManager(getApplicationContext());
        stateManager.saveUserLoginState(false);
        stateManager.saveImageUrl("");
        startActivity(mIntent);
    }

    /**
     * Builds the edit dialog over the add_discusion layout, with the comment's current text as
     * both title and prefilled input.
     */
    private void showDialog(String title) {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.add_discusion, null);

        mAlertDialog.setTitle(title);
        mAlertDialog.setView(view);
        final EditText commentEditText = (EditText) view.findViewById(R.id.question_add);
        commentEditText.setText(mCommentString);
        // The positive button gets a null listener here and its real one in onShow; a builder
        // listener would always close the dialog, while one set on the button itself lets an empty
        // entry shake the field and keep the dialog open.
        mAlertDialog.setPositiveButton(R.string.edit, null);
        mAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        try{
            final AlertDialog dialog = mAlertDialog.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String comment = commentEditText.getText().toString();
                            Animation shake_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                            if(comment.isEmpty()){
                                commentEditText.startAnimation(shake_anim);
                            }else{
                                // Unchanged text closes the dialog without sending a request.
                                if (!comment.contentEquals(mCommentString)) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Timestamp built by hand as year-month-day hour:minute:second
                                    // without zero padding; Calendar months start at 0, so month
                                    // index 2 becomes 3, and 9:05:03 comes out as 9:5:3.
                                    String dateOfPost = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) +
                                            "-" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) +
                                            ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);

                                    // The local comment is changed and the list redrawn before the
                                    // request, so the edit shows at once; the EDIT task then posts
                                    // the action code, the id and the new text.
                                    mComment.setmComment(comment);
                                    mComment.setmDateOfComment(dateOfPost);

                                    mCommentAdapter.notifyDataSetChanged();
                                    new ManipulateComment().execute(String.valueOf(EDIT), String.valueOf(mCommentId), comment);
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            // Any exception while creating or showing the dialog is swallowed, and then no dialog
            // appears.
            dialog.show();
        } catch (Exception e){
            // ignore
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);
        Intent intent = getIntent();
        // The post is read from the intent extra keyed by the Discussion class's simple name, so
        // the caller must store it under that key.
        mDiscussion = intent.getParcelableExtra(Discussion.class.getSimpleName());
        mUser = UserUtilities.getUser(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        Typeface typeface = Utilities.createTypeFace(this);

        setSupportActionBar(mToolbar);

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.title);
        // The title is the comment_on string followed directly by the post topic.
        mTitle.setText(getString(R.string.comment_on) + mDiscussion.getmPostTopic());
        mTitle.setTypeface(typeface);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        List<Discussion> mDiscussions = new ArrayList<Discussion>();
        mDiscussionAnswers = (ListView) findViewById(R.id.discusion_comments);
        ListView mDiscussionQuestion = (ListView) findViewById(R.id.discussion_listview);
        mDiscussionQuestion.setVisibility(View.VISIBLE);
        mNoComment = (TextView) findViewById(R.id.no_comment);
        mNoComment.setTypeface(typeface);
        // The post itself is shown as a one-item list above the comments and is not clickable.
        mDiscussionQuestion.setClickable(false);
        mStateManager = new EcampusStateManager(this);
        mComments = new ArrayList<Comments>();
        // The adapter is reset to null so the send button creates one when no successful fetch has
        // set it yet.
        mCommentAdapter = null;


        mCommentEditText = (EditText) findViewById(R.id.comment);
        mCommentEditText.setTypeface(typeface);
        ImageButton mSendButton = (ImageButton) findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String comment = mCommentEditText.getText().toString();

            if(comment.isEmpty()){
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                mCommentEditText.startAnimation(anim);
            }else{
                // A new comment gets the placeholder id -1, the "you" string as its name (matching
                // what GetComments shows for the user's own comments) and zero votes.
                int commentId = -1;
                String userId = mStateManager.getUserID();
                String userName = getString(R.string.you);
                Calendar calendar = Calendar.getInstance();
                String dateOfPost = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) +
                        "-" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) +
                        ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
                String fileType = "";
                String profilePic = mStateManager.getImageUrl();

                // mComment must point to the new comment before AddComments is constructed,
                // because that task copies mComment into mSent and removes that object if the post
                // fails.
                mComment = new Comments(commentId, userId, userName, dateOfPost, fileType, comment, profilePic, 0, 0);
                mComments.add(mComment);
                if (mCommentAdapter == null) {
                    mCommentAdapter  = new CommentAdapter(DiscussActivity.this, mComments);
                    mDiscussionAnswers.setAdapter(mCommentAdapter);
                }else{
                    mCommentAdapter.notifyDataSetChanged();
                }
                mNoComment.setVisibility(View.GONE);
                mDiscussionAnswers.setVisibility(View.VISIBLE);

                // When offline, the comment stays in the local list and no request is sent; the
                // input is cleared in both cases.
                if(Utilities.isNetworkAvailable(DiscussActivity.this)) {
                    new AddComments().execute(mDiscussion.getPostId() + "", comment);
                }else{
                    Utilities.updateDisplayForError(DiscussActivity.this);
                }
                mCommentEditText.setText("");

            }
        }
    });

        mDiscussions.add(mDiscussion);
        DiscussionAdapter mDiscussionAdapter = new DiscussionAdapter(this, mDiscussions, false);
        mDiscussionQuestion.setAdapter(mDiscussionAdapter);


        // Starts the first load of comments; registerForContextMenu then makes long presses on
        // comment rows open the menu.
        if(Utilities.isNetworkAvailable(this)) {
            new GetComments().execute(mDiscussion.getPostId()+"");
        }else{
            Utilities.updateDisplayForError(this);
        }
        registerForContextMenu(mDiscussionAnswers);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches all comments of the post whose id is in params[0] and rebuilds mComments and the
     * adapter from the response.
     */
    private class GetComments extends AsyncTask<String, Void, JSONObject>{
        private int mErrorCode = 0;
        @Override
        protected void onPreExecute() {
            mProgressWheel.setVisibility(View.VISIBLE);
            mDiscussionAnswers.setVisibility(View.GONE);
            mNoComment.setVisibility(View.GONE);
            // The list is cleared before the request so the result replaces it; comments added
            // locally disappear until the response includes them.
            mComments.clear();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try{
                HttpClient httpClient = new DefaultHttpClient();
                String url = ApiConstants.MAIN_URL_V2;
                // A group id of 3 uses MAIN_URL_V2 + "class/post/<id>/comment" and any other id
                // uses POST_UPDATE + "<id>/comment", so post 17 for group 3 becomes MAIN_URL_V2 +
                // "class/post/17/comment".
                if(mUser.getmStudent().getmGroupId() == 3){
                    url = url + "class/post/"+params[0]+"/comment";
                }else{
                    url = url + ApiConstants.POST_UPDATE + params[0]+"/comment";
                }
                HttpGet httpGet = new HttpGet(url);
                String apikey = mStateManager.getApiKey();
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, apikey);
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());

                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);

                JSONObject object = new JSONObject(responseString);
                // When the response's error flag is true, its error code is kept for onPostExecute
                // and null is returned; any exception also returns null, with mErrorCode left at
                // 0.
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if(!error){
                    return object;
                }else{
                    mErrorCode = object.getInt(ApiConstants.ERROR_CODE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // A null result with the API key error code logs out, and any other failure shows the
            // no-comment text.
            if(result == null) {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                    DiscussActivity.this.logOut();
                    return;
                } else {
                    mNoComment.setVisibility(View.VISIBLE);
                    mProgressWheel.setVisibility(View.GONE);
                    mDiscussionAnswers.setVisibility(View.GONE);
                }
            }else {
                try{
                    JSONArray array = result.getJSONArray(ApiConstants.COMMENTS);
                    int commentId, mDownVote, mUpVote;
                    String _comment, userName, userId, profilePic, fileType, doc;
                    for(int i = 0; i < array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);
                        commentId = obj.getInt(ApiConstants.COMMENT_ID);
                         _comment = obj.getString(ApiConstants.COMMENT);
                        mUpVote = obj.getInt(ApiConstants.UP_VOTE);
                        mDownVote = obj.getInt(ApiConstants.DOWN_VOTE);
                        doc = obj.getString(ApiConstants.CREATED_AT);
                        JSONObject jObj = obj.getJSONObject(ApiConstants.USER);

                        userName = jObj.getString(ApiConstants.USERNAME);
                        userId = jObj.getString(ApiConstants.USER_ID);
                        // The user's own comments are shown under the "you" string in place of
                        // their user name.
                        if(userId.contentEquals(mStateManager.getUserID())){
                            userName = getString(R.string.you);
                        }
                        profilePic = jObj.getString(ApiConstants.IMAGE_URL);
                        fileType = "";

                        Comments comment = new Comments(commentId, userId, userName, doc, fileType, _comment, profilePic, mUpVote, mDownVote);
                        mComments.add(comment);
                    }
                    // A new adapter is built on each load, replacing any adapter the send button
                    // created.
                    mCommentAdapter = new CommentAdapter(getApplicationContext(), mComments);
                    mDiscussionAnswers.setAdapter(mCommentAdapter);
                    // An empty comment array shows the no-comment text in place of the list.
                    if(mCommentAdapter.getCount() == 0){
                        mNoComment.setVisibility(View.VISIBLE);
                        mProgressWheel.setVisibility(View.GONE);
                        mDiscussionAnswers.setVisibility(View.GONE);
                    }else {
                        mNoComment.setVisibility(View.GONE);
                        mProgressWheel.setVisibility(View.GONE);
                        mDiscussionAnswers.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * params[0] is the post id and params[1] is the comment text. The comment was already added
     * locally, so a successful response loads the list again for the server's comment id, and a
     * failed one takes it back.
     */
    private class AddComments extends AsyncTask<String, Void, JSONObject> {
        /**
         * Error code from the response, read in onPostExecute; 0 means no code was received.
         */
        private int mErrorCode = 0;
        /**
         * Initialised on the UI thread when the task is constructed, right after the send button
         * set mComment to the new comment.
         */
        private final Comments mSent = mComment;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try{
                HttpClient httpClient = new DefaultHttpClient();
                String url = ApiConstants.MAIN_URL_V2;
                if(mUser.getmStudent().getmGroupId() == 3){
                    // The URL follows the same group-id rule as GetComments, with a trailing "?"
                    // and no query.
                    url = url + "class/post/"+params[0]+"/comment?";
                }else{
                    url = url + ApiConstants.POST_UPDATE + params[0]+"/comment?";
                }

                Log.v("URL", url);
                HttpPost httpPost = new HttpPost(url);
                String apikey = mStateManager.getApiKey();
                httpPost.addHeader(ApiConstants.API_KEY_HEADER, apikey);
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());

                MultipartEntity entity = new MultipartEntity();
                // The text goes as the multipart part "comment", encoded as UTF-8.
                entity.addPart("comment", new StringBody(params[1], Charset.forName("UTF-8")));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);

                JSONObject object = new JSONObject(responseString);
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if(!error){
                    return object;
                }else{
                    mErrorCode = object.getInt(ApiConstants.ERROR_CODE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // An API key error logs out; otherwise any non-null result counts as success.
            if(mErrorCode > 0 && mErrorCode == ApiConstants.APIKEY_ERROR){
                DiscussActivity.this.logOut();
            }else if(result != null){
                new GetComments().execute(mDiscussion.getPostId()+"");
            }else{
                // The local comment is taken back through the adapter and the list redrawn.
                mCommentAdapter.remove(mSent);
                mCommentAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * params[0] is an action code, params[1] the comment id and params[2] the new text for EDIT
     * only; the URL is the comment path plus a suffix for the action.
     */
    private class ManipulateComment extends AsyncTask<String, Void, JSONObject> {

        private int mErrorCode = 0;
        // The comment picked in the context menu when the action was chosen.
        private final Comments mPicked = mComment;
        @Override
        protected JSONObject doInBackground(String... params) {
            // A main-looper Handler so the adapter changes made from this background method run on
            // the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            MultipartEntity entity = new MultipartEntity();
            try{
                HttpClient httpClient = new DefaultHttpClient();
                String url = ApiConstants.MAIN_URL_V2;
                if(mUser.getmStudent().getmGroupId() == 3){
                    // A group id of 3 uses "class/comment/<id>", others COMMENT_ + id, and the
                    // action suffix is appended in the switch below.
                    url = url + "class/comment/"+params[1];
                }else{
                    url = url + ApiConstants.COMMENT_+params[1];
                }

                switch (Integer.parseInt(params[0])){
                    case UPVOTE:
                        url = url + ApiConstants.COMMENT_UPVOTE;
                        // The vote count is raised on the picked comment before the request and
                        // stays raised whatever the response.
                        mPicked.setmNumberOfUpvotes(mPicked.getmNumberOfUpvotes()+1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCommentAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    case DOWNVOTE:
                        url = url + ApiConstants.COMMENT_DOWNVOTE;
                        mPicked.setmNumberOfDownVotes(mPicked.getmNumberOfDownVotes()+1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCommentAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    // Report and delete remove the row from the list at once, before the request
                    // is sent.
                    case REPORT:
                        url = url + ApiConstants.COMMENT_REPORT;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCommentAdapter.remove(mPicked);
                                mCommentAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    case EDIT:
                        url = url + ApiConstants.COMMENT_UPDATE;
                        // Only EDIT adds a body part; the other actions post an empty multipart
                        // entity.
                        entity.addPart(ApiConstants.COMMENT, new StringBody(String.valueOf(params[2]), Charset.forName("UTF-8")));
                        break;
                    case DELETE:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCommentAdapter.remove(mPicked);
                                mCommentAdapter.notifyDataSetChanged();
                            }
                        });
                        url = url + ApiConstants.COMMENT_DELETE;
                        break;
                }
                HttpPost httpPost = new HttpPost(url);
                String apikey = mStateManager.getApiKey();
                httpPost.addHeader(ApiConstants.API_KEY_HEADER, apikey);
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String responseString = EntityUtils.toString(r_entity);
                Log.v("Response", responseString);

                JSONObject object = new JSONObject(responseString);
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if(!error){
                    return object;
                }else{
                    mErrorCode = object.getInt(ApiConstants.ERROR_CODE);
                }

            }catch (Exception e){
                // ignore
            }
            // Any exception is ignored and returns null, so a failed request leaves the local
            // changes as they are.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Only the API key error is acted on; a successful result is not used.
            if(mErrorCode == ApiConstants.APIKEY_ERROR){
                DiscussActivity.this.logOut();
            }
        }
    }
}
