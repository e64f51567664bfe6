/*
 * A modal loading dialog with a transparent, title-less window that shows an asset GIF in a
 * WebView on API 14 and above, or a ProgressWheel on older versions. getInstance always builds a
 * new dialog and keeps it in a static field, dismiss clears that field, and a Back press cancels
 * whichever instance is stored there.
 */
package solrifen.e_campus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import solrifen.e_campus.R;

public class LoadingDialog extends Dialog {

	private static LoadingDialog mLoadingDialog;

	/**
	 * Each call only drops the previous instance from the field and does not dismiss it.
	 */
	public static synchronized LoadingDialog getInstance(Context context) {
		mLoadingDialog = null;
		mLoadingDialog = new LoadingDialog(context);
		return mLoadingDialog;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the field stops it from holding the dismissed dialog and its Context.
		mLoadingDialog = null;
	}

	/*
	 * Constructor for the loading dialog
	 */
	private LoadingDialog(Context context) {
		super(context);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate the view
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			WebView mWebView = (WebView) view.findViewById(R.id.loading_imgview);
			mWebView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, p);
			}
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			// The GIF is loaded from the app's assets folder.
			mWebView.loadUrl("file:///android_asset/loading.gif");
		} else {
			ProgressWheel mProgressWheel = (ProgressWheel) view
					.findViewById(R.id.loading_dialog);
			mProgressWheel.setVisibility(View.VISIBLE);
		}
		setContentView(view);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Because of setCancelable(false), super.onBackPressed does not cancel the dialog, so this
		// line cancels the latest getInstance result, which may be another dialog.
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
		}
	}
}
