/*
 * Shows HTML content in a WebView, reads it aloud with a TextToSpeech engine through a draggable
 * play/pause button, and, ten seconds after content is shown, posts a request that awards points.
 * SearchActivity pushes content in through the two UpdateRead callbacks registered in onAttach,
 * and read() then shows either the content or a no-content message. The engine and the views are
 * static, so every instance and the static methods share the ones made most recently. The engine
 * is made in onCreate and shut down by stopSpeaking on pause, stop, destroy or hide if it is
 * speaking at that moment; onResume makes it again when it is null.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.interfaces.UpdateRead;
import solrifen.e_campus.preferences.EcampusStateManager;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ReadFragment extends Fragment implements TextToSpeech.OnInitListener {

    /**
     * Shared by every instance; null after stopSpeaking has shut it down and until onResume makes
     * a new one.
     */
    private static TextToSpeech mTextToSpeech;
    /**
     * Offset between the touch point and the button's left and top margins at ACTION_DOWN;
     * ACTION_MOVE keeps this offset while dragging.
     */
    private static int mXDelta;
    private static int mYDelta;
    /**
     * Raw screen position at ACTION_DOWN, compared at ACTION_UP to tell a drag from a tap.
     */
    private static int mXDown;
    private static int mYDown;
    /**
     * Static so that clearData and stopSpeaking can reach them; each points at the views from the
     * latest onCreateView.
     */
    private static ViewGroup mViewGroup;
    private static WebView mContentRead;
    private static TextView mNoContent;
    private static ImageButton mPlayPauseButton;
    private SearchActivity mSearchActivity;
    /**
     * HTML of the content last shown, replaced by its plain text on the first play, and "" when
     * there is no content.
     */
    private String mReadText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("Called", "ReadFragment");
        // The engine starts asynchronously, and the language is set only once onInit reports
        // success. An engine an earlier instance made is shut down first.
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        mTextToSpeech = new TextToSpeech(getContext(), this);
    }

    /**
     * Needs onCreateView to have run, since mContentRead is only set there.
     */
    public static void clearData() {
        mContentRead.loadUrl("about:blank");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_fragment, container, false);
        mViewGroup = (ViewGroup) view.findViewById(R.id.root_view);
        mContentRead = (WebView) view.findViewById(R.id.content_read);
        mNoContent = (TextView) view.findViewById(R.id.no_content);
        mPlayPauseButton = (ImageButton) view.findViewById(R.id.play_pause);

        // Both stay hidden until read() picks one to show.
        mNoContent.setVisibility(View.GONE);
        mContentRead.setVisibility(View.GONE);
        mNoContent.setTextColor(0xff21272b);
        mNoContent.setText(R.string.no_content_);

        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the engine's own speaking state, so a tap after speech has
                // ended on its own starts it again even though the icon still shows pause.
                if (mTextToSpeech.isSpeaking()) {
                    mTextToSpeech.stop();
                    mPlayPauseButton.setImageResource(R.drawable.ic_action_playback_play);
                } else {
                    // Jsoup strips the tags; the stripped text is stored back, so later plays
                    // reuse it.
                    mReadText = Jsoup.parse(mReadText).text();
                    // QUEUE_FLUSH drops anything already queued, so playback always starts from
                    // the beginning of the text.
                    mTextToSpeech.speak(mReadText, TextToSpeech.QUEUE_FLUSH, null);
                    mPlayPauseButton.setImageResource(R.drawable.ic_action_playback_pause);
                }
            }
        });
        //Make the button Moveable
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        mPlayPauseButton.setLayoutParams(layoutParams);
        mPlayPauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw coordinates are relative to the screen, so they do not shift as the button
                // moves under the finger.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        // Example: a finger at x=300 on a button with leftMargin 250 gives a delta
                        // of 50, so a move to x=400 sets leftMargin to 350.
                        mXDelta = X - lParams.leftMargin;
                        mYDelta = Y - lParams.topMargin;
                        mXDown = X;
                        mYDown = Y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A finger lifted after a drag is consumed, so moving the button does not
                        // toggle speech.
                        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                        // Movement within the touch slop counts as a tap and falls through to
                        // return false, letting the click listener toggle speech.
                        if (Math.abs(X - mXDown) > slop || Math.abs(Y - mYDown) > slop) {
                            view.cancelLongPress();
                            view.setPressed(false);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) view.getLayoutParams();

                        layout.leftMargin = X - mXDelta;
                        layout.topMargin = Y - mYDelta;
                        // Negative right and bottom margins keep the layout from shrinking the
                        // button as it is dragged near the right or bottom edge.
                        layout.rightMargin = -250;
                        layout.bottomMargin = -250;
                        view.setLayoutParams(layout);
                        break;
                }
                mViewGroup.invalidate();
                // Returning false leaves the event to the view's own handling, which is how a tap
                // reaches the click listener.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSpeaking();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An engine that stopSpeaking shut down is made again, so play speaks after a return.
        if (mTextToSpeech == null) {
            mTextToSpeech = new TextToSpeech(getContext(), this);
        }
    }

    /**
     * Acts only while speech is playing, and then both stops and shuts down the engine, which
     * onResume makes again.
     */
    public static void stopSpeaking() {
        if (mTextToSpeech != null && mTextToSpeech.isSpeaking()) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopSpeaking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSpeaking();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a SearchActivity, or this cast throws ClassCastException.
        mSearchActivity = (SearchActivity) activity;
        // Both callbacks lead to read(), so content from either source fills the same view.
        mSearchActivity.setmUpdateRead(new UpdateRead() {
            @Override
            public void updateRead(String readObject) {
                read(readObject);
            }
        });
        mSearchActivity.setmUpdateReadT(new UpdateRead() {
            @Override
            public void updateRead(String readObject) {
                read(readObject);
            }
        });
    }

    private void read(String readObject) {
        // Content shorter than 26 characters counts as none: a 25-character string shows the
        // no-content message and hides the play button.
        if (!readObject.isEmpty() && readObject.length() >= 26) {
            mReadText = readObject;
            // loadData reads its data as URL-encoded, so a percent or hash in the text is escaped.
            mContentRead.loadData(readObject.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");
            mNoContent.setVisibility(View.GONE);
            mContentRead.setVisibility(View.VISIBLE);
            mPlayPauseButton.setVisibility(View.VISIBLE);
            // Each call that shows content schedules its own points request.
            executeAddPoints();
        }
        else {
            mContentRead.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
            mPlayPauseButton.setVisibility(View.GONE);
            mReadText = "";
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.v("Hidden", "Hidden");
        if (hidden) {
            stopSpeaking();
        }
    }

    @Override
    public void onInit(int status) {
        Log.v("Called", "Shit has been called");
        if (status == TextToSpeech.SUCCESS) {
            Log.v("Initialized", "Shit has been init");
            // The language is set only on success; on failure the engine keeps its default.
            mTextToSpeech.setLanguage(Locale.US);
        }
    }


    private void executeAddPoints() {
        // The handler runs on the main looper, so AsyncTask.execute is called from the main thread
        // after the 10000 ms delay, whatever thread read() was on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new AddPoints().execute();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * Posts a multipart form with "where" set to "read" and content_id set to the saved subtopic
     * id, plus key and user id headers; returns the parsed JSON, or null when the server sets the
     * error flag or anything throws.
     */
    private class AddPoints extends AsyncTask<Void,Void,JSONObject>{
        private String serverUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.ADDPOINTS;
        /**
         * Made when the task is constructed, with the fragment's context at that moment.
         */
        EcampusStateManager mStateManager = new EcampusStateManager(getContext());
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object = null;
            try {
                Log.v("Adding Point URL",serverUrl);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(serverUrl);
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("where", new StringBody("read"));
                entity.addPart("content_id", new StringBody(String.valueOf(mStateManager.getSubtopicId())));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String mResponseString = EntityUtils.toString(r_entity);
                Log.v("Points Added",mResponseString);
                object = new JSONObject(mResponseString);
                // A response without the error key makes getBoolean throw, which the catch turns
                // into null.
                boolean error = object.getBoolean(ApiConstants.ERROR);
                if(error){
                    return null;
                }
            }
            catch (Exception ignored){
                ignored.printStackTrace();
                    return null;
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // On success the returned points are saved and the activity is asked to refresh them;
            // a missing points key is swallowed.
            if(result!=null){
                try {
                    int points = result.getInt(ApiConstants.POINTS);
                    mStateManager.savePoints(points);
                    mSearchActivity.getPoints();
                }catch (Exception ignored){
                }
            }
        }
    }
}
