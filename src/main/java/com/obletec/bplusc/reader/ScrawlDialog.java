/*
 * Shows a full-window guide image over the current screen, with the picture chosen by a style code
 * given to one of two constructors. Any touch, or a full press and release of the back key,
 * recycles that bitmap and closes the dialog. The static initUserRecord keeps one user record in
 * the database. It returns true when the record is first created, when the stored client version
 * differs from the current one, or when the stored clicked flag is still off. In each of those
 * cases it sets the clicked flag to 1.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obletec.bplusc.database.UserDbHelper;
import com.obletec.bplusc.database.model.UserRecord;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.beldetix.client.R;

public class ScrawlDialog extends Dialog {

    /**
     * Decoded guide image; stays null when decoding runs out of memory or the string style matches
     * nothing, so the image view is then given null.
     */
    private Bitmap scrawlBitmap;
    
    /**
     * Set only on a back-key press seen by this dialog, so a back release whose press went
     * elsewhere does not dismiss it.
     */
    private boolean keyPending = false;
    
    /**
     * Refreshed on every initUserRecord call and compared with the stored client_version column.
     */
    private static String clientVersion;

    /**
     * Shared by every call; it is cleared before each update so columns from an earlier call are
     * not written again.
     */
    private static ContentValues updateValues = new ContentValues();

    /**
     * String values written to the flag fields of a new record and compared with the stored
     * clicked flag.
     */
    public static String flagOn = "1";

    public static String flagOff = "0";
    
    /**
     * Style codes 0, 3, 6 and 4 each pick their own image; any other code, for example 5, falls
     * through to the comic reader image.
     */
    public ScrawlDialog(Context context, int currentStyle) {
        super(context,R.style.Dialog_Fullscreen);
        setContentView(R.layout.magzine_scrawl);
        ImageView imageView = (ImageView) findViewById(R.id.magzine_scrawl_background);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 获取新生成Bitmap的长和宽
        opt.outWidth = this.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        opt.outHeight = this.getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        // 设置生成图片的颜色编码
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // An out-of-memory error while decoding is caught, so the dialog is still built, only with
        // no image.
        try {
            if (currentStyle == 0) {// 0表示书城首页
                scrawlBitmap = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.main_page_scrawl,
                        opt);
            } else if (currentStyle == 3) {// 3表示新杂志阅读器
                scrawlBitmap = BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.magzine_reader_scrawl,
                        opt);
            } else if (currentStyle==6) { //6表示多媒体目录
            	scrawlBitmap = BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.mnpaper_meb_reader_scrawl, opt);
            } else if (currentStyle == 4) { //4表示基础版文本阅读器
            	 scrawlBitmap = BitmapFactory.decodeResource(context
                         .getResources(), R.drawable.book_reader_scrawl,
                         opt);
            } else  { //漫画基础版阅读器
            	 scrawlBitmap = BitmapFactory.decodeResource(context
                         .getResources(), R.drawable.book_comic_reader_scrawl,
                         opt);
            }
        } catch (OutOfMemoryError oome) {
            AppLogger.info("zxc", "ScrawlDialog init OOM!");
            if (null != scrawlBitmap && !scrawlBitmap.isRecycled()) {
                scrawlBitmap.recycle();
            }
            scrawlBitmap = null;
        }
        imageView.setImageBitmap(scrawlBitmap);
        // 改变对话框的一下属性
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        // The dim flag is added, but dimAmount is set to 0 below, so the screen behind is not
        // darkened.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 设置窗口的显示位置
        wl.gravity = Gravity.TOP;
        // 窗口的宽高
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 背景透明度为0（最大值为1）
        wl.dimAmount = 0.0f;
        // 设置定义好的属性
        this.getWindow().setAttributes(wl);
    }
    
    /**
     * Only "1" and "2" (case ignored) load an image; any other string leaves the bitmap null, and
     * a null argument throws. This constructor uses the non-fullscreen theme and has no
     * out-of-memory guard.
     */
    public ScrawlDialog(Context context, String currentStyle) {
        super(context, R.style.Dialog);
        setContentView(R.layout.magzine_scrawl);
        ImageView imageView = (ImageView) findViewById(R.id.magzine_scrawl_background);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 设置生成图片的颜色编码
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        if (currentStyle.equalsIgnoreCase("1")) {// 1表示书城首页
            scrawlBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.main_page_scrawl,
                    opt);
        } else if (currentStyle.equalsIgnoreCase("2")) {// 2表示离线书架
            scrawlBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.offline_bookshelf_scrawl,
                    opt);
        }
        imageView.setImageBitmap(scrawlBitmap);
        // 改变对话框的一下属性
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 设置窗口的显示位置
        wl.gravity = Gravity.TOP;
        // 窗口的宽高
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 背景透明度为0（最大值为1）
        wl.dimAmount = 0.0f;
        // 设置定义好的属性
        this.getWindow().setAttributes(wl);
    }
    
    /**
     * 回收bitmap资源并关闭dialog
     */
    private void recycleAndDismiss() {
        // The view is looked up again by id, so recycling works on whatever drawable it holds at
        // dismissal.
        ImageView image = (ImageView) findViewById(R.id.magzine_scrawl_background);
        recycleImage(image);
        this.dismiss();
    }

    /**
     * 回收IMAGEVIEW占用的内存空间
     * 
     * @param imageView
     *            将要被释放的ImageView
     */
    private void recycleImage(ImageView imageView) {
        // The drawable is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap. The cast assumes the drawable came from setImageBitmap.
        if (imageView != null) {
            BitmapDrawable imgdawable = (BitmapDrawable) imageView
                    .getDrawable();
            imageView.setImageDrawable(null);
            if (imgdawable != null) {
                Bitmap img = imgdawable.getBitmap();
                if (img != null && !img.isRecycled()) {
                    img.recycle();
                }
            }
        }
    }
    
    /**
     * 初始化用户操作数据
     * 
     * @param context
     *            当前activity的Context
     * @return 是否新建或更新了用户记录
     */
    public static boolean initUserRecord(Context context) {
        // Any exception, including a missing column value, is printed and leads to a false return.
        try {
            clientVersion = ErrorMessages.getClientVersion();
            
            UserDbHelper dbHelper = new UserDbHelper(context);
            
            // 根据用户的Id,判断数据库中是否有用户操作记录
            UserRecord userRecord = dbHelper.queryUserRecord();
            
            // 第一次使用客户端的时候
            if (null == userRecord) {
                // First use: the clicked flag is on, every guide flag is off, and every guide
                // version is stamped with the current client version.
                UserRecord newUser = new UserRecord();
                
                newUser.userId = LoginModel.getUserId();
                newUser.userClickedFlag = flagOn;
                newUser.mainPageGuideFlag = flagOff;
                newUser.magazineGuideFlag = flagOff;
                newUser.comicReaderGuideFlag = flagOff;
                newUser.bookshelfGuideFlag = flagOff;
                newUser.bookReaderGuideFlag = flagOff;
                newUser.mnpaperGuideFlag = flagOff;
                newUser.clientVersion = ErrorMessages.getClientVersion();
                newUser.mainPageGuideVersion = ErrorMessages.getClientVersion();
                newUser.magazineGuideVersion = ErrorMessages.getClientVersion();
                newUser.comicReaderGuideVersion = ErrorMessages.getClientVersion();
                newUser.bookshelfGuideVersion = ErrorMessages.getClientVersion();
                newUser.mnpaperGuideVersion = ErrorMessages.getClientVersion();
                newUser.bookReaderGuideVersion = ErrorMessages.getClientVersion();
                
                dbHelper.insertUserRecord(newUser);
                return true;
            }

            // These column names must match the stored schema exactly as spelled.
            String userClicked = dbHelper.queryColumn(
                    "user_clicked_falg");
            String version = dbHelper.queryColumn(
                    "client_version");
            
            // 判断是否为新版本
            if (!clientVersion.equals(version)) {
                updateValues.clear();
                updateValues.put("user_clicked_falg",
                    Integer.valueOf(1));
                updateValues.put("client_version", clientVersion);
                dbHelper.update(updateValues, "user_id=?",
                        new String[] { userRecord.userId });
                return true;
            }

            // 是否是当前版本的第一次使用
            if (userClicked.equalsIgnoreCase(flagOff)) {
                updateValues.clear();
                updateValues.put("user_clicked_falg",
                    Integer.valueOf(1));
                dbHelper.update(updateValues, "user_id=?",
                        new String[] { userRecord.userId });
                return true;
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both press and release; other keys keep the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyPending = true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Dismisses only when the matching press was recorded, then clears the mark so one
                // pair closes once.
                if (keyPending) {
                    keyPending = false;
                    recycleAndDismiss();
                }
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch event of any kind, a press included, closes the dialog before the
        // default handling runs.
        recycleAndDismiss();
        return super.onTouchEvent(event);
    }
}
