/*
 * Lists audio items with a play button per row and plays one clip at a time through a single
 * MediaPlayer owned by the adapter. A tap on a playing row releases the player. Otherwise the tap
 * builds a fresh player after resetting every other row's icon, streams the item's URL
 * asynchronously and starts it once prepared, provided audio focus was granted. mIsPlaying ties
 * each recycled holder to its play state, and getView keeps that state consistent with the
 * position the holder shows. Audio focus changes pause, resume or release the player, and a
 * finished clip posts an AddPoints request whose result updates the stored points and the hosting
 * SearchActivity.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.Listen;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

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

public class ListenAdapter extends ArrayAdapter<Listen> implements AudioManager.OnAudioFocusChangeListener {

    private List<Listen> mData;

    private Typeface mTypeface;
    private Context mContext;
    /**
     * Shared by all rows and replaced on each new play, so the focus callbacks and stop() act on
     * whichever player was created last.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Keyed by holder, it records whether that row is in its playing state. getView puts a mark for
     * its holder before returning, so a lookup for a bound row is never null.
     */
    private HashMap<ViewHolder,Boolean> mIsPlaying;
    /**
     * Assigned only when a row starts playing; onAudioFocusChange uses it to abandon focus, and
     * that callback only follows a request made through it.
     */
    AudioManager audioManager;

    public ListenAdapter(Context context, List<Listen> data) {
        super(context, R.layout.listen_listview, data);
        this.mContext = context;
        this.mData = data;
        this.mTypeface = Utilities.createTypeFace(context);
        mIsPlaying = new HashMap<>();


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder holder;

        if(convertView == null){


            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listen_listview,parent,false);
            holder.mPlayButton = (ImageButton)view.findViewById(R.id.image_audio);
            holder.mTextView = (TextView)view.findViewById(R.id.list_content);
            holder.main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
            view.setTag(holder);
        }

        else{

            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        ImageButton mImageButton =  holder.mPlayButton;

        // To make the code compatible with api 10 and below
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        mImageButton.setBackgroundResource(R.drawable.layout_audio_video_pressed_lower);

        // Initialize mediaplayer to start

        if (mMediaPlayer == null) {
        mMediaPlayer = new MediaPlayer();
        // Runs on the first getView only, so a redraw keeps the player that plays. A row's click
        // acts on whichever player the field holds at that moment.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setVolume(1.0f, 1.0f);
        }
        final ViewHolder clickedHolder = holder;
        // The listener is replaced on every bind, so the position it captures is the one this
        // holder shows now.
        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isPlaying = mIsPlaying.get(clickedHolder);
                if(isPlaying){
                    try{
                        // Releasing stops the clip. The released object stays in the field until
                        // the next play replaces it, and any exception here is swallowed.
                        mMediaPlayer.release();
                        clickedHolder.mPlayButton.setImageResource(R.drawable.ic_action_playback_play);
                        mIsPlaying.put(clickedHolder,false);
                    }catch(Exception e){}

                }else {

                    mIsPlaying.put(clickedHolder,true);

                    // Request audio focus

                    audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

                    // The result is checked only in onPrepared, so the clip is fetched and
                    // prepared whether or not focus was granted, and it is started only if focus
                    // was granted.
                    final int result = audioManager.requestAudioFocus(ListenAdapter.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    try {
                        // The field is always non-null at this point after getView, so a new
                        // player replaces the previous one here, which is released first; a row
                        // it played shows play again.
                        if(mMediaPlayer!=null){
                        mMediaPlayer.release();
                        for (ViewHolder other : mIsPlaying.keySet()) {
                            if (other != clickedHolder) {
                                other.mPlayButton.setImageResource(R.drawable.ic_action_playback_play);
                                mIsPlaying.put(other, false);
                            }
                        }
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.setVolume(1.0f, 1.0f);                    }

                        mMediaPlayer.setDataSource("http://" + mData.get(position).getmResourceUrl());
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            clickedHolder.mPlayButton.setImageResource(R.drawable.ic_action_playback_play);
                            mIsPlaying.put(clickedHolder, false);
                            // Resets the icon and this row's playing mark, so the next tap plays
                            // again, and requests points for the content id.
                            new AddPoints().execute(mData.get(position).getmContentId());

                        }
                    });
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // For example, a refused focus request leaves the prepared clip
                            // unstarted and the icon unchanged.
                            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                // Start playback

                                    mp.start();
                                    clickedHolder.mPlayButton.setImageResource(R.drawable.ic_action_playback_pause);
                                }


                        }
                    });
                }
            }
        });


        holder.mTextView.setTypeface(mTypeface);
        // Resource text may hold HTML; Jsoup parses it and text() keeps only the visible text, so
        // <p>Hi <b>all</b></p> shows as Hi all.
        holder.mTextView.setText(Jsoup.parse(mData.get(position).getmResourceText()).text());

        // Set default value
        int mPosition = -1;
        Animation animation = AnimationUtils.loadAnimation(mContext,
                (position > mPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
       // A bind keeps this row's mark only if the holder shows the same position again; a
       // recycled holder starts as not playing.
       mIsPlaying.put(holder, Boolean.TRUE.equals(mIsPlaying.get(holder)) && holder.mPosition == position);
       // Recorded after the mark is computed, so the next bind of this holder can tell whether it
       // shows the same position.
       holder.mPosition = position;
        return view;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {


            // React to changes of audio focus
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // A transient loss pauses the player so that a later gain resumes from the same
                // point; a permanent loss gives up focus and releases the player.
                mMediaPlayer.pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                mMediaPlayer.start();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                audioManager.abandonAudioFocus(this);
                mMediaPlayer.release();

            }


        }catch(Exception e){
            // Calls on a player that was already released throw IllegalStateException, which is
            // caught and printed here.
            e.printStackTrace();
        }
    }

    public void stop () {

        // Releases the current player so the audio stops; only a later tap builds a new one.
        try {
            // use mediaPlayer to stop audio file
            mMediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     class ViewHolder{
        ImageButton mPlayButton;
        RelativeLayout main_layout;
        TextView mTextView;
        /**
         * -1 means the holder has not been bound yet, so its first bind never matches a position
         * and it starts as not playing.
         */
        int mPosition = -1;

    }



    /**
     * Posts listen points for one content id to the server and saves the points value it returns.
     */
    private class AddPoints extends AsyncTask<Integer, Void, JSONObject> {

        private String serverUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.ADDPOINTS;
        EcampusStateManager ecampusStateManager = new EcampusStateManager(mContext);

        @Override
        protected JSONObject doInBackground(final Integer... params) {
            String mResponseString = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(serverUrl);
                // Both headers come from EcampusStateManager: the API key and the user id.
                httpPost.addHeader("X-ECAMPUS-KEY", ecampusStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, ecampusStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                // A multipart form carries where=listen and the content id taken from the first
                // execute argument.
                entity.addPart("where", new StringBody("listen"));
                entity.addPart("content_id", new StringBody(String.valueOf(params[0])));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                mResponseString = EntityUtils.toString(r_entity);
                Log.v("Points Added", mResponseString);
                JSONObject object = new JSONObject(mResponseString);
                // A true error flag, a parse failure or any network exception all yield null,
                // which onPostExecute ignores.
                boolean error = object.getBoolean(ApiConstants.ERROR);
                return error ? null : object;


            } catch (Exception e) {
                return null;
            }
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    int points = result.getInt(ApiConstants.POINTS);
                    // Runs on the UI thread. A missing points field skips the save; the context
                    // must be a SearchActivity for the cast that follows the save; both failures
                    // are swallowed.
                    ecampusStateManager.savePoints(points);
                    ((SearchActivity)mContext).getPoints();
                } catch (Exception e) {

                }


            }


        }

    }
}
