/*
 * Opens the signed-in user's payment page in a WebView with JavaScript enabled, keeping every
 * navigation inside it and showing a progress bar while each page loads. The address is the base
 * URL plus the user id, followed by "group/" and the stored group id when the intent's "group"
 * extra is true, or by "class/" and the "class_id" extra otherwise. For example, user 42 and class
 * 7 give ".../42/class/7".
 */
package solrifen.e_campus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import solrifen.e_campus.R;
import solrifen.e_campus.preferences.EcampusStateManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PaymentActivity extends AppCompatActivity {
    private SmoothProgressBar mSmoothProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        mSmoothProgressBar = (SmoothProgressBar) findViewById(R.id.progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Defaults to false, so the class path is used when the extra is absent.
        boolean group = intent.getBooleanExtra("group",false);
        EcampusStateManager stateManager = new EcampusStateManager(this);
        String url = "https://www.payments.example/"+stateManager.getUserID()+"/";
        if (group) {
            url = url+"group/"+stateManager.getGroupId();
        }
        else {
            // A missing class_id extra yields -1 in the path.
            url = url +"class/" + intent.getIntExtra("class_id", -1);
        }
        WebView mPaymentWebView =  (WebView) findViewById(R.id.payment_webview);
        mPaymentWebView.getSettings().setJavaScriptEnabled(true);
        mPaymentWebView.setWebViewClient(new CustomWebView());

        mPaymentWebView.loadUrl(url );

    }

    /**
     * Every menu item, including the toolbar's back arrow, leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private class CustomWebView extends WebViewClient {


        /**
         * Loading every URL in the same view and returning true keeps links inside this WebView,
         * instead of handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is shown at each page start and hidden at each finish, so it follows
            // redirects and link clicks too.
            mSmoothProgressBar.setVisibility(View.GONE);
            Log.v("Well", "Well finished");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mSmoothProgressBar.setVisibility(View.VISIBLE);
            Log.v("Well", "Well");
        }
    }
}
