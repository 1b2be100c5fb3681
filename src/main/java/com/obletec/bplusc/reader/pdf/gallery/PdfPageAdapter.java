/*
 * Supplies one CropImageView per PDF page to a Gallery, rendering through _renderer either the
 * whole page sized to the screen or, once a crop rectangle is set, only that rectangle enlarged to
 * the screen. getView reuses a view from the position-keyed cache, or else trims the cache around
 * the requested position, renders and caches a new view. The crop geometry is shared by all pages,
 * recomputed lazily while _dirty is set, and round-trips through saveState and the constructor's
 * savedState argument. A direction set by setPendingScroll pre-positions the next view returned.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.foxit.a.a_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PdfPageAdapter extends BaseAdapter {
    private int _count = 0;
    private a_2 _renderer;
    private Context _context;
    /**
     * Horizontal and vertical factors handed to _renderer and to every new view's tile geometry;
     * both are 1 in whole-page mode.
     */
    private float _scaleX;
    private float _scaleY;
    /**
     * Pixel size of a cropped page view, derived in renderPage; also the size of a view built
     * without a bitmap.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * The crop rectangle's top-left corner in screen pixels; renderPage passes it negated and
     * rounded.
     */
    private float _offsetX;
    private float _offsetY;
    /**
     * While true, the next renderPage recomputes the shared geometry from _rect and then clears
     * it.
     */
    private boolean _dirty;
    private Rect _rect;
    private boolean _useRect = false;
    private PDFMainActivity _activity;
    /**
     * Applied to the next view getView returns, then set to NONE.
     */
    private PageDirection _pendingScroll;
    // 存放view的Map
    private Map bitmapCache;
    
    /**
     * The context is cast to PDFMainActivity, so any other Context fails here; an empty savedState
     * starts in whole-page mode.
     */
    public PdfPageAdapter(Context c, a_2 renderer, int count,
            String savedState) {
        bitmapCache = new HashMap();
        this._activity = (PDFMainActivity) c;
        _context = c;
        _renderer = renderer;
        this._count = count;
        if (StringUtils.isEmpty(savedState))
            reset();
        else
            restoreState(savedState);
    }
    /**
     * Renders the crop rectangle of a page; the geometry comes from the first page rendered after
     * _dirty is set and is reused for later pages until it is set again.
     */
    private Bitmap renderPage(int pageIndex) {
        Bitmap bmp = null;
        try {
            if (_dirty) {
                float scale;
                // Horizontal-screen mode takes the larger factor so the rectangle covers the
                // screen; otherwise the smaller one so it fits inside.
                if (ReaderPreferences.isHorizontalScreen()) {
                    scale = Math.max(PDFMainActivity.screenWidth
                            / (float) _rect.width(), PDFMainActivity.screenHeight
                            / (float) _rect.height());
                }
                else {
                     scale = Math.min(PDFMainActivity.screenWidth
                            / (float) _rect.width(), PDFMainActivity.screenHeight
                            / (float) _rect.height());
                }

                viewWidth = _rect.width() * scale;
                viewHeight = _rect.height() * scale;
                float pageWidth = _renderer.b(pageIndex);
                float pageHeight = _renderer.c(pageIndex);
                float pageScale = Math.min(PDFMainActivity.screenWidth / pageWidth,
                        PDFMainActivity.screenHeight / pageHeight);
                // In horizontal-screen mode the page is fitted with the screen's width and height
                // swapped.
                if (ReaderPreferences.isHorizontalScreen()) {
                    pageScale = Math.min(PDFMainActivity.screenHeight / pageWidth,
                            PDFMainActivity.screenWidth / pageHeight);

                }

                // Example, portrait screen 800x1280, rect 400x600 at (50,100), page 600x900: scale
                // = min(2, 2.13) = 2, view 800x1200, pageScale = min(1.33, 1.42) = 1.33, so
                // _scaleX = 800/400 = 2, _scaleY = 1200/600 = 2, offsets 100 and 200.
                _scaleX = (pageWidth * pageScale) / _rect.width();
                _scaleY = (pageHeight * pageScale) / _rect.height();
                _offsetX = _rect.left * scale;
                _offsetY = _rect.top * scale;

                _dirty = false;
            }
            bmp = _renderer.b(pageIndex, Math.round(0 - _offsetX),
                    Math.round(0 - _offsetY), Math.round(viewWidth), Math
                            .round(viewHeight), _scaleX, _scaleY, 0);
            return bmp;
        } catch (OutOfMemoryError e) {
            // The error is rethrown after requesting garbage collection, so getView's handler
            // falls back to a view without a bitmap.
            System.gc();
            throw e;
        }
    }
    /**
     * Renders a whole page by the same cover-or-fit rule; e.g. a 600x900 page on an 800x1280
     * portrait screen gets min(1.33, 1.42) = 1.33 and is requested at 800x1200.
     */
    private Bitmap renderThumbnail(int pageIndex, boolean isLand) {
        try {
            float pageWidth = _renderer.b(pageIndex);
            float pageHeight = _renderer.c(pageIndex);
            float scale = 0;
            if (ReaderPreferences.isHorizontalScreen()) {
                scale = Math.max(PDFMainActivity.screenWidth / pageWidth,
                        PDFMainActivity.screenHeight / pageHeight);
            } else {
                scale = Math.min(PDFMainActivity.screenWidth / pageWidth,
                        PDFMainActivity.screenHeight / pageHeight);
            }

            int width = (int) (pageWidth * scale);
            int height = (int) (pageHeight * scale);

            // Whole-page views receive these unit scales through setTileGeometry in getView.
            _scaleX = 1;
            _scaleY = 1;

            return _renderer.a(pageIndex, width, height, 1, 1, 0);
        } catch (OutOfMemoryError e) {
            System.gc();
            throw e;
        }
    }
    /**
     * Returns to whole-page mode; cached views are released because their bitmaps reflect the
     * previous mode.
     */
    public void reset() {
        _useRect = false;
        _dirty = true;
        _offsetX = 0;
        _offsetY = 0;
        _scaleX = 1;
        _scaleY = 1;
        clearCache();
    }
    /**
     * Switches to crop mode; cached views are released so every page is rendered again with the
     * new rect.
     */
    public void setPageRect(Rect rect) {
        _rect = rect;
        _useRect = true;
        _dirty = true;
        clearCache();
    }
    public synchronized void setPendingScroll(PageDirection pendingScroll) {
        _pendingScroll = pendingScroll;
    }
    // 释放离当前显示view最远的view的
    public void releaseDistantBitmaps(Integer position) {
        // 如果该view已被加入缓存，则不释放本次缓存中的任何一个值,等待下次再进行释放
        if (!bitmapCache.containsKey(position)) {
            // 若前一个view被加入缓存，则释放后面的被第三个距离的view
            if (bitmapCache.containsKey(position - 1)) {
                // Moving forward: with page 4 cached and page 5 requested, the view at 3 is
                // removed and released.
                CropImageView imageView = (CropImageView) bitmapCache
                        .get(position - 2);
                if (imageView != null) {
                    bitmapCache.remove(position - 2);
                    imageView.release();
                }

            }
            // 若后一个view被加入缓存，则释放前面的被第三个距离的view
            else if (bitmapCache.containsKey(position + 1)) {
                // Moving backward: with page 4 cached and page 3 requested, the view at 5 is
                // removed and released.
                CropImageView imageView = (CropImageView) bitmapCache
                        .get(position + 2);
                if (imageView != null) {
                    bitmapCache.remove(position + 2);
                    imageView.release();
                }
            }
            // 已经进行不下的对缓存的view进行清空
            else {
                // No neighbour of position is cached, so none of the cached views is adjacent and
                // all are released.
                clearCache();
            }
        }
    }
    /**
     * Add a ImageView to the cache
     * 
     * @param position
     *            The position of ImageView
     * @param imageView
     *            The instance of CropImageView
     */
    public void cacheImage(Integer position, CropImageView imageView) {
        AppLogger.info("", "addImageToCache() position = " + position);
        // A position already cached keeps its first view; the new one is not stored.
        if (!bitmapCache.containsKey(position)) {
            bitmapCache.put(position, imageView);
        }
    }
    public void restoreState(String savedState) {
        // Expects the ten underscore-separated numbers saveState writes; split drops the trailing
        // empty part, and fewer or non-numeric parts throw. Since _dirty is set, renderPage
        // recomputes scales, offsets and view size from the restored rect.
        String[] parts = savedState.split("_");
        _scaleX = Float.parseFloat(parts[0]);
        _scaleY = Float.parseFloat(parts[1]);
        viewWidth = Float.parseFloat(parts[2]);
        viewHeight = Float.parseFloat(parts[3]);
        _offsetX = Float.parseFloat(parts[4]);
        _offsetY = Float.parseFloat(parts[5]);
        _rect = new Rect(Integer.parseInt(parts[6]),
        Integer.parseInt(parts[7]),
        Integer.parseInt(parts[8]),
        Integer.parseInt(parts[9]));
        _useRect = true;
        _dirty = true;
    }
    /**
     * Set the _dirty value
     * 
     * @param dirty
     *            value of _dirty
     */
    public void setDirty(boolean dirty) {
        this._dirty = dirty;
    }
    /**
     * Get a ImageView from the cache
     * 
     * @param position
     *            The position of ImageView
     * @return The instance of CropImageView
     */
    public CropImageView getCachedImage(Integer position) {
        return (CropImageView) bitmapCache.get(position);
    }
    /**
     * Clear the cache
     */
    public void clearCache() {
        if (bitmapCache != null) {
            // Each cached view is released before the map is emptied.
            Iterator iter = bitmapCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                CropImageView imageView = (CropImageView) entry.getValue();
                imageView.release();
            }
            bitmapCache.clear();
        }
    }
    /**
     * Create the string for saveState
     * 
     * @return the string for saveState
     */
    public String saveState() {
        // Writes the ten values in the order restoreState reads them, each followed by an
        // underscore; _rect must be non-null, as after setPageRect or restoreState.
        StringBuilder sb = new StringBuilder();
        sb.append(_scaleX).append("_");
        sb.append(_scaleY).append("_");
        sb.append(viewWidth).append("_");
        sb.append(viewHeight).append("_");
        sb.append(_offsetX).append("_");
        sb.append(_offsetY).append("_");
        sb.append(_rect.left).append("_");
        sb.append(_rect.top).append("_");
        sb.append(_rect.right).append("_");
        sb.append(_rect.bottom).append("_");
        return sb.toString();
    }
    /**
     * Get the cache of the bitmap
     * 
     * @return the cache
     */
    public Map getBitmapCache() {
        return bitmapCache;
    }
    /**
     * Releases each cached view's tile while keeping the view cached; any exception is swallowed.
     */
    public void pauseImages() {
        try {
            Map cache = getBitmapCache();
            if (cache != null) {
                Iterator iter = cache.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    CropImageView imageView = (CropImageView) entry.getValue();
                    if (imageView != null) {
                        imageView.releaseTile();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    
    @Override
    public int getCount() {
        return _count;
    }
    @Override
    public Object getItem(int position) {
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CropImageView imageView = null;
        // Every call, reused view or not, records position as the current page and commits it to
        // preferences.
        PDFMainActivity.currentPage = position;
        ReaderPreferences.setPdfPosition(position);
        ReaderPreferences.commit();
        if (bitmapCache != null) {
            imageView = getCachedImage(position);
            if (imageView == null) {
                // 释放掉离当前最远的view
                releaseDistantBitmaps(position);
                Bitmap bmp = null;
                try {
                    if (_useRect) {
                        bmp = renderPage(position);
                    } else {
                        bmp = renderThumbnail(position, ReaderPreferences
                                .isHorizontalScreen());
                    }
                    AppLogger.debug("PDFGallery",
                            "new PDFImageView pos:" + position);
                } catch (OutOfMemoryError e) {
                    // The error arrives before bmp is assigned, so bmp stays null and the view
                    // below is built without a bitmap.
                    System.gc();
                    if (bmp != null) {
                        if (!bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        bmp = null;
                    }
                    AppLogger.info("", "OutOfMemoryError");
                }

                if (bmp == null) {
                    imageView = new CropImageView(_context, (int)viewWidth,
                                                     (int)viewHeight,
                                    ReaderPreferences.isHorizontalScreen());
                    
                } else {
                    imageView = new CropImageView(_context, bmp.getWidth(),
                            bmp.getHeight(),
                            ReaderPreferences.isHorizontalScreen());
                }
                // Add to cache
                cacheImage(position, imageView);

                AppLogger.debug("PDFGallery",
                        "new PDFImageView pos:" + position);

                imageView.setRenderer(_renderer);
                imageView.setId(position);
                imageView.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.FILL_PARENT,
                        Gallery.LayoutParams.FILL_PARENT));
                imageView.setImageBitmap(bmp);
                // The view gets the offsets and scales used to render bmp, then the activity's
                // current zoom, and is centred.
                imageView.setTileGeometry(_offsetX, _offsetY, _scaleX, _scaleY);
                imageView.zoomToCenter(_activity.getZoom());
                imageView.centerImage();
                imageView.setPageIndex(position);
                imageView.setAdapterCallback(new AdapterCallback(this));
            }

            if (imageView != null) {
                // Applies to a reused or a new view alike and is cleared afterwards, so only one
                // view is shifted.
                if (_pendingScroll != null) {
                    // 保持第一页对应home，最后一页对应end
                    float[] values = new float[9];
                    Matrix m = imageView.getImageMatrix();
                    m.getValues(values);
                    switch (_pendingScroll) {
                    // Aligns the page's right edge with the screen's: values[2] is the matrix x
                    // translation, so with screen 800, page width 1200 at scale 1 and x 0 the
                    // shift is 800 - 1200 - 0 = -400.
                    case Previous:
                        float width = imageView.getPageWidth()
                                * imageView.getScale();
                        float left = values[2];
                        float top = values[5];
                        float right = left + width;
                        imageView.translateBy(
                                PDFMainActivity.screenWidth - width - values[2],
                                0);
                        break;
                    case Next:
                        // Cancels the x translation so the page's left edge sits at 0.
                        imageView.getImageMatrix().getValues(values);
                        imageView.translateBy(-values[2], 0);
                        break;
                    default:
                        break;
                    }
                    _pendingScroll = PageDirection.NONE;
                }
            }
        }

        return imageView;
    }
}
