/*
 * Downloads one image over HTTP on a background AsyncTask and shows it in an ImageView on the main
 * thread. The constructor keeps the URL and the view. setImage starts a new GetBitmap task, whose
 * doInBackground runs loadImage and whose onPostExecute puts a non-null bitmap into the view.
 * cancelAllThread cancels the task that setImage last started, so setImage must run first.
 */
package solrifen.e_campus.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This Client Class is used to asynchronously fetch images from the server
 */
public class MyImageLoader {

    private String mUrl;
    /**
     * Weak, so a pending download does not keep the view alive; get() returns null once the view
     * has been collected.
     */
    private WeakReference<ImageView> mImageView;
    GetBitmap getBitmap;

    public MyImageLoader(String url, ImageView imageView) {
        this.mUrl = url;
        this.mImageView = new WeakReference<>(imageView);
    }

    //start the AsyncTask
    public void setImage() {
        getBitmap = new GetBitmap();
        getBitmap.execute();
    }

    //Cancel the running task
    public void cancelAllThread(){
        // Passing true interrupts the download thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so the view is left as it was.
        getBitmap.cancel(true);
    }

    private Bitmap loadImage() {
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Only a 200 response is decoded. Any other code, or an IOException, ends in null, and
            // so does a body that BitmapFactory cannot decode.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return BitmapFactory.decodeStream(connection.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection and its stream, whatever the answer.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Asynchronous class to fetch image from url
     */
    private class GetBitmap extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadImage();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // If the view has been collected, setImageBitmap throws, the empty catch swallows
                // it, and nothing is shown.
                ImageView imageView = mImageView.get();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){

            }
        }
    }
}
