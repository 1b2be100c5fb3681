/*
 * Holds one rendered bitmap for part of a page together with the geometry it was rendered at, and
 * draws it scaled to the page's current on-screen size. left, top, sourceWidth and sourceHeight
 * are the page's screen position and scaled size at render time; cropX, cropY, cropWidth and
 * cropHeight the render window. After recycle, draw does nothing.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * an image tile from a page
 */
public class PageTile {
	public Bitmap bitmap;
	public int pageIndex;
	public float left = 0;
	public float top = 0;
	public float sourceWidth = 0;
	public float sourceHeight = 0;
	public int cropX, cropY, cropWidth, cropHeight;
	private Paint paint;
	private Matrix matrix;

	public PageTile(int index, float left, float top, float sourceWidth,
			float sourceHeight, int cropX, int cropY, int cropWidth,
			int cropHeight, Bitmap bitmap) {
		this.left = left;
		this.top = top;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
		this.cropX = cropX;
		this.cropY = cropY;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		this.pageIndex = index;
		this.bitmap = bitmap;
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
		}
		// A null bitmap makes later draw calls return at the guard before touching the nulled
		// matrix and paint.
		bitmap = null;
		matrix = null;
		paint = null;
	}

	public void draw(Canvas c, float destLeft, float destTop,
			float destRight, float destBottom) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		
		// Scale is the current page width over the width at render time, applied uniformly with
		// xScale; e.g. rendered at width 1200 and drawn at 1800, the bitmap is enlarged 1.5x.
		float xScale = destRight / sourceWidth;
		float yScale = destBottom / sourceHeight;
		float bmpXoffset = cropX * xScale;
		float bmpYoffset = cropY * xScale;
		float bmpDestleft = left - cropX + bmpXoffset;
		float bmpDestTop = top - cropY + bmpYoffset;
		// draw the bitmap within the layout params using
		// the destinations supplied instead. first,
		// determine the scale to use to present the bitmap.
		matrix.reset();
		matrix.setScale(xScale, xScale);
		// The translation reduces to destLeft - bmpXoffset and destTop - bmpYoffset, placing the
		// window relative to the page's current position.
		matrix.postTranslate(bmpDestleft - bmpXoffset + (destLeft - bmpDestleft),
				bmpDestTop - bmpYoffset + (destTop - bmpDestTop));
		c.drawBitmap(bitmap, matrix, paint);

	}
}
