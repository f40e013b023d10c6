package InternetRadio.all;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a GIF file (the welcome ad) with android.graphics.Movie, looping, scaled to fill the view
 * while keeping its aspect ratio and centred.
 */
public class CustomGifView extends View
{
	private Movie mMovie;
	private long mMovieStart = 0;

	public CustomGifView(Context context, String filePath)
	{
		super(context);
		// Movie is drawn in software only.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// If decoding fails and mMovie is null, onDraw draws nothing.
		mMovie = Movie.decodeFile(filePath);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0)
		{
			return;
		}
		long now = SystemClock.uptimeMillis();
		// 0 means not started yet, so the first drawn frame sets the start time.
		if (mMovieStart == 0)
		{
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration <= 0)
		{
			// A zero duration would make the modulo divide by zero.
			duration = 1000;
		}
		mMovie.setTime((int) ((now - mMovieStart) % duration));

		// e.g. a 200x100 GIF in a 1080x1920 view is scaled by 5.4 and centred.
		float scale = Math.max((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		// Offsets are in movie pixels because the canvas is scaled. They go negative on the axis
		// that gets cropped.
		float left = (getWidth() / scale - mMovie.width()) / 2;
		float top = (getHeight() / scale - mMovie.height()) / 2;
		canvas.save();
		canvas.scale(scale, scale);
		mMovie.draw(canvas, left, top);
		canvas.restore();
		// Invalidating every frame keeps the animation looping.
		invalidate();
	}
}
