/*
 * Draws an image into a fixed-size box on a Canvas and loads the bitmap lazily on the first paint
 * call. The constructors record the path, the box size and the offset. paint decodes the file
 * through getimage, which downsamples it to roughly the box size. While the real file is absent it
 * draws the viewer's default image instead. clear releases the bitmap and drops the path and file.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.neusoft.html.HtmlViewer;
import com.neusoft.paint.PaintAttributes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject implements GraphicsObject {
    public Bitmap bmp;
    public int width, height, xOffset, yOffset;
    public File file;
    public String path;
    /**
     * True until the real file has been found on disk and decoded; while it is true, paint retries
     * the load on each call and draws the default image scaled to fit rather than stretched.
     */
    public boolean isWaitBmp = true;
    public char font = '图';

    public ImageObject(String path, int w, int wh) {
        // A null or empty path is replaced by the viewer's default image path, so file is always
        // built from a non-empty path.
        if (path == null || path.length() <= 0) {
            path = HtmlViewer.DefaultImagePath;
        }
        this.path = path;
        width = w;
        height = wh;

        file = new File(path);
    }

    private static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//按options的质量压缩，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    public static Bitmap getimage(String srcPath, float maxWidth, float maxHeight) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = maxHeight;
        float ww = maxWidth;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // For example, a 1600x900 file with maxWidth 400 is wider than tall and at least 400 wide,
        // so be is 1600/400 = 4, about a quarter of each dimension; a file smaller than the box
        // keeps be = 1.
        if (w >= h && w >= ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w <= h && h >= hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
//重新读入图片，注意此时把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    public ImageObject(String path, int w, int wh, int x, int y) {
        if (path == null || path.length() <= 0) {
            path = HtmlViewer.DefaultImagePath;
        }
        this.path = path;
        width = w;
        height = wh;
        xOffset = x;
        yOffset = y;

        file = new File(path);
    }

    @Override
    public void clear() {
        // Recycling frees the pixel memory at once; afterwards the object holds no bitmap, path or
        // file.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
            path = null;
        }
        bmp = null;
        path = null;
        file = null;
    }

    public char fakeFont() {
        return font;
    }

    @Override
    public void paint(float x, float y, Canvas c, PaintAttributes attr) {
        if (isWaitBmp) {
            if (file.exists()) {
                // Any earlier bitmap, such as the default image, is recycled before decoding so
                // only one decoded bitmap is held.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                }
                bmp = getimage(path, width, height);
                isWaitBmp = false;

            }

        }
        if (bmp == null) {
            // Falls back to the default image when the file is absent or did not decode.
            bmp = getimage(HtmlViewer.DefaultImagePath, width, height);
        }
        if (bmp != null && !bmp.isRecycled()) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            Rect rect = new Rect();
            // The whole bitmap is used as the source rectangle.
            rect.set(0, 0, w, h);
            Rect screen = new Rect();
            int xPos = (int) (x + xOffset);
            int yPos = (int) (y + yOffset);
            // Shrinks the default image to fit and keeps its aspect ratio: a 200x100 image in a
            // 100x100 box gets w = 100 and h = 100*100/200 = 50, then is centred 25 pixels down.
            if (isWaitBmp) {
                //默认图按比例缩小后居中显示
                if (w > width) {
                    h = width * h / w;
                    w = width;

                }
                if (h > height) {
                    w = height * w / h;
                    h = height;

                }
                xPos = xPos + (width - w) / 2;
                yPos = yPos + (height - h) / 2;
                screen.set(xPos, yPos, xPos + w, yPos + h);

            } else {
                // A loaded image is stretched to fill exactly the box, whatever its own aspect
                // ratio.
                screen.set(xPos, yPos, xPos + width, yPos + height);
            }
            c.drawBitmap(bmp, rect, screen, null);
        }
    }
}
