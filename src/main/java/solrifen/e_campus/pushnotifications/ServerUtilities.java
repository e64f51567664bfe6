package solrifen.e_campus.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.preferences.EcampusStateManager;

import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * performs background operation to register user on server or server utility class
 *
 */
public class ServerUtilities extends AsyncTask<Void, Void, Void> {

	/**
	 * Two attempts in all. The first wait is 2000 ms plus up to 999 ms of jitter, e.g. 2500 ms,
	 * and the second wait doubles it to 5000 ms.
	 */
	private static final int MAX_ATTEMPTS = 2;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();
	private String mRegId;
	private Context mContext;
	/**
	 * Static, so each registerUser call replaces it and every instance shares it.
	 */
	private static EcampusStateManager mStateManager;

	/**
	 * ServerUtilities Constructor
	 * @param context
	 * @param regId
	 */
	public ServerUtilities(Context context, String regId) {
		this.mContext = context;
		this.mRegId = regId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v("PushNotifications", mRegId); // Printing registration id into
											// logcat
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the worker thread, because Android forbids network calls on the UI thread.
		registerUser();
		return null;
	}

	/**
	 * Register user on server method
	 */
	public void registerUser() {

		// Generating exponential back off time
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		// Server url
		String serverUrl = ServerConstants.SERVER_URL;

		// Accesing user information
		mStateManager = new EcampusStateManager(mContext);

		// Trying to register with server
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			// Any exception in an attempt is caught and followed by a sleep, including a JSON
			// parse failure or a missing error key. A reply with error true retries at once, with
			// no sleep.
			try {

				// http stream
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(serverUrl);

				// Set request headers
				httppost.addHeader(ApiConstants.X_ECAMPUS_ID,
						mStateManager.getUserID());
				httppost.addHeader("X-ECAMPUS-KEY",
						mStateManager.getApiKey());

				// Set request params

				MultipartEntity reqEntity = new MultipartEntity();

				reqEntity.addPart("platform_id", new StringBody(mRegId));
				reqEntity.addPart("platform", new StringBody("android"));

				httppost.setEntity(reqEntity);

				// POST req
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();
				String mResponseString = EntityUtils.toString(r_entity);

				Log.v("Push", mResponseString); // Response from server

				// JSONOBJECT
				JSONObject obj = new JSONObject(mResponseString);

				// Valid or invalid
				boolean error = obj.getBoolean(ApiConstants.ERROR);

				if (!error) {

					// Set only when the server answers error false; every other outcome leaves the
					// flag as it was.
					GCMRegistrar.setRegisteredOnServer(mContext, true);// Mark
																		// as
																		// registered
					return; // Stop trying and just return
				}

			} catch (Exception e) {

				e.printStackTrace(); // print stacktrace
				try {
					Thread.sleep(backoff); // Sleep before retrying

				} catch (InterruptedException e1) {

					/*
					 * Restore the interrupt flag and stop retrying
					 */
					Thread.currentThread().interrupt();
					return;
				}

				// Doubles after each failed attempt, so a 2500 ms start gives a 5000 ms second
				// wait.
				backoff *= 2; // backoff time update

			}

		}

	}
}
