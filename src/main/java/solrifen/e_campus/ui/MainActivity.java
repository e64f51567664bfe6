package solrifen.e_campus.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Minimal host for SubscriptionAdapter, whose unsubscribe task casts its context to this class to
 * show and hide a progress wheel. The wheel is created here and centred over the content.
 */
public class MainActivity extends AppCompatActivity {
    private ProgressWheel mProgressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressWheel = new ProgressWheel(this);
        mProgressWheel.setVisibility(View.GONE);
        addContentView(mProgressWheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void showProgressWheel(int visibility) {
        mProgressWheel.setVisibility(visibility);
    }
}
