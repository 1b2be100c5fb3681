/*
 * Shows a page bitmap in an ImageView driven by a matrix, overlays an optional higher-resolution
 * PageTile, and draws crop regions (HighlightView) that the user drags. The display matrix is
 * baseMatrix followed by supplementMatrix; zoom and pan only change supplementMatrix, and each
 * change is pushed with setImageMatrix and then corrected by fitToBounds or clampToRegion. When a
 * zoom animation ends, scheduleRefresh posts message 100 to RefreshHandler, which calls renderTile
 * to replace the tile using the geometry from setTileGeometry. Touches move or resize the first
 * region, and a three-button toolbar built by attachToolbar hides on touch and is repositioned on
 * release.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.pdf.highlight.CropActionListener;
import com.obletec.bplusc.reader.pdf.highlight.CropMode;
import com.obletec.bplusc.reader.pdf.highlight.HighlightView;
import com.foxit.a.a_2;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * @description 裁剪页面上画的虚线等View的载体
 */
public class CropImageView extends ImageView {
	/**
	 * Full page image drawn by ImageView; replaced, with the old one recycled, in setImageBitmap,
	 * and its size drives fitToBounds.
	 */
	protected Bitmap bitmap;
	/**
	 * Source of tile bitmaps in renderTile; while it is null, renderTile returns no tile.
	 */
	private a_2 renderer;
	private int pageIndex;
	private int pageWidth;
	private int pageHeight;
	/**
	 * Last touch point; ACTION_MOVE measures drag deltas from it and then moves it to the new
	 * point.
	 */
	float downX;
	float downY;
	/**
	 * Handle code from HighlightView.getHandleAt on ACTION_DOWN, passed to dragBy; the value 32
	 * selects CropMode.Move, any other value CropMode.Grow.
	 */
	int activeHandle;

	/**
	 * Higher-resolution overlay owned by this view; RefreshHandler, releaseTile and release
	 * recycle it before dropping it.
	 */
	PageTile tile;
	/**
	 * Per-axis ratios from setTileGeometry; renderTile multiplies the zoom by them to size the
	 * rendered tile.
	 */
	private float ratioX;
	private float ratioY;

	protected Matrix baseMatrix = new Matrix(); // base matrix is the matrix
	// where there is no scale
	/**
	 * this matrix may be scaled up or down appropriately for the current
	 * image View size
	 */
	protected Matrix supplementMatrix = new Matrix(); // supplement matrix is
	// the matrix where
	// there is scale
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch buffer shared by every getMatrixValue call, so each value must be read before the
	 * next call overwrites it.
	 */
	private final float[] matrixValues = new float[9];
	int selectedIndex = -1;
	int hoverIndex = -1;
	/**
	 * Limits enforced by zoomAround on every zoom, including each ZoomAnimator frame and the
	 * back-key return to 1.
	 */
	float maxScale = 5;
	float minScale = 1;

	/**
	 * Scale that fits the page to the screen, set by computeFitScale and applied on each
	 * setImageBitmap.
	 */
	private float fitScale;

	/**
	 * Message code for the debounced refresh; RefreshHandler matches it as the literal 100.
	 */
	private final int refreshMessage = 100;

	LinearLayout toolbar;

	/**
	 * While false, onTouchEvent returns false so touches pass on and regions cannot be dragged.
	 */
	private boolean touchEnabled = false;
	private Context context;

	protected Handler handler = new Handler();
	/**
	 * Crop regions drawn in onDraw; only the first takes touches. release sets it to null, after
	 * which addRegion and removeRegion leave it alone.
	 */
	public ArrayList regions;

	private RelativeLayout parentLayout;

	HighlightView activeRegion;

	/**
	 * Tile position within the page in unscaled units; multiplied by the current scale and
	 * subtracted from the supplement translation to place the tile.
	 */
	private float offsetX;
	private float offsetY;

	private Handler refreshHandler = new RefreshHandler(this);

	CropActionListener cropActionListener;

	private PageChangeListener pageChangeListener;

	private AdapterCallback adapterCallback;

	private int toolbarButtonWidth;
	private int toolbarButtonHeight;

	/**
	 * width and height are the page size used for the fit scale, centring and tile size; hasState
	 * is not read here.
	 */
	public CropImageView(Context context, int width, int height,
			boolean hasState) {
		super(context);

		tile = null;
		regions = new ArrayList();
		activeRegion = null;
		this.pageHeight = height;
		this.pageWidth = width;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// MATRIX scale type makes ImageView draw through setImageMatrix, which every zoom and pan
		// relies on.
		setScaleType(ImageView.ScaleType.MATRIX);
		toolbarButtonWidth = context.getResources().getDimensionPixelSize(
				R.dimen.float_toolbar_button_width);
		toolbarButtonHeight = context.getResources().getDimensionPixelSize(
				R.dimen.float_toolbar_button_height);
	}

	// 使得裁剪框不能越过View的边界
	private void clampToRegion(HighlightView r) {
		Rect cropRect = r.displayRect;
		// dLeft or dTop is positive when the region sticks out past the left or top edge, dRight
		// or dBottom negative when past the right or bottom; e.g. displayRect.left 20 px left of
		// getLeft() gives dLeft 20, and the image pans right by 20.
		int dLeft = Math.max(0, getLeft() - cropRect.left);
		int dRight = Math.min(0, getRight() - cropRect.right);

		int dTop = Math.max(0, getTop() - cropRect.top);
		int dBottom = Math.min(0, getBottom() - cropRect.bottom);
		// A left or top overflow wins; the opposite edge is used only when the first is zero.
		dLeft = dLeft == 0 ? dRight : dLeft;
		dTop = dTop == 0 ? dBottom : dTop;
		if (dLeft != 0 || dTop != 0) {
			panBy(dLeft, dTop);
		}

	}

	// 裁剪框出来的时候，toolbar放在裁剪框的下方边缘
	private void positionToolbar(HighlightView region) {
		Rect cropRect = region.displayRect;
		float regionWidth = cropRect.width();
		float regionHeight = cropRect.height();

		// place the toolbar at the bottom of the region
		int x = cropRect.left + (cropRect.right - cropRect.left) / 2;

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Centres the toolbar on x, then keeps it between 0 and screenWidth minus its width.
		int toolbarX = Math.max(0, x - toolbar.getWidth() / 2);
		toolbarX = Math.min(PDFMainActivity.screenWidth - toolbar.getWidth(),
				toolbarX);

		// The toolbar goes inside the region, 30 px above its bottom, only when the region exceeds
		// it by 40 px in width and 60 px in height; otherwise 30 px below. E.g. a 400x200 region
		// and a 300x80 toolbar fit (400 > 340, 200 > 140), so toolbarY = bottom - 110.
		boolean widthFit = regionWidth > 40 + toolbar.getWidth();
		boolean heightFit = regionHeight > 60 + toolbar.getHeight();
		int toolbarY = (widthFit && heightFit) ? cropRect.bottom
				- (30 + toolbar.getHeight()) : cropRect.bottom + 30;

		p.setMargins(toolbarX, toolbarY, 0, 0);
		toolbar.setLayoutParams(p);
		toolbar.setVisibility(View.VISIBLE);
	}

	// 在最大比例的时候的比例，最接近屏幕的比例
	private void computeFitScale() {
		// Portrait takes the smaller ratio so the whole page fits; landscape takes the larger so
		// the page covers the screen. E.g. screen 1080x1920, page 600x800: ratios 1.8 and 2.4,
		// giving 1.8 or 2.4.
		float fitWidth = (float) PDFMainActivity.screenWidth / (float) pageWidth;
		float fitHeight = (float) PDFMainActivity.screenHeight
				/ (float) pageHeight;
		if (ReaderPreferences.isHorizontalScreen()) {
			fitScale = Math.max(fitWidth, fitHeight);
		} else {
			fitScale = Math.min(fitWidth, fitHeight);
		}
	}

	// 按照当前比例进行渲染
	final PageTile renderTile() {
		PageTile retval = null;
		try {
			// The page-change callback fires before any check, so it runs even when no tile is
			// made.
			if (pageChangeListener != null) {
				pageChangeListener.onPageChanged(pageIndex);
			}
			// The view's id serves as the page number for the selected-page check and the render
			// call, while the returned PageTile records pageIndex.
			int index = getId();
			if (renderer == null
					|| (context != null && index != ((PDFMainActivity) context)
							.getSelectedPage())) {
				return null;
			}
			// Below 1.5x zoom no tile is made and the base bitmap is drawn alone.
			float scale = this.getScale();
			if (scale < 1.5f)
				return null;
			if (adapterCallback != null) {
				adapterCallback.onTileRequested();
			}
			float scaleX = scale * ratioX;
			float scaleY = scale * ratioY;
			// Screen position of the page origin: the supplement translation minus the tile offset
			// at this scale.
			int pageTop = (int) (getMatrixValue(supplementMatrix, Matrix.MTRANS_Y) - scale
					* offsetY);
			int pageLeft = (int) (getMatrixValue(supplementMatrix, Matrix.MTRANS_X) - scale
					* offsetX);
			int screenW = PDFMainActivity.screenWidth;
			int screenH = PDFMainActivity.screenHeight;
			float tileWidth = (float) getPageWidth() * scaleX;
			float tileHeight = (float) getPageHeight() * scaleY;
			if (scaleX <= 1 && scaleY <= 1) {
				return null;
			}
			// The render window starts at the smaller of two candidate origins and its size is the
			// scaled page capped at the screen. E.g. scale 2, offsetX 10, translation -300:
			// pageLeft -320 against -20, so pdfLeft is -320.
			int pdfLeft = (int) (-scale * offsetX);
			int pdfTop = (int) (-scale * offsetY);
			pdfLeft = pageLeft > pdfLeft ? pdfLeft : pageLeft;
			pdfTop = pageTop > pdfTop ? pdfTop : pageTop;
			int pdfWidth = (int) (scale * (float) getPageWidth());
			int pdfHeight = (int) (scale * (float) getPageHeight());
			pdfWidth = screenW > pdfWidth ? pdfWidth : screenW;
			pdfHeight = screenH > pdfHeight ? pdfHeight : screenH;
			float tileLeft = getMatrixValue(supplementMatrix,
					Matrix.MTRANS_X) - scale * offsetX;
			float tileTop = getMatrixValue(supplementMatrix,
					Matrix.MTRANS_Y) - scale * offsetY;
			// The returned bitmap covers the window at tileWidth x tileHeight; the PageTile takes
			// it and later recycles it.
			android.graphics.Bitmap bitmap = renderer.a(index, pdfLeft, pdfTop,
					pdfWidth, pdfHeight, tileWidth, tileHeight, 0);
			retval = new PageTile(getPageIndex(), tileLeft, tileTop, scale
					* (float) getPageWidth(), scale
					* (float) getPageHeight(), pdfLeft, pdfTop, pdfWidth,
					pdfHeight, bitmap);
			return retval;
		} catch (OutOfMemoryError oom) {
			return null;
		}
	}

	private LinearLayout createToolbar() {
		LinearLayout tb = new LinearLayout(context);
		tb.setOrientation(LinearLayout.HORIZONTAL);
		// Button ids 0, 1 and 2 (crop, reset, cancel) are what ToolbarClickListener switches on,
		// so these arrays must stay in this order.
		int icons[] = { R.drawable.sharetoolbar_btn_left,
				R.drawable.sharetoolbar_btn_mid,
				R.drawable.sharetoolbar_btn_right };
		int labels[] = { R.string.crop_button_crop, R.string.crop_button_reset,
				R.string.crop_button_cancel };
		for (int i = 0; i < icons.length; i++) {
			Button b = new Button(context);
			b.setId(i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					toolbarButtonWidth, toolbarButtonHeight);
			b.setOnClickListener(toolbarClickListener);
			tb.addView(b, params);
			b.setBackgroundResource(icons[i]);
			b.setText(labels[i]);
			b.setTextSize(14);
		}
		return tb;
	}

	protected float getMatrixScaleX(Matrix matrix) {
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	protected float getMatrixValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void zoomToCenter(float scale) {
		zoomAround(scale, (float) getWidth() / 2, (float) getHeight() / 2);
	}

	/**
	 * Only the supplement matrix moves; the combined matrix is then reapplied to the ImageView.
	 */
	public void translateBy(float x, float y) {
		supplementMatrix.postTranslate(x, y);
		setImageMatrix(getDisplayMatrix());
	}

	// 根据屏幕进行缩放，缩放后立即检查图片是否位于屏幕中，若越过了屏幕，则进行位置校正
	protected void zoomAround(float scale, float centerX, float centerY) {
		// The scale is clamped to minScale..maxScale, then turned into a factor against the
		// current scale because postScale multiplies. E.g. current 2, requested 6: clamped to 5,
		// factor 2.5.
		float deltaScale;
		if (scale > maxScale) {
			scale = maxScale;
		} else if (scale < minScale) {
			scale = minScale;
		}

		deltaScale = scale / getScale();
		supplementMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getDisplayMatrix());
		// Recentres or closes edge gaps so the zoomed image does not drift off screen.
		fitToBounds(true, true);
	}

	// 图块在库中的位置坐标以及占比，为了对应到页面的坐标上
	public void setTileGeometry(float left, float top, float imageRatioWidth,
			float imageRatioHeight) {
		// Read only by renderTile and onDraw, so these must be set before a tile is rendered.
		offsetX = left;
		offsetY = top;
		ratioX = imageRatioWidth;
		ratioY = imageRatioHeight;
	}

	/**
	 * @param destScale
	 *            所需的缩放比例
	 * @param centerX
	 *            中心的X坐标
	 * @param centerY
	 *            中心的Y坐标
	 * @param durationTime
	 *            动画持续的时间
	 * @param latch
	 *            每一帧之后计数减一，可为null
	 */
	protected void animateZoom(final float destScale, final float centerX,
			final float centerY, final float durationTime,
			final CountDownLatch latch) {

		// Rate in scale units per millisecond; e.g. 1 to 3 over 200 ms gives 0.01, so ZoomAnimator
		// targets 1.5 after 50 ms.
		final float scale = (destScale - this.getScale()) / durationTime;
		final float currentScale = this.getScale();
		// 在指定的时间内得到当前进行缩放到的比例
		final long startTime = System.currentTimeMillis();
		// Frames run on this view's handler; ZoomAnimator reposts itself until the duration has
		// passed.
		handler.post(new ZoomAnimator(this, durationTime, startTime,
				currentScale, scale, centerX, centerY, latch));
	}

	public void setPageIndex(int index) {
		pageIndex = index;
	}

	// 图像的切换框相关
	public void attachToolbar(RelativeLayout parentLayout_) {
		parentLayout = parentLayout_;

		// The toolbar is built once and reused; removing it first keeps re-attaching to the same
		// layout from adding it twice, which Android rejects for a view that already has a parent.
		if (toolbar == null) {
			toolbar = createToolbar();
		}

		parentLayout.removeView(toolbar);

		// place the toolbar at the bottom of the screen
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The left margin centres the three buttons; the top margin puts them on the bottom edge
		// of the screen.
		p.setMargins((PDFMainActivity.screenWidth - toolbarButtonWidth * 3) / 2,
				PDFMainActivity.screenHeight - toolbarButtonHeight, 0, 0);

		toolbar.setLayoutParams(p);
		toolbar.setVisibility(View.VISIBLE);

		parentLayout.addView(toolbar);
	}

	public void setCropActionListener(CropActionListener listener) {
		cropActionListener = listener;
	}

	public void removeRegion(HighlightView r) {
		if (regions != null && regions.contains(r)) {
			regions.remove(r);
		}

		this.invalidate();
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	void setAdapterCallback(AdapterCallback callback) {
		adapterCallback = callback;
	}

	public void setRenderer(a_2 renderer) {
		this.renderer = renderer;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	// 图片进行移动，若越过了屏幕则进行位置校正
	protected void fitToBounds(boolean scrollHorizontal, boolean scrollVertical) {
		// Without a bitmap nothing is corrected.
		if (bitmap != null) {
			float destY = 0;
			float destX = 0;
			Matrix m = getDisplayMatrix();
			// Mapping the bitmap bounds through the display matrix gives the image's on-screen
			// rectangle.
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			m.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			if (scrollVertical) {
				int viewHeight = getHeight();
				// Smaller than the view: centre it; larger: close a gap at the top or bottom. E.g.
				// view 1000, image 800 at top 50: destY = 100 - 50 = 50, so the top moves to 100.
				if (height < viewHeight) {
					destY = ((viewHeight - height) / 2) - rect.top;
				} else if (rect.top > 0) {
					destY = -rect.top;
				} else if (rect.bottom < viewHeight) {
					destY = getHeight() - rect.bottom;
				}
			}

			if (scrollHorizontal) {

				int viewWidth = getWidth();
				// Same rule horizontally.
				if (width < viewWidth) {
					destX = ((viewWidth - width) / 2) - rect.left;
				} else if (rect.left > 0) {
					destX = -rect.left;
				} else if (rect.right < viewWidth) {
					destX = viewWidth - rect.right;
				}

			}
			translateBy(destX, destY);
			setImageMatrix(getDisplayMatrix());
		}
	}

	public int getPageHeight() {
		return pageHeight;
	}

	protected void panBy(float distanceX, float distanceY) {
		translateBy(distanceX, distanceY);
		setImageMatrix(getDisplayMatrix());
	}

	public void addRegion(HighlightView r) {
		if (regions != null) {
			regions.add(r);
		}

		this.invalidate();
	}

	// 图片的居中显示
	public void centerImage() {
		// Shifts by half the leftover space per axis as a relative move; a page larger than the
		// screen stays put. E.g. screen width 1080, page 600 at scale 1.5 is 900 wide, so deltaX
		// is 90.
		float width = this.getPageWidth() * getScale();
		float height = this.getPageHeight() * getScale();
		float deltaX = PDFMainActivity.screenWidth - width;
		float deltaY = PDFMainActivity.screenHeight - height;
		deltaX = deltaX > 0 ? deltaX / 2 : 0;
		deltaY = deltaY > 0 ? deltaY / 2 : 0;
		translateBy(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	public float getScale() {
		// Only the supplement matrix's x scale is read, so any scale in baseMatrix is not counted.
		return getMatrixScaleX(supplementMatrix);
	}

	protected Matrix getDisplayMatrix() {
		// Rebuilt into one reused instance per call, so callers must not keep the returned object
		// across calls.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(supplementMatrix);
		return displayMatrix;
	}

	public void scheduleRefresh() {
		// Debounce: each call cancels the pending refresh and restarts the 300 ms wait, so only
		// the last call of a burst renders a tile.
		if (refreshHandler.hasMessages(refreshMessage)) {
			refreshHandler.removeMessages(refreshMessage);
		}
		refreshHandler.sendEmptyMessageDelayed(refreshMessage, 300);
	}

	// remove all regions
	public void clearRegions() {
		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
		if (regions != null) {
			regions.clear();
		}
		this.invalidate();
	}

	// 回收资源
	public void release() {
		// Afterwards renderer is null, so renderTile returns no tile.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (tile != null) {
			tile.recycle();
		}
		tile = null;
		if (regions != null) {
			regions.clear();
		}
		regions = null;
		cropActionListener = null;
		adapterCallback = null;
		context = null;
		renderer = null;
	}

	public void releaseTile() {
		if (tile != null) {
			tile.recycle();
		}
		tile = null;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	protected void onDraw(Canvas c) {
		// Base bitmap first, then the tile over it, then the regions on top; a recycled bitmap is
		// skipped because Android cannot draw one.
		if (bitmap != null && !bitmap.isRecycled())
			super.onDraw(c);

		if (tile != null) {
			// offset the background tile by the supplement matrix
			float x = getMatrixValue(supplementMatrix, Matrix.MTRANS_X)
					- (offsetX * getScale());

			float y = getMatrixValue(supplementMatrix, Matrix.MTRANS_Y)
					- (offsetY * getScale());

			PageTile t = tile;
			t.draw(c, x, y, (float) getPageWidth() * getScale(),
					(float) getPageHeight() * getScale());
		}

		if (regions != null) {
			for (int i = 0; i < regions.size(); i++) {
				HighlightView r = (HighlightView) regions.get(i);
				r.draw(c);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The first back press is tracked and consumed so onKeyUp can act on it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// Releasing back while zoomed in returns to scale 1 and consumes the key; at scale 1 back
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()
				&& (this.getScale() > 1.0f)) {
			this.zoomToCenter(1.0f);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			return false;
		}

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (toolbar != null) {
				// The toolbar hides during a drag and is repositioned on ACTION_UP.
				toolbar.setVisibility(View.INVISIBLE);
			}

			Iterator<HighlightView> i = regions.iterator();

			// only the first region takes the touch
			if (i.hasNext()) {
				HighlightView r = i.next();

				int edge = r.getHandleAt(ev.getX(), ev.getY());
				activeHandle = edge;
				activeRegion = r;
				downX = ev.getX();
				downY = ev.getY();
				activeRegion
						.setMode(activeHandle == 32 ? CropMode.Move
								: CropMode.Grow);

			}

			break;

		case MotionEvent.ACTION_UP:
			if (activeRegion != null) {
				// Ending a drag resets the mode and places the toolbar against the region's final
				// rectangle.
				activeRegion.setMode(CropMode.None);
				positionToolbar(activeRegion);
			}

			activeRegion = null;

			break;

		case MotionEvent.ACTION_MOVE:
			if (activeRegion != null) {
				// dragBy gets the movement since the previous event, not since ACTION_DOWN, so
				// downX and downY advance each time; the image is then panned if the region
				// crossed the view edge.
				activeRegion.dragBy(activeHandle, ev.getX() - downX, ev.getY()
						- downY, ev.getX(), ev.getY());
				downX = ev.getX();
				downY = ev.getY();
				clampToRegion(activeRegion);
			}
			break;

		}

		// Every action is consumed while touch is enabled, including ones not handled above.
		return true;
	}

	public void setImageBitmap(Bitmap bitmap) {
		// The new bitmap is handed to ImageView before the old one is recycled, so the view never
		// holds a recycled bitmap; the page is then zoomed to fitScale about the screen centre and
		// centred.
		super.setImageBitmap(bitmap);
		if (this.bitmap != null && !this.bitmap.isRecycled())
			this.bitmap.recycle();
		this.bitmap = bitmap;

		computeFitScale();
		zoomAround(fitScale, PDFMainActivity.screenWidth / 2.0f,
				PDFMainActivity.screenHeight / 2.0f);
		centerImage();
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
	}

	/**
	 * Field initialisers run before the constructor body, so this is ready when createToolbar
	 * attaches it.
	 */
	private View.OnClickListener toolbarClickListener = new ToolbarClickListener(
			this);

}
