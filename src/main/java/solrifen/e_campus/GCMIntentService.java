/*
 * Receives push messages and turns each one into a tap-to-open notification for a discussion post.
 * onMessage reads the message text and a JSON "data" extra holding the post id, creates the state
 * manager and starts GetPost. GetPost then fetches that post from the server in the background and
 * builds a Discussion from the reply. generateNotification shows it, and a tap opens
 * DiscussActivity. The mStateManager field is shared between these steps: onMessage sets it before
 * starting the task, and the task's background step reads the API key and user id from it.
 * Registration passes the new id to ServerUtilities, and unregistering marks the device as no
 * longer registered on the server.
 */
package solrifen.e_campus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.Discussion;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.pushnotifications.ServerUtilities;
import solrifen.e_campus.ui.DiscussActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    private EcampusStateManager mStateManager;

    /**
     * GCM sender id.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";


    public GCMIntentService() {
        super(GCMIntentService.SENDER_ID);
    }

    /**
     * Method called on registration error.
     *
     * @param context the context
     * @param errorId the error message id.
     */
    @Override
    protected void onError(Context context, String errorId) {

    }

    /**
     * Method called on receiving a new message.
     *
     * @param context the context
     * @param intent  the intent
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.v("PUSH", intent.getExtras().toString());
        try {
            Bundle extra = intent.getExtras();
            String message = extra.getString(ApiConstants.MESSAGE);
            // The "data" extra is turned into a string and parsed as JSON. A missing extra,
            // malformed JSON or a missing post id throws, and the catch below only prints it, so
            // no notification appears.
            String data = extra.get("data").toString();
            JSONObject dataJson = new JSONObject(data);
            int id = dataJson.getInt(ApiConstants.POST_ID);
            // Must be assigned before the task starts, because GetPost.doInBackground reads the
            // API key and user id through this field.
            mStateManager = new EcampusStateManager(context);
            // The post id is passed as the task's only parameter, as a decimal string.
            new GetPost(message, context).execute("" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method called on device registered.
     *
     * @param context the context
     * @param regId   the registration id.
     */
    @Override
    protected void onRegistered(Context context, String regId) {
        Log.v("Registration", regId);
        // Hands the registration id to ServerUtilities, which runs as an asynchronous task.
        new ServerUtilities(context, regId).execute();
    }

    /**
     * Method called on device unregistered.
     *
     * @param context the context
     * @param regId   the registration id.
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.v("Registration", regId);
        // Only the local registered-on-server flag is cleared here; nothing is sent to the server.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    /**
     * Runs on the main thread from GetPost.onPostExecute. The title is the app name, the body is
     * the push message text rather than the post text, and the tap intent carries the discussion.
     */
    private static void generateNotification(Context context, String message, Discussion discussion) {
        int icon = R.drawable.ic_logo_white;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setAutoCancel(true);
        String title = context.getString(R.string.app_name);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setWhen(when);
        notificationBuilder.setShowWhen(true);

        Intent notificationIntent = new Intent(context, DiscussActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a DiscussActivity already at the top of its task is
        // reused instead of a second copy being stacked.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The discussion is stored under the simple class name "Discussion", the key
        // DiscussActivity must read it back by.
        notificationIntent.putExtra(Discussion.class.getSimpleName(), discussion);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest discussion on each notification.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(intent);
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The notification id is always 0, so a new message replaces the previous notification
        // instead of adding another one.
        notificationManager.notify(0, notification);

    }

    /**
     * Fetches one post by id off the main thread and returns its JSON, or null on any failure or
     * when the server sets its error flag.
     */
    private class GetPost extends AsyncTask<String, Void, JSONObject> {
        private String mMessage;
        private Context mContext;

        public GetPost(String message, Context context) {
            mMessage = message;
            mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            String url = ApiConstants.MAIN_URL + ApiConstants.GETPOST;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                // The request is authenticated by the API key header, with the user id and post id
                // sent as multipart text fields.
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());

                MultipartEntity entity =
                        new MultipartEntity();
                entity.addPart("user_id", new StringBody(mStateManager.getUserID()));
                entity.addPart("post_id", new StringBody(params[0]));

                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();

                String responseString = EntityUtils.toString(r_entity);
                // The connection manager is shut down only after the body has been read into a
                // string, because reading needs the open connection.
                httpClient.getConnectionManager().shutdown();
                Log.v("Response", responseString);
                object = new JSONObject(responseString);
                // A reply without the error key throws here and also ends as null.
                boolean error = object.getBoolean(ApiConstants.ERROR);

                if (error)
                    object = null;

            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Discussion discussion;
            // A null result means fetch failure or server error, and no notification is shown.
            if (result != null) {
                try {
                    // The post fields and the nested user object must all be present; any missing
                    // key throws, is caught, and the notification is skipped.
                    JSONObject jObj = result.getJSONObject("post");
                    String post = jObj.getString(ApiConstants.POST_QUESTION);
                    String dateOfPost = jObj.getString("updated_at");
                    int post_id = jObj.getInt(ApiConstants.POST_ID);

                    JSONObject obj = jObj.getJSONObject(ApiConstants.USER);
                    String userId = obj.getString("user_id");
                    String userName = obj.getString(ApiConstants.USERNAME);
                    String profilePic = obj.getString(ApiConstants.IMAGE_URL);
                    discussion = new Discussion(post_id,
                            userId, userName, 0, dateOfPost, "", profilePic, post);
                    generateNotification(mContext, mMessage, discussion);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

}
