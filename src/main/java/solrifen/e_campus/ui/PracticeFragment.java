/*
 * Shows practice material from the server in a WebView for the host search activity, or a payment
 * prompt when the group subscription is unpaid. onAttach stores the activity and a state manager
 * in static fields and gives the activity two callbacks. onCreateView then fills the static view
 * fields and the user. Both must have run before either callback or the static getPractice is
 * used, because those read the static fields directly.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.interfaces.UpdatePractice;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.UserUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PracticeFragment extends Fragment {

    /**
     * Static so that the static getPractice and clearData can reach the views; each new instance
     * overwrites what an earlier one stored.
     */
    private static User mUser;
    private static WebView mContentRead;
    private static Button mMakePayment;
    private static TextView mMakePaymentTv;
    private static SearchActivity mSearchActivity;
    private static EcampusStateManager mStateManager;

    public PracticeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice, container, false);
        mMakePayment = (Button) view.findViewById(R.id.make_payment);
        mMakePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mSearchActivity, PaymentActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing PaymentActivity
                // in the task and brings that one forward instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("group", true);
                startActivity(intent);
            }
        });
        mMakePaymentTv = (TextView) view.findViewById(R.id.payment_tv);
        mContentRead = (WebView) view.findViewById(R.id.content_read);
        mContentRead.getSettings().setJavaScriptEnabled(true);
        mContentRead.setWebViewClient(new CustomWebView());
        mUser = UserUtilities.getUser(mSearchActivity);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        ReadFragment.stopSpeaking();
    }

    /*
     * Loads practice content: by content id for tertiary users, otherwise by search text.
     * */
    public static void getPractice(String... searchText){
        // Only the first argument is used, and at least one must be passed; a null first argument
        // leaves the WebView unchanged. The encoded text is written back into that array slot, so
        // a caller passing its own array sees it changed.
        if (searchText[0] != null){
            String mUrl;
            // The text is form-encoded for the query, e.g. "linear algebra" becomes
            // "linear+algebra" and "c++ & c#" becomes "c%2B%2B+%26+c%23".
            try {
                searchText[0] = URLEncoder.encode(searchText[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A group id of 3 sends the text as content_id to the extra-practice path; any other
            // id sends it as the search parameter to the practice path, e.g. MAIN_URL_V2 +
            // PRACTICE + USER_ID + "=<id>&" + SEARCH_TEXT + "=<encoded text>".
            if(mUser.getmStudent().getmGroupId() == 3)
                mUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.EXTRA_PRACTICE + ApiConstants.USER_ID +"=" + mStateManager.getUserID() + "&" + "content_id" + "=" + searchText[0];
            else
                mUrl = ApiConstants.MAIN_URL_V2 + ApiConstants.PRACTICE + ApiConstants.USER_ID + "=" + mStateManager.getUserID() + "&" + ApiConstants.SEARCH_TEXT + "=" + searchText[0];
            // Made visible again here because the unpaid branch of the first callback hides it.
            mContentRead.setVisibility(View.VISIBLE);
            mContentRead.loadUrl(mUrl);
            Log.v("Practice", mUrl);
        }
    }

    public static void clearData() {
        // Loading about:blank empties the page but leaves the WebView's visibility unchanged.
        mContentRead.loadUrl("about:blank");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mSearchActivity = (SearchActivity)activity;
        mStateManager = new EcampusStateManager(mSearchActivity);
        // Unpaid users get the payment prompt whatever the input; paid users get a practice load
        // only for non-null input.
        mSearchActivity.setmUpdatePractice(new UpdatePractice() {
            @Override
            public void updatePratice(@Nullable String textOrId) {
                GroupSubscription groupSubscription = User.getUserGroupSubscription(mSearchActivity);
                boolean isPaid = groupSubscription.isPaid();
                if(!isPaid) {
                    mContentRead.setVisibility(View.GONE);
                    mMakePayment.setVisibility(View.VISIBLE);
                    mMakePaymentTv.setVisibility(View.VISIBLE);
                    // Group 1 names BECE in the unpaid message; any other group value names
                    // WASSCE.
                    mMakePaymentTv.setText(mStateManager.getGroup() == 1 ? getString(R.string.unpaid_subs, "BECE") : getString(R.string.unpaid_subs, "WASSCE"));
                } else {
                    if(textOrId != null) {
                        getPractice(textOrId);
                    }
                }
            }
        });
        // Unlike the callback above, this one loads any non-null content id without checking
        // payment.
        mSearchActivity.setmUpdatePracticeT(new UpdatePractice() {
            @Override
            public void updatePratice(@Nullable String contentId) {
                if (contentId != null) {
                    getPractice(contentId);
                }
            }
        });
    }

    private class CustomWebView extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v("Well", "Well finished");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("Well", "Well");
        }
    }
}
