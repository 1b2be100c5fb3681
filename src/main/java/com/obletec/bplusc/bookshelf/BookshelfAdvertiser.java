/*
 * Controls the recommendation strip on the bookshelf: it merges server recommendations and stored
 * push messages into one sorted list and shows one entry at a time, either as a title with
 * truncated text or as a downloaded picture. The constructor registers AdvertiseReceiver for three
 * actions and inflates the view, which starts hidden; broadcasts then drive loading and display.
 * Picture results come back through AdvertiseImageHandler, and the close and click listeners edit
 * the list and mark entries read. recommendList and currentIndex are static, so they are shared by
 * all instances and persist until reset.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.gexin.PushMessageStore;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.RecommendMsgClickPresenter;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.logging.TrackManager;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 书架顶部的推荐消息推送区域的控制类
 *
 */
public class BookshelfAdvertiser {

    /**
     * 存储所有推荐消息的列表
     */
    static ArrayList recommendList = new ArrayList();

    /**
     * 当前显示的推荐消息在recommendList列表中的位置
     */
    static int currentIndex = 0;

    /**
     * Used for resources, preferences, the push store and receiver registration, and as the
     * context that starts the detail activity.
     */
    Context context;

    /**
     * Parsed server response; the success broadcast replaces it, and loadRecommendList does
     * nothing while it is null.
     */
    com.obletec.bplusc.presenter.model.ResponseData dataPresenter;

    /**
     * Root of the inflated strip. It is hidden after initView, shown by showCurrent, showNext or
     * the image handler, and hidden again by the close listener.
     */
    View adView;

    private LayoutInflater inflater;

    MaskingImageView pictureView;

    TextView titleView;

    TextView msgView;

    ImageView closeView;

    private Button readButton;

    /**
     * Screen width in pixels, read once in registerReceiver and used only by the text-length
     * estimate in showCurrent and showNext.
     */
    private int screenWidth;

    /**
     * Created as a field initializer so it exists before the constructor body runs; download and
     * detail requests report to it.
     */
    private Handler handler = new AdvertiseImageHandler(this);

    /**
     * Set to null by unregisterReceiver, so a second unregister call does not reach the context.
     */
    BroadcastReceiver receiver = new AdvertiseReceiver(this);

    private IntentFilter filter;

    /**
     * Unread push items from the store, ordered by date; replaced on every load or reload.
     * markRead searches this list by recommendId to flag an item as read.
     */
    List readMsgList = new ArrayList();

    /**
     * Target URL of the entry last chosen by showCurrent or showNext; MarketClickListener passes
     * it to the detail activity.
     */
    String currentUrl;

    /**
     * Set only by the receiver. showNext does nothing until a broadcast has arrived, while
     * showCurrent does not check this flag.
     */
    boolean active = false;

    /**
     * 构造一个书架顶部推荐消息区域的控制类
     *
     * @param context 应用程序上下文
     * @param dataPresenter 数据预提取类
     */
    public BookshelfAdvertiser(Context context,
            com.obletec.bplusc.presenter.model.ResponseData dataPresenter) {
        this.context = context;
        this.dataPresenter = dataPresenter;
        // 加载预设置
        ReaderPreferences.load(this.context);
        // registerReceiver also fills screenWidth, which the text path of showCurrent and showNext
        // needs.
        registerReceiver();
        initView();
    }

    /**
     * Decodes the downloaded file from disk. A missing or undecodable file gives null, which the
     * image handler takes as a reason to stay in text mode.
     */
    BitmapDrawable loadBitmap(String image_path) {
        Bitmap bitmap = BitmapFactory.decodeFile(image_path);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    // 消息过长处理
    private String truncate(String str, int length) {
        // The result can be three characters longer than length because of the appended dots; for
        // example, length 5 on "abcdefgh" gives "abcde...".
        if (str.length() > length) {
            str = str.substring(0, length) + "...";
        }
        return str;
    }

    /**
     * Converts a push item with priority 0 and inserts it right after the current entry, so the
     * next showNext shows it. With three entries and currentIndex 0 it goes to index 1; at the
     * last index it is appended. The list is not re-sorted here.
     */
    void addMessage(GexinItem m) {
        RecommendMsg msg = new RecommendMsg();
        msg.setContentId(m.contentId);
        msg.setRecommendMsgId(m.recommendId);
        msg.setRecommendType(m.recommendType);
        msg.setTitle(m.title);
        msg.setDesc(m.msg);
        msg.setPicUrl(m.picUrl);
        msg.setUesUrl(m.url);
        msg.setPriority(0);
        // A message whose URL is already listed is skipped, so repeated broadcasts for the same
        // push do not duplicate it.
        if (recommendList == null || containsMessage(recommendList, msg)) {
            return;
        }

        if (currentIndex < recommendList.size() - 1) {
            recommendList.add(currentIndex + 1, msg);
        }
        else {
            recommendList.add(msg);
        }

    }

    void reportEvent(String page, String id) {
        TrackManager.getInstance().onEvent(context, page, id);
    }

    /**
     * Duplicates are detected only by comparing use URLs in a linear scan; ids, titles and
     * priorities are not compared.
     */
    private boolean containsMessage(ArrayList list, RecommendMsg msg) {
        boolean r = false;
        String msgId = msg.getUesUrl();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            RecommendMsg listedMsg = (RecommendMsg) iterator.next();
            if (listedMsg.getUesUrl().equals(msgId)) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * 清空书架顶部推荐消息控制器
     */
    public static void reset() {
        // Because both fields are static, this clears the list and rewinds the index for every
        // instance at once.
        if (recommendList != null && !recommendList.isEmpty()) {
            recommendList.clear();
        }
        currentIndex = 0;
    }

    private void registerReceiver() {
        screenWidth = getScreenWidth();
        filter = new IntentFilter();
        filter.addAction("GET_RECOMMENDMSG_SUCCESScom.beldetix.client");
        filter.addAction("action_local_advertise_updatecom.beldetix.client");
        filter.addAction("GET_RECOMMENDMSG_CHANGE_TO_NIGHTcom.beldetix.client");
        // receiver is null only after unregisterReceiver has run.
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Replaces readMsgList with the unread push items in date order, then adds each one not
     * already listed by URL, walking from the end of the result. The whole list is then sorted by
     * RecommendMsg's natural order, and currentIndex is left unchanged.
     */
    final void loadMessages() {
        readMsgList = PushMessageStore.getInstance(context).queryFiltered(
                "is_read", 0, "date");

        GexinItem item;
        item = new GexinItem();
        for (int i = readMsgList.size() - 1; i >= 0; i--) {
            item = (GexinItem) readMsgList.get(i);
            RecommendMsg msg = new RecommendMsg();
            msg.setContentId(item.contentId);
            msg.setRecommendMsgId(item.recommendId);
            msg.setRecommendType(item.recommendType);
            msg.setTitle(item.title);
            msg.setDesc(item.msg);
            msg.setPicUrl(item.picUrl);
            msg.setUesUrl(item.url);
            // Stored pushes get priority -1 here, addMessage uses 0, and server entries keep the
            // parsed priority; markRead and the sort both read this value.
            msg.setPriority(-1);
            if (!containsMessage(recommendList, msg)) {
                recommendList.add(msg);
            }
        }
        Collections.sort(recommendList);
    }

    /**
     * Refreshes only readMsgList and leaves recommendList untouched, so the receiver can pick the
     * newest push and add it itself.
     */
    final void reloadMessages() {
        readMsgList = PushMessageStore.getInstance(context).queryFiltered(
                "is_read", 0, "date");
    }

    /**
     * Replaces the whole shared list with the parsed response. This drops earlier entries,
     * including merged pushes, and does not reset currentIndex.
     */
    final void loadRecommendList() {
        // 如果返回信息不为空，则把返回信息转化为内部消息列表，存入内存
        if (dataPresenter != null && recommendList != null) {
            RecommendMsgLoader ms = new RecommendMsgLoader(this.dataPresenter);
            recommendList = ms.parseRecommendMsgs();
        }
    }

    // 初始化view
    private void initView() {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the LinearLayout parameters set below take effect once a
        // caller adds getView() to a LinearLayout.
        adView = inflater.inflate(R.layout.bookshelf_advertise_view, null);
        adView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bookshelf_advertise_background));

        int height = context.getResources().getDimensionPixelSize(
                R.dimen.bookshelf_advertise_layout_height);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height); // -1 宽度为充满屏 height

        layoutparams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutparams.topMargin = context.getResources().getDimensionPixelSize(
                R.dimen.bookshelf_advertise_margin_top);
        layoutparams.bottomMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.bookshelf_advertise_margin_bottom);
        adView.setLayoutParams(layoutparams);
        // The picture is as wide as the screen minus the picture margin on both sides, and as tall
        // as the strip.
        RelativeLayout.LayoutParams picture_layout_params = new RelativeLayout.LayoutParams(
                getPictureWidth(), height);

        picture_layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        pictureView = (MaskingImageView) adView
                .findViewById(R.id.recommend_picture);
        pictureView
                .setLayoutParams(picture_layout_params);

        titleView = (TextView) adView.findViewById(R.id.recommend_title);
        titleView.setTextColor(ThemeResources.getColor(
                R.color.recommend_title_textview_color));

        Drawable drawable= ThemeResources.getDrawable(R.drawable.bookshelf_close_bg);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On these five exact resolutions the title's trailing icon gets 40x40 pixel bounds, and
        // 20x20 on all other sizes; setCompoundDrawables draws nothing without explicit bounds.
        if ((metrics.heightPixels == 2392 && metrics.widthPixels == 1440)
                || (metrics.heightPixels == 2560 && metrics.widthPixels == 1440)
                || (metrics.heightPixels == 1776 && metrics.widthPixels == 1080)
                || (metrics.heightPixels == 1920 && metrics.widthPixels == 1080)
                || (metrics.heightPixels == 1920 && metrics.widthPixels == 1200)) {
            drawable.setBounds(0, 0, 40, 40);
        } else {
            drawable.setBounds(0, 0, 20, 20);
        }

        titleView.setCompoundDrawables(null, null, drawable, null);

        closeView = (ImageView) adView.findViewById(R.id.recommend_title_close);

        msgView = (TextView) adView.findViewById(R.id.recommend_msg);
        msgView.setTextColor(ThemeResources.getColor(R.color.recommend_info_textview_color));

        readButton = (Button) adView.findViewById(R.id.recommend_to_read);
        readButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.to_read_button_background));
        readButton.setTextColor(ThemeResources.getColor(R.color.recommend_skip_textview_color));

        // 为控件添加事件监听器
        closeView.setOnClickListener(new CloseClickListener(this));
        // Tapping anywhere on the strip opens the detail and marks the entry read, while the close
        // view has its own listener that hides the strip.
        adView.setOnClickListener(new MarketClickListener(this));

        adView.setVisibility(View.GONE);

    }

    /**
     * Needs currentIndex to be within the list. The detail request is sent for every message, but
     * the stored read flag is updated only for priority-0 messages matched by recommendId.
     */
    final void markRead() {
        // 在存储记录里面更新阅读标志
        if (recommendList != null && !recommendList.isEmpty()) {
            // The id is read before the priority check because showDetail below sends the request
            // regardless of priority.
            String messageId = ((RecommendMsg) recommendList.get(currentIndex))
                    .getRecommendMsgId();

            if (((RecommendMsg) recommendList.get(currentIndex)).getPriority() == 0) {
                for (java.util.Iterator iterator = readMsgList.iterator(); iterator
                        .hasNext();) {
                    GexinItem gexinItem = (GexinItem) iterator.next();
                    // Matches against the items loaded by the last loadMessages or reloadMessages
                    // call, and only the first item with that recommendId is updated.
                    if (gexinItem.recommendId.equals(messageId)) {
                        gexinItem.isRead = "1";

                        PushMessageStore.getInstance(this.context).update(
                                gexinItem);
                        break;
                    }
                }
            }
            showDetail((RecommendMsg) recommendList.get(currentIndex));
        }

    }

    private int getScreenWidth() {
        DisplayMetrics metrics = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * For example, a 1080-pixel-wide screen with a 30-pixel picture margin gives 1080 - 2 * 30 =
     * 1020.
     */
    private int getPictureWidth() {
        int width = 0;
        DisplayMetrics metrics = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        width = metrics.widthPixels
                - 2
                * context.getResources().getDimensionPixelSize(
                        R.dimen.bookshelf_advertise_picture_margin);
        return width;
    }

    /**
     *
     * 显示推荐消息列表中的第一条消息
     */
    public void showCurrent() {
        // 如果没有消息，则直接返回
        if (recommendList == null || recommendList.isEmpty()) {
            return;
        }
        // Always reads index 0 and leaves currentIndex unchanged, so the next showNext moves on
        // from wherever the index already was.
        String url = ((RecommendMsg) recommendList.get(0)).getPicUrl();
        currentUrl = ((RecommendMsg) recommendList.get(0)).getUesUrl();
        // 如果没有图片地址，则显示文本推送消息
        if (url == null || "".equals(url)) {
            adView.setVisibility(View.VISIBLE);
            adView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bookshelf_advertise_background));
            titleView.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            closeView.setBackgroundDrawable(null);

            String title = ((RecommendMsg) recommendList.get(0)).getTitle();
            String msg = ((RecommendMsg) recommendList.get(0)).getDesc();

            int font_size = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_text_size);
            int margin_left = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_margin_left);
            int padding = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_padding);

            // Usable width divided by font size estimates characters per line, and the 1.5 factor
            // allows about one and a half lines. For example, width 1080, margin 30, padding 20
            // and font 40 give (1080 - 100) * 1.5 / 40 = 36.75, truncated to 36.
            int count = (int) ((screenWidth - (margin_left + padding) * 2) * 1.5 / font_size);

            if (title != null) {
                titleView.setText(title);
            }

            if (msg != null) {
                msg = truncate(msg, count);
                msgView.setText(msg);
            }

            ReaderPreferences.load(context);
            // Records in preferences that a text entry was shown; neither the picture path nor
            // showNext sets this flag.
            ReaderPreferences.setAdvertiseShown(true);
            ReaderPreferences.commit();

        } else {
            // The handler receives the result; the url key is the only argument the download needs
            // here.
            DownloadContentPresenter picture = new DownloadContentPresenter(
                    context, handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle args = new Bundle();
            args.putString("url", url);
            picture.sendWithArgs(args);
        }

    }

    /**
     * Sends the ids and types to RecommendMsgClickPresenter, with its result going to the shared
     * handler. contentId and uesUrl are added only when present, while the other three values go
     * into the bundle even when null.
     */
    public void showDetail(RecommendMsg item) {
        RecommendMsgClickPresenter activator = new RecommendMsgClickPresenter(
                context, handler);

        if (item != null) {
            String recommendMsgId = item.getRecommendMsgId();
            String contentType = item.getContentType();
            String recommendType = item.getRecommendType();
            String contentId = item.getContentId();
            String uesUrl = item.getUesUrl();

            Bundle args = new Bundle();
            args.putString("recommendMsgId", recommendMsgId);
            args.putString("recommendType", recommendType);
            args.putString("contentType", contentType);
            if (contentId != null) {
                args.putString("contentId", contentId);
            }

            if (uesUrl != null) {
                args.putString("uesUrl", uesUrl);
            }

            activator.sendWithArgs(args);
        }

    }

    /**
     *
     * 返回推荐消息区域的UI对象
     *
     * @return 推荐消息区域的UI对象
     */
    public View getView() {
        return adView;
    }

    /**
     * 注销广播接收器
     */
    public void unregisterReceiver() {
        // Must be called before the owning context goes away so the registered receiver is
        // released.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void showNext() {

        // Nothing happens until the receiver has set active, or while the list is empty.
        if (!active || recommendList == null || recommendList.isEmpty()) {
            return;
        }

        // 移动到下一条消息
        currentIndex++;
        // Wraps around: with three entries, index 2 moves to 0. The display that follows matches
        // showCurrent but does not record the shown flag.
        if (currentIndex >= recommendList.size()) {
            currentIndex = 0;
        }

        String url;
        url = ((RecommendMsg) recommendList.get(currentIndex)).getPicUrl();
        currentUrl = ((RecommendMsg) recommendList.get(currentIndex)).getUesUrl();

        // 如果没有图片地址，则显示文本推送消息
        if (url == null || "".equals(url)) {
            adView.setVisibility(View.VISIBLE);
            adView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.bookshelf_advertise_background));
            titleView.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.VISIBLE);
            closeView.setBackgroundDrawable(null);
            pictureView.setVisibility(View.GONE);

            String title = ((RecommendMsg) recommendList.get(currentIndex)).getTitle();
            String msg = ((RecommendMsg) recommendList.get(currentIndex)).getDesc();

            int font_size = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_text_size);
            int margin_left = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_margin_left);
            int padding = context.getResources().getDimensionPixelSize(
                    R.dimen.bookshelf_advertise_padding);

            int count = (int) ((screenWidth - (margin_left + padding) * 2) * 1.5 / font_size);

            if (title != null) {
                titleView.setText(title);
            }
            if (msg != null) {
                msg = truncate(msg, count);
                msgView.setText(msg);
            }
        } else {
            DownloadContentPresenter picture = new DownloadContentPresenter(
                    context, handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle args = new Bundle();
            args.putString("url", url);
            picture.sendWithArgs(args);
        }

    }

}
