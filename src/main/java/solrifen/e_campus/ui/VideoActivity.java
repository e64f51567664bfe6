/*
 * Plays the video whose address arrives in the "VideoURL" intent extra, with a loading dialog
 * shown until the player is prepared and playback starts. When playback completes, a background
 * task posts the "content_id" extra to the points endpoint and saves the returned point total.
 * Pressing back finishes this screen and starts SearchActivity as a fresh task, after saving two
 * values in the state manager.
 */
package solrifen.e_campus.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity{
    private VideoView mVideoView;
    private EcampusStateManager mStateManager;
    /**
     * Taken from the "content_id" extra, or -1 when it is absent, and sent with every points
     * request.
     */
    int contentId;
    LoadingDialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLoadingDialog = LoadingDialog.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        mStateManager = new EcampusStateManager(this);

        mVideoView = (VideoView) findViewById(R.id.VideoView);

        // The video source is set only with a network connection; offline, only the error display
        // is shown and no loading dialog appears.
        if (Utilities.isNetworkAvailable(this)) {
            try {
                // Any failure to show the dialog is ignored, and playback setup goes on without
                // it.
                mLoadingDialog.show();
            } catch (Exception e) {
            }
            //Creating MediaController
            Intent intent = getIntent();
            String videoURL = intent.getStringExtra("VideoURL");
            contentId = intent.getIntExtra("content_id", -1);
            try {
                MediaController mediacontroller = new MediaController(this);
                mediacontroller.setAnchorView(mVideoView);
                //specify the location of media file
                Uri video = Uri.parse(videoURL);
                //Setting MediaController and URI
                mVideoView.setMediaController(mediacontroller);
                mVideoView.setVideoURI(video);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
        else{
            Utilities.updateDisplayForError(this);
        }

        mVideoView.requestFocus();

        // Fires once the source is ready; it closes the loading dialog and starts playback.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                mLoadingDialog.dismiss();
                mVideoView.start();
            }
        });

        // Each completed playback starts a new points request, because an AsyncTask instance can
        // run only once.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                new AddPoints().execute();
            }
        });
    }

    /**
     * doInBackground posts a multipart form with "where" set to "watch" and the content id, with
     * the key and user id headers from the state manager. It returns the parsed JSON only when its
     * error flag is false, and returns null on any exception. onPostExecute then runs on the UI
     * thread and saves the points field of a non-null result.
     */
    private class AddPoints extends AsyncTask<Void, Void, org.json.JSONObject> {
        private String serverUrl;

        public AddPoints() {
            serverUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.ADDPOINTS;
        }


        @Override
        protected org.json.JSONObject doInBackground(Void... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(serverUrl);
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("where", new StringBody("watch"));
                entity.addPart("content_id", new StringBody(String.valueOf(contentId)));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String mResponseString = EntityUtils.toString(r_entity);
                Log.v("Points Added", mResponseString);
                final org.json.JSONObject object = new org.json.JSONObject(mResponseString);
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if (!error)
                    return object;
                else
                    return null;

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    int points = result.getInt(ApiConstants.POINTS);
                    mStateManager.savePoints(points);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Clearing the task and starting a new one makes SearchActivity the only screen left; the
     * saved video flag and adapter position 2 are left in the state manager for it.
     */
    private void goBack(){
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("Glivion", "Glivion");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStateManager.SaveVideo(true);
        mStateManager.saveAdpaterPosition(2);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity before goBack starts the new task.
        super.onBackPressed();
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the screen ends before the video was prepared.
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
