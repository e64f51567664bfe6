package solrifen.e_campus.ui.GifImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Uses {@link Movie} to decode  the GIF
 */
public class GifLoader extends View {
    private Movie mMovie;

    //An input stream is used to read the Gif.
    public GifLoader(Context context, InputStream gifStream){
        super(context);
        // decodeStream returns null for unreadable data, so the stream must hold a decodable GIF
        // before onDraw runs.
        mMovie = Movie.decodeStream(gifStream);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw shows the frame for the time now and asks for the next, so the GIF plays.
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) (SystemClock.uptimeMillis() % duration) : 0);
        // The movie's top-left corner lands on the view's centre.
        mMovie.draw(canvas,getWidth()/2,getHeight()/2);
        invalidate();
    }
}
