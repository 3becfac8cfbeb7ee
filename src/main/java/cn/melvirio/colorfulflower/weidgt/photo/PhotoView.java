/*
 * Shows a picture through two matrices. baseMatrix fits and centres the drawable in the view, and
 * zoomMatrix holds the user's zoom and drag on top of it. Pinches and double taps go through zoom,
 * and drags through onScroll. Every change ends in apply, which combines the two, keeps the
 * picture centred or edge-filling, and sets the result as the image matrix. A new drawable clears
 * the zoom, and a size change refits.
 */
package cn.melvirio.colorfulflower.weidgt.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大或复原、拖动查看
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called directly because setImageMatrix only takes effect with the MATRIX scale
		// type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// GestureDetector reports the distance from the new point back to the last one, so
				// negating it moves the picture with the finger.
				zoomMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					zoomMatrix.reset();
					apply();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/** The zoom over the fitted picture: 1 when not zoomed. */
	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		// zoomMatrix only ever gets uniform scales and translations, so its x scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	public void zoom(float factor, float focusX, float focusY) {
		// The target is held between 1 and 4 and the step is recomputed from it: at scale 3, a
		// factor of 2 aims at 6, is held at 4, and applies 4 / 3.
		float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
		factor = target / getScale();
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoomMatrix.reset();
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the picture into the view, centred. */
	private void fit() {
		Drawable d = getDrawable();
		// There is nothing to fit before layout, or for a drawable with no intrinsic size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		apply();
	}

	/** Keeps the zoomed picture over the view, then shows it. */
	private void apply() {
		Drawable d = getDrawable();
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(zoomMatrix);
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(r);
			float dx = 0, dy = 0;
			if (r.width() <= getWidth()) {
				// A picture 200 wide in a view 300 wide with its left edge at 30 moves by (300 -
				// 200) / 2 - 30 = 20.
				dx = (getWidth() - r.width()) / 2 - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < getWidth()) {
				dx = getWidth() - r.right;
			}
			if (r.height() <= getHeight()) {
				dy = (getHeight() - r.height()) / 2 - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < getHeight()) {
				dy = getHeight() - r.bottom;
			}
			// The correction also goes into zoomMatrix, so the next gesture starts from the
			// bounded position.
			zoomMatrix.postTranslate(dx, dy);
			m.postTranslate(dx, dy);
		}
		setImageMatrix(m);
	}
}
