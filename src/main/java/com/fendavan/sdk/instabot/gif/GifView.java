package com.fendavan.sdk.instabot.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows either a bitmap or an animated Movie (a GIF). A movie is scaled to fill
 * the view, centred and cropped, and loops while playing; it starts playing when set.
 */
public class GifView extends ImageView {

    /**
     * Used for movies that report no duration, so the frame time stays well defined.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie movie;
    private boolean playing;
    /**
     * Uptime at which the movie would have started had it played without pauses; 0 until the
     * next frame after play() fixes it.
     */
    private long movieStart;
    private int movieTime;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovie(Movie movie) {
        super.setImageDrawable(null);
        this.movie = movie;
        movieTime = 0;
        movieStart = 0;
        playing = movie != null;
        // Movie frames are drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        movie = null;
        playing = false;
        super.setImageBitmap(bitmap);
    }

    /**
     * Removes the bitmap or movie shown.
     */
    public void clear() {
        movie = null;
        playing = false;
        setImageDrawable(null);
    }

    /**
     * Resumes the movie from where it was paused. Does nothing without a movie.
     */
    public void play() {
        if (movie != null && !playing) {
            playing = true;
            movieStart = 0;
            invalidate();
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        if (playing) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now - movieTime;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_MOVIE_DURATION;
            movieTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(movieTime);

        float scale = Math.max((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        int saveCount = canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(saveCount);

        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
