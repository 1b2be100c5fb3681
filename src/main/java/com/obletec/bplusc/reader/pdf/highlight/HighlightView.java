package com.obletec.bplusc.reader.pdf.highlight;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

/**
 * Highlight box kept in two forms: cropRect in crop coordinates and displayRect in view pixels,
 * mapped through matrix. Every change to cropRect must be followed by computeDisplayRect, as
 * moveBy and growBy do, or drawing and hit testing fall out of step.
 */
public class HighlightView {
	View hostView; // The View the crop rectangle is drawn on.

	Matrix matrix; // Maps crop coordinates to view coordinates.

	private RectF bounds; // The bounds of the picture being cropped.

	public RectF cropRect; // The crop rectangle.

	boolean selected;

	public Rect displayRect;

	/**
	 * The current crop mode.
	 */
	private CropMode mode = CropMode.None;

	/**
	 * The drawables that mark off the corners of the crop region.
	 */
	private Drawable cornerTopLeft;
	private Drawable cornerTopRight;
	private Drawable cornerBottomLeft;
	private Drawable cornerBottomRight;

	/**
	 * Whether the crop region is a circle instead of a rectangle.
	 */
	private boolean circular = false;

	/**
	 * Just some paint objects used in the draw function
	 **/
	private final Paint selectedPaint = new Paint();
	private final Paint unselectedPaint = new Paint();
	private final Paint borderPaint = new Paint();

	boolean hidden;

	public HighlightView(View hostView) {
		this.hostView = hostView;
	}

	/**
	 * Needs initialize to have loaded the drawables first. Right and bottom get 12 extra px before
	 * the 12 dp outward push, so those corners sit further out than the left and top ones.
	 */
	private void drawCorners(Canvas canvas) {
		int left = displayRect.left;
		int right = displayRect.right + 12;
		int top = displayRect.top;
		int bottom = displayRect.bottom + 12;

		// The distance in px the corners are pushed outward.
		int distance = dpToPx(12);

		// How large are the drawables?
		int left_edge = dpToPx(cornerTopLeft.getIntrinsicWidth());
		int top_edge = dpToPx(cornerTopLeft.getIntrinsicHeight());

		// Set the four bounds.
		left -= distance;
		top -= distance;
		right += distance;
		bottom += distance;

		// And draw them!
		// Upper left
		cornerTopLeft.setBounds(left, top, left + left_edge, top + top_edge);
		cornerTopLeft.draw(canvas);

		// Upper right.
		cornerTopRight.setBounds(right - left_edge, top, right, top + top_edge);
		cornerTopRight.draw(canvas);

		// Lower left
		cornerBottomLeft.setBounds(left, bottom - top_edge, left + left_edge,
				bottom);
		cornerBottomLeft.draw(canvas);

		// Lower right
		cornerBottomRight.setBounds(right - left_edge, bottom - top_edge,
				right, bottom);
		cornerBottomRight.draw(canvas);

	}

	/**
	 * Loads the four drawables used to draw the corners.
	 */
	private void loadCornerDrawables() {
		Resources r = hostView.getResources();
		cornerTopLeft = r.getDrawable(R.drawable.crop_top_left);
		cornerTopRight = r.getDrawable(R.drawable.crop_top_right);
		cornerBottomLeft = r.getDrawable(R.drawable.crop_bottom_left);
		cornerBottomRight = r.getDrawable(R.drawable.crop_bottom_right);

	}

	/**
	 * Maps a copy so cropRect itself is left unchanged; each edge is rounded to the nearest pixel.
	 * Needs matrix from initialize.
	 */
	private Rect computeDisplayRect() {
		RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right,
				cropRect.bottom);

		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top),
				Math.round(r.right), Math.round(r.bottom));
	}

	// Convenience method to convert DIPs into pixels
	public int dpToPx(float dp) {
		return (int) (dp
				* hostView.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getHandleAt(float inputX, float inputY) {
		// The result is a bit set of the grabbed edges: 2 left, 4 right,
		// 8 top, 16 bottom. 1 means nothing was grabbed, 32 means move.
		int mode = 32;

		// First we get the correct display rect
		Rect r = computeDisplayRect();

		if (circular) {
			// In circular mode, there is a move inside it, and a resize on the
			// circling circle.
			// To know where we are pressing,we'll calc the distance from the
			// middle
			// And if it's within 20px of the border,we'll resize. If it's
			// more, we'll assume a move.
			float dX = inputX - r.centerX();
			float dY = inputY - r.centerY();
			int distance = (int) Math.sqrt(dX * dX + dY * dY);
			// The center comes from the freshly mapped rect but the radius from the cached
			// displayRect; both hold the same value only while displayRect is current.
			int radius = displayRect.width() / 2;

			// If we are on the edge, we resize.
			if (Math.abs(distance - radius) <= 20) {
				if (Math.abs(dY) > Math.abs(dX)) {
					if (dY < 0) {
						// Top Area
						mode = 8;
					} else {
						// Bottom Area
						mode = 16;
					}
				} else {
					if (dX < 0) {
						// Left
						mode = 2;
					} else {
						// Right
						mode = 4;
					}
				}
			}
			// Else, if we are outside the region, nothing is grabbed
			else if (distance >= radius) {
				mode = 1;
			}
			// And next,if we're inside the inner region we will MOVE
		} else {
			// Rectangular mode.
			// Basically we are going to check which handles are pressed.
			// We could be pressing one border, the two border, the two opposite
			// corners, or any other possible combination.

			// We'll again take the four boundaries: top-left, bottom, left,
			// right
			int widthLeftEdge = dpToPx(cornerTopLeft.getIntrinsicWidth());
			int heightTopEdge = dpToPx(cornerTopLeft.getIntrinsicHeight());
			// On the left.
			boolean leftEdge = (inputX >= r.left - 20) // Not left than the
					// min
					&& (inputX <= r.left + widthLeftEdge); // Not more to the
			// right than the
			// bound
			// On the right
			boolean rightEdge = (inputX <= r.right + 20)
					&& (inputX >= r.right - widthLeftEdge);
			// On the top
			boolean topEdge = (inputY >= r.top - 20)
					&& (inputY <= r.top + heightTopEdge);
			// On the bottom
			boolean bottomEdge = (inputY <= r.bottom + 20)
					&& (inputY > r.bottom - heightTopEdge);
			// Collect the grabbed edges on top of "nothing grabbed".
			int edges = 1;
			if (leftEdge) {
				edges = edges | 2;
			}
			if (rightEdge) {
				edges = edges | 4;
			}
			if (topEdge) {
				edges = edges | 8;
			}
			if (bottomEdge) {
				edges = edges | 16;
			}
			// Also, if it's not on a edge but inside, we keep the move.
			if (edges != 1 || !r.contains((int) inputX, (int) inputY)) {
				mode = edges;
			}

		}
		return mode;
	}

	/**
	 * The handle comes from getHandleAt, and dx and dy are in view pixels. 1 does nothing, exactly
	 * 32 moves, and any other value resizes along its edge bits.
	 */
	public void dragBy(int handle, float dx, float dy, float touch_tolerance,
			float scale) {
		AppLogger.debug("HighlightView", "----start-----");
		AppLogger.debug("HighlightView", "input dx:" + dx + " dy:" + dy);

		Rect r = computeDisplayRect();
		if (handle == 1)
			return;

		if (handle == 32) {
			// Convert from display-relative pixels into crop pixels
			dx = (cropRect.width() / r.width()) * dx;
			dy = (cropRect.height() / r.height()) * dy;
			// And move.
			moveBy(dx, dy);
		} else {
			// Resizing from horizontal axis.
			if ((handle & 2) == 0 && (handle & 4) == 0) {
				dx = 0;
			}
			// And Vertical
			if ((handle & 8) == 0 && (handle & 16) == 0) {
				dy = 0;
			}

			// Convert from display-relative pixels into crop pixels
			dx = (cropRect.width() / r.width()) * dx / 2;
			dy = (cropRect.height() / r.height()) * dy / 2;

			// First we need to move the edge.
			float newDX = dx;
			float newDY = dy;
			AppLogger.debug("HighlightView", "mCropRect:" + cropRect);

			// Left and top handles flip the sign, so dragging them outward grows the box.
			newDX = ((handle & 2) != 0 ? -1 : 1) * newDX;
			newDY = ((handle & 8) != 0 ? -1 : 1) * newDY;
			// Also, we are only allowed to crop to a minimum size
			if (cropRect.bottom - cropRect.top - dy < 250 && newDY < 0) {
				// Too low to shrink any further.
			} else if (cropRect.right - cropRect.left - dx < 300 && newDX < 0) {
				// Too narrow to shrink any further.
			} else {
				growBy(newDX, newDY);
				// Then shift along the grabbed axes.
				float offsetX = 0;
				float offsetY = 0;
				// Shifts only along grabbed axes, matching the zeroing above.
				if ((handle & 2) == 0 && (handle & 4) == 0) {
					offsetX = 0;
				} else {
					offsetX = dx;
				}
				if ((handle & 16) == 0 && (handle & 8) == 0) {
					offsetY = 0;
				} else {
					offsetY = dy;
				}
				moveBy(offsetX, offsetY);

			}

		}
	}

	/**
	 * Unselected draws only a black border. Selected darkens everything outside the box through a
	 * DIFFERENCE clip, then restores the canvas before the corners so they are not clipped away.
	 */
	public void draw(Canvas canvas) {
		if (hidden)
			return;

		canvas.save();
		Path path = new Path();
		if (!isSelected()) {
			borderPaint.setColor(Color.BLACK);
			canvas.drawRect(displayRect, borderPaint);
		} else {
			Rect viewDrawingRect = new Rect();
			hostView.getDrawingRect(viewDrawingRect);

			if (circular) {
				float width = displayRect.width();
				float height = displayRect.height();

				path.addCircle(displayRect.left + (width / 2),
						displayRect.top + (height / 2), width / 2,
						Path.Direction.CW);
				borderPaint.setColor(0xffef04d6);
			} else {
				path.addRect(new RectF(displayRect), Path.Direction.CW);
				borderPaint.setColor(0xffff8a00);
			}

			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawRect(viewDrawingRect, isSelected() ? selectedPaint
					: unselectedPaint);
			canvas.restore();

			drawCorners(canvas);

		}

	}

	/**
	 * Must run before draw, getHandleAt or dragBy. The matrix is copied, but cropRect_ is kept by
	 * reference, so later moves change the caller's RectF.
	 */
	public void initialize(Matrix m, Rect imageRect, RectF cropRect_,
			boolean circle) {
		AppLogger.debug("HighlightView", "Matrix: " + m);
		matrix = new Matrix(m);

		cropRect = cropRect_;
		bounds = new RectF(imageRect);

		circular = circle;
		// Calculate the on-screen rectangle.
		displayRect = computeDisplayRect();

		// The outer color
		selectedPaint.setARGB(125, 50, 50, 50);
		unselectedPaint.setARGB(125, 50, 50, 50);

		// This is the border paint.
		borderPaint.setStrokeWidth(3);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		mode = CropMode.None;

		// Handles
		loadCornerDrawables();
	}

	/**
	 * Only a real change triggers a redraw.
	 */
	public void setMode(CropMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			hostView.invalidate();
		}
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Edges are truncated toward zero, not rounded.
	 */
	public Rect getCropRect() {
		return new Rect((int) cropRect.left, (int) cropRect.top,
				(int) cropRect.right, (int) cropRect.bottom);
	}

	/**
	 * Offsets first, then pulls the left and top edges and then the right and bottom edges back
	 * inside bounds. If the box is larger than bounds, the right and bottom clamp wins. Example:
	 * bounds 0..100 and rect -10..50 becomes 0..60.
	 */
	void moveBy(float dx, float dy) {
		AppLogger.debug("HighlightView", "move dx:" + dx + " dy:" + dy);
		cropRect.offset(dx, dy);

		// Put the cropping rectangle inside the image rectangle.
		cropRect.offset(Math.max(0, bounds.left - cropRect.left), Math.max(0,
				bounds.top - cropRect.top));

		cropRect.offset(Math.min(0, bounds.right - cropRect.right), Math.min(0,
				bounds.bottom - cropRect.bottom));

		displayRect = computeDisplayRect();
		hostView.invalidate();
	}

	/**
	 * Grows symmetrically. Growth is capped so the box never exceeds bounds, e.g. bounds width
	 * 500, width 400 and dx 80 makes dx 50. Widths under 105 are widened on both sides; no minimum
	 * height applies here. The box is then shifted back inside bounds.
	 */
	void growBy(float dx, float dy) {
		float minSizeWidth = 105f;
		float shrinkTop = 0;
		float shrinkMore = 0;
		RectF tempRect = new RectF(cropRect);
		// Now put the inset on the rect.
		if (dx > 0f && tempRect.width() + 2 * dx > bounds.width()) {
			dx = (bounds.width() - tempRect.width()) / 2f;
		}
		if (dy > 0f && tempRect.height() + 2 * dy > bounds.height()) {
			dy = (bounds.height() - tempRect.height()) / 2f;
		}
		tempRect.inset(-dx, -dy);

		// Now increase the size of it further if need to be.
		if (tempRect.width() < minSizeWidth) {
			shrinkMore = (minSizeWidth - tempRect.width()) / 2f;
			tempRect.inset(-shrinkMore, shrinkTop);

		}

		if (tempRect.left < bounds.left) {
			tempRect.offset(bounds.left - tempRect.left, 0);
		} else if (tempRect.right > bounds.right) {
			tempRect.offset(-(tempRect.right - bounds.right), 0);
		}
		// Shift the box vertically as necessary
		if (tempRect.top < bounds.top) {
			tempRect.offset(0, bounds.top - tempRect.top);
		} else if (tempRect.bottom > bounds.bottom) {
			tempRect.offset(0, -(tempRect.bottom - bounds.bottom));
		}
		// Put it on
		cropRect.set(tempRect);

		AppLogger.debug("HighlightView", "grow mCropRect:" + cropRect);
		// Then confirm and invalidate.
		displayRect = computeDisplayRect();
		hostView.invalidate();

	}

}
