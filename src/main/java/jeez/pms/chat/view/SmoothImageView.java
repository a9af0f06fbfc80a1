/*
 * Animates this view between a thumbnail's on-screen rectangle, given through setOriginalInfo, and
 * its own laid-out place, by scaling and translating around its centre. A transform requested
 * before layout is parked in pendingMode. onSizeChanged replays it once a real size exists,
 * posting it so the layout pass finishes first. The listener receives the mode when each animation
 * ends.
 */
package jeez.pms.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-screen picture that grows out of the thumbnail's place on screen (transformIn) and
 * shrinks back into it (transformOut); the listener gets mode 1 or 2 when each ends.
 */
public class SmoothImageView extends ImageView {

	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;
	private static final long DURATION = 300;

	private int originalWidth, originalHeight, originalLocationX, originalLocationY;
	private int pendingMode;
	private TransformListener listener;

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		originalWidth = width;
		originalHeight = height;
		originalLocationX = locationX;
		originalLocationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		this.listener = listener;
	}

	public void transformIn() {
		start(STATE_TRANSFORM_IN);
	}

	public void transformOut() {
		start(STATE_TRANSFORM_OUT);
	}

	private void start(int mode) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingMode = mode;
			return;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Scale is thumbnail size over view size, and translation moves the view centre onto the
		// thumbnail centre. For example, a 100 px thumbnail centred at x 150 against a 1000 px
		// view centred at 500 gives sx 0.1 and tx -350. A zero original size keeps scale 1.
		float sx = originalWidth > 0 ? (float) originalWidth / getWidth() : 1f;
		float sy = originalHeight > 0 ? (float) originalHeight / getHeight() : 1f;
		float tx = originalLocationX + originalWidth / 2f - (location[0] + getWidth() / 2f);
		float ty = originalLocationY + originalHeight / 2f - (location[1] + getHeight() / 2f);
		final int m = mode;
		// Mode in jumps to the thumbnail geometry first and then animates to identity; mode out
		// animates from the current state toward the thumbnail.
		if (mode == STATE_TRANSFORM_IN) {
			setScaleX(sx);
			setScaleY(sy);
			setTranslationX(tx);
			setTranslationY(ty);
			animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0);
		} else {
			animate().scaleX(sx).scaleY(sy).translationX(tx).translationY(ty);
		}
		// The view's animator is shared between calls, so this listener replaces the one set by
		// any earlier transform.
		animate().setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onTransformComplete(m);
				}
			}
		}).start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingMode != 0 && w > 0 && h > 0) {
			final int mode = pendingMode;
			// pendingMode is cleared before posting, so a later size change does not replay the
			// same transform.
			pendingMode = 0;
			post(new Runnable() {
				@Override
				public void run() {
					start(mode);
				}
			});
		}
	}

	public interface TransformListener {
		void onTransformComplete(int mode);
	}
}
