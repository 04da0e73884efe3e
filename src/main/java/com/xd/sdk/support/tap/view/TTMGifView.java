/*
 * Plays an animated GIF as an android.graphics.Movie inside a custom View, scaled down to fit its
 * measure constraints and centered. onMeasure picks a uniform scale and size, and onLayout uses
 * that size to compute centering offsets. While the view is not paused, each onDraw advances the
 * frame time from the uptime clock, draws the frame and posts the next frame while the view counts
 * as visible. Visibility, screen state and pause state together decide whether that frame loop
 * keeps running.
 */
package com.xd.sdk.support.tap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class TTMGifView extends View {

    /**
     * Fallback loop length in milliseconds when the movie reports a zero duration, which also
     * keeps the modulo in updateAnimationTime from dividing by zero.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    /**
     * Position in milliseconds within the movie that drawMovieFrame renders; written by
     * updateAnimationTime, setMovieTime and read by setPaused.
     */
    private int mCurrentAnimationTime = 0;

    private float mLeft;
    private float mScale;
    private Movie mMovie;
    /**
     * Uptime at which playback position zero began; 0 means not yet anchored, so the next frame
     * update takes the current uptime.
     */
    private long mMovieStart;
    private float mTop;
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    private volatile boolean mPaused = false;
    private boolean mVisible = true;

    private int mMovieResourceId;

    public TTMGifView(Context context) {
        this(context, null);
    }

    public TTMGifView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TTMGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    private void drawMovieFrame(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        canvas.scale(mScale, mScale);
        // The offsets are divided by mScale because the canvas is already scaled; e.g. mLeft 50
        // with mScale 0.5 becomes 100 in scaled units, which lands at 50 pixels on screen.
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        // Skipping the post while hidden stops the frame loop; it restarts when a visibility
        // callback sets mVisible back to true.
        if (mVisible) {
            postInvalidateOnAnimation();
        }
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void updateAnimationTime() {
        long nowTime = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = nowTime;
        }
        int dur = mMovie.duration();
        if (dur == 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }
        // Elapsed time wraps around the duration to loop the animation, e.g. start 1000, now 3500,
        // duration 1000 gives frame time 500.
        mCurrentAnimationTime = (int) ((nowTime - mMovieStart) % dur);
    }

    public Movie getMovie() {
        return mMovie;
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mMovie != null) {
            if (!mPaused) {
                // Advance, draw, then schedule the next frame; the paused branch redraws the
                // frozen frame without scheduling another.
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the scaled movie; e.g. view width 400 and measured movie width 300 gives mLeft
        // 50.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2.0f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2.0f;
        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();

            /*
             * Calculate horizontal scaling
             */
            float scaleH = 1f;
            int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);

            // Only a bounded spec (AT_MOST or EXACTLY) can shrink the movie; the factor is never
            // below 1, so the movie is never enlarged.
            if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleH = movieWidth / (float) maximumWidth;
                }
            }

            /*
             * Calculate vertical scaling
             */
            float scaleW = 1f;
            int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);

            if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleW = movieHeight / (float) maximumHeight;
                }
            }

            /*
             * Calculate overall scale
             */
            mScale = 1f / Math.max(scaleH, scaleW);

            mMeasuredMovieWidth = (int) (movieWidth * mScale);
            mMeasuredMovieHeight = (int) (movieHeight * mScale);
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            /*
             * No movie set, just set minimum available size.
             */
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Each visibility callback overwrites mVisible, so whichever event arrived last decides
        // whether frames keep posting.
        mVisible = screenState == View.SCREEN_STATE_ON;
        invalidateView();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == View.VISIBLE;
        invalidateView();
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
        // Re-measuring is needed so mScale and the centering offsets match the new movie;
        // mMovieStart keeps its old value.
        requestLayout();
    }

    public void setMovieResource(int movieResourceId) {
        this.mMovieResourceId = movieResourceId;
        InputStream is = getResources().openRawResource(mMovieResourceId);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        requestLayout();
    }

    /**
     * Takes visible effect only while paused, because an unpaused onDraw recomputes the time from
     * the clock.
     */
    public void setMovieTime(int time) {
        mCurrentAnimationTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.mPaused = paused;
        if (!paused) {
            // Back-dates the start so playback resumes from the current frame, e.g. time 300 at
            // uptime 10000 sets the start to 9700.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }
}
