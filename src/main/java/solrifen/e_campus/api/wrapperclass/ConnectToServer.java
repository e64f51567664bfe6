/*
 * Signs a user in on a background thread and, on success, stores the returned profile and opens
 * the search screen. The constructor builds a form-encoded body from the trimmed, percent-encoded
 * username and password. onPreExecute shows the shared loading dialog. doInBackground POSTs the
 * body and parses a 200 response into JSON. onPostExecute either shows the server's message or
 * copies the user fields into EcampusStateManager before starting SearchActivity. Every path
 * through onPostExecute reaches a dismiss of the loading dialog.
 */
package solrifen.e_campus.api.wrapperclass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.ui.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import static solrifen.e_campus.api.wrapperclass.constants.ApiConstants.*;

public class ConnectToServer extends AsyncTask<Void, Void, JSONObject> {
    private Context mContext;
    private String mUserName;
    private String mPassword;
    private String mUrl;
    private String mBody;
    /**
     * Stays -1 unless a response status is read, so -1 means the request failed before any answer
     * arrived.
     */
    private int mResponseCode = -1;
    private BufferedReader mReader = null;
    /**
     * Stays null for any non-200 status or any exception. onPostExecute reads that null as a
     * connection error.
     */
    private JSONObject mJsonObject = null;
    private final LoadingDialog mLoadingDialog;


    public ConnectToServer(Context context, String userName, String passWord) {
        mLoadingDialog = LoadingDialog.getInstance(context);
        mContext = context;
        mUserName = userName;
        mPassword = passWord;

        // The credentials go in the POST body, not in the URL.
        mUrl = MAIN_URL + SIGN_IN_URL;
        // Uri.encode keeps reserved characters from breaking the form. For example, a password "a
        // b&c" is sent as "a%20b%26c". Leading and trailing spaces are removed by trim before
        // encoding.
        mBody = USERNAME + "=" + Uri.encode(mUserName.trim()) + "&" + PASSWORD + "=" + Uri.encode(mPassword.trim());

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mLoadingDialog.show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            // setDoOutput must be set before connecting, because the body is written after
            // connect.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(mBody.getBytes("UTF-8"));
            outputStream.close();
            mResponseCode = connection.getResponseCode();
            // Only HTTP 200 is parsed. Any other status skips parsing and returns null.
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                Log.v("Connection", "Able to connect");
                InputStream inputStream = connection.getInputStream();
                StringBuilder buffer = new StringBuilder();
                mReader = new BufferedReader(new InputStreamReader(inputStream));
                String currentLine;
                while ((currentLine = mReader.readLine()) != null) {
                    // The newline between lines is only whitespace to the JSON parser and does not
                    // change the parsed result.
                    buffer.append(currentLine + "\n");
                }
                mReader.close();
                String finalJson = buffer.toString();
                mJsonObject = new JSONObject(finalJson);
            }

        } catch (Exception e) {
            // Network, stream and JSON parse failures all end here. Because mJsonObject is
            // assigned only as the last step of the try, any failure leaves it null.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This is the same object that onPostExecute receives as result and also reads through
        // mJsonObject.
        return mJsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            // This one toast covers a non-200 status, an I/O failure and malformed JSON alike.
            Toast.makeText(mContext, R.string.error_connection_our_servers, Toast.LENGTH_SHORT).show();
            mLoadingDialog.dismiss();
            return;
        }
        try {
            // A missing "message" or "error" key throws JSONException. The outer catch handles it,
            // and the dialog is still dismissed at the end.
            String message = mJsonObject.getString(MESSAGE);
            boolean error = mJsonObject.getBoolean(ERROR);

            if (error) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            } else {


                JSONObject userObject = result.getJSONObject(USER);
                String username = userObject.getString(USERNAME);
                String phoneNumber = userObject.getString(PHONE_NUMBER);
                String city = userObject.getString(CITY);

                String f_name = userObject.getString(LOGIN_FNAME);
                String lname = userObject.getString(LOGIN_LNAME);

                String apiKey = userObject.getString(API_KEY);
                // optJSONObject yields null when "student" is absent. In that case points stay 0
                // and no group is saved.
                JSONObject studentObject = userObject.optJSONObject(STUDENT);

                int points = 0;
                String group = "";

                if(studentObject != null){
                    points = studentObject.getInt(POINTS);
                    group = studentObject.getString(GROUP_ID);
                }


                String email = userObject.getString(EMAIL);
                String country = userObject.getString(COUNTRY);
                String userId = userObject.getString(USER_ID);
                String imageUrl = userObject.getString(IMAGE_URL);
                EcampusStateManager ecampusStateManager = new EcampusStateManager(mContext);

                if (studentObject != null) {
                    // The group id arrives as a string. A non-numeric value throws
                    // NumberFormatException, which skips all later saves and the navigation.
                    ecampusStateManager.saveGroup(Integer.parseInt(group));
                }

                ecampusStateManager.savePoints(points);

                ecampusStateManager.saveCity(city);
                ecampusStateManager.savePhoneNumber(phoneNumber);
                ecampusStateManager.saveUserName(username);
                ecampusStateManager.saveUserLoginState(true);

                ecampusStateManager.saveCountry(country);
                ecampusStateManager.saveEmail(email);
                ecampusStateManager.saveImageUrl(imageUrl);
                ecampusStateManager.saveUserId(userId);
                ecampusStateManager.saveApiKey(apiKey);

                ecampusStateManager.saveFirstName(f_name);
                ecampusStateManager.saveLastName(lname);

                Intent intent = new Intent(mContext, SearchActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the current back stack, so Back from
                // SearchActivity does not return to the calling screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoadingDialog.getInstance(mContext).dismiss();
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This also runs after the error toast and after the success branch's own dismiss, so the
        // dialog is closed on every path past the null check.
        mLoadingDialog.dismiss();
    }
}
