/*
 * DialogFragment that builds one of two ReaderDialogs for the listening screen, chosen by the type
 * argument set in newInstance. Type 1 shows the chapter-finished view with the abstract text,
 * optional previous and next recommendations and free badges. Its buttons, key listener and
 * recommendation clicks are wired to this fragment and the activity. Type 2 shows a yes/no
 * question with its own listeners. The built dialog is kept in a field so listeners holding this
 * fragment can dismiss it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterInfo2;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

/**
 * 用来控制听书时弹出的对话框，分为两种类型
 */
public class ListeningBookDialog extends android.support.v4.app.DialogFragment {
    // 用于标记再来一次对话框实例的全局变量
    ReaderDialog readAgainDialog;
    // 用于标记再来一次询问对话框实例的全局变量
    ReaderDialog readAgainQuestionDialog;
    // 用于标记当前章节信息的全局变量
    private ChapterInfo2 bookInfo;

    /**
     * 创建ListeningBookDialog实例
     * @param type 创建的对话框的类型
     * @return 类型为ListeningBookDialog的实例
     */
    public static ListeningBookDialog newInstance(int type) {
        // The "type" key must match the one read back in onCreateDialog; only 1 and 2 produce a dialog, any
        // other value yields null.
        ListeningBookDialog f = new ListeningBookDialog();
        // Supply type input as an argument.
        Bundle args = new Bundle();
        args.putInt("type", type);
        // Fragment arguments are kept when the fragment is re-created, so the type is read back
        // from getArguments rather than kept in a field.
        f.setArguments(args);

        return f;
    }

    /**
     * 根据参数中的类型创建对话框，类型未知时返回null
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLogger.debug("AlertDialogForListeningBook", "onCreateDialog...");

        // A fragment not created through newInstance may have null arguments, and this line would
        // then throw. A missing key reads as 0, which falls to the default branch.
        int type = getArguments().getInt("type");

        // Whatever getActivity() returns must be a ListeningBookActivity, or this cast and the one below
        // throw ClassCastException.
        bookInfo = ((ListeningBookActivity) getActivity()).getChapterInfo();

        // readerActivity is the same object as the one cast above, reused for inflation and as the
        // activity of every listener.
        ListeningBookActivity readerActivity = (ListeningBookActivity) getActivity();
        AppLogger.debug("AlertDialogForListeningBook", "type:" + type);
        switch (type) {
        case 1:
            // Every view below is looked up in this inflated layout. An id missing from it would
            // make the later calls throw NullPointerException.
            View alertView = LayoutInflater.from(readerActivity).inflate(R.layout.alert_dialog_no_title_comic, null);
            TextView abstractTextView = (TextView) alertView.findViewById(R.id.alert_text_content);
            TextView latest_title_recomend = (TextView) alertView.findViewById(R.id.alert_text_title2);
            TextView pre_recommend = (TextView) alertView.findViewById(R.id.alert_text_content_prv);
            TextView next_recommend = (TextView) alertView.findViewById(R.id.alert_text_content_next);
            pre_recommend.setFocusable(false);
            next_recommend.setFocusable(false);
            TextView listenTextView = (TextView) alertView.findViewById(R.id.alert_text);
            ImageView prevFreeImage = (ImageView)alertView.findViewById(R.id.prev_free_image);
            ImageView nextFreeImage = (ImageView)alertView.findViewById(R.id.next_free_image);
            listenTextView.setText(R.string.listen_abstract_text_finish);
            latest_title_recomend.setText(R.string.comic_abstract_text_title2);
            if (bookInfo == null) { // 防止出错，对bookInfo进行空指针检查
                bookInfo = new ChapterInfo2();
            }

            if (bookInfo.getAbstractText() != null) {
                abstractTextView.setText(bookInfo.getAbstractText());
            }

            //处理上一项推荐
            StringBuilder pre_builder = new StringBuilder();
            // A recommendation row is filled only when the text is non-null and not the literal
            // string "null". The label, a run of spaces and the text are wrapped in html and body
            // tags and parsed by Html.fromHtml, so markup in the recommendation is rendered.
            if(bookInfo.getPrevRecommend() != null && !bookInfo.getPrevRecommend().equals("null")){
            	pre_builder.append(getString(R.string.comic_recommend_prev));
            	pre_builder.append("       ");
            	pre_builder.append(bookInfo.getPrevRecommend());
            	
            	CharSequence text = Html.fromHtml("<html><body>"+pre_builder.toString()+"</body></html>");
            	pre_recommend.setText(text);
            	pre_recommend.setTextColor(this.getResources().getColor(R.color.recomend_block_Color));
            	
            	LinearLayout alert_dialog_no_title_layout = (LinearLayout)alertView.findViewById(R.id.alert_dialog_no_title_layout);
            	
            	// The shared container alert_dialog_no_title_layout becomes visible when either
            	// side has a recommendation.
            	alert_dialog_no_title_layout.setVisibility(View.VISIBLE);
            }else {
            	RelativeLayout alert_dialog_text_pre_layout = (RelativeLayout)alertView.findViewById(R.id.alert_dialog_text_pre_layout);
            	alert_dialog_text_pre_layout.setVisibility(View.GONE);
            }
            
            // A free flag of "0" shows that side's badge. Any other value, or null, leaves the
            // badge's visibility as the layout sets it.
            if (bookInfo.getPrevFreeFlag() != null && bookInfo.getPrevFreeFlag().equals("0")) {
            	prevFreeImage.setVisibility(View.VISIBLE);
            }

            if (bookInfo.getNextFreeFlag() != null && bookInfo.getNextFreeFlag().equals("0")) { 
            	nextFreeImage.setVisibility(View.VISIBLE);
            }
            // Only when both flags are non-null and neither is "0" are both badges hidden and both
            // texts set to WRAP_CONTENT width. Example: prev "1" and next "0" shows the next badge
            // and leaves the prev badge and both widths unchanged.
            if(bookInfo.getPrevFreeFlag() != null && !bookInfo.getPrevFreeFlag().equals("0")
            			&& bookInfo.getNextFreeFlag() != null && !bookInfo.getNextFreeFlag().equals("0")) {
            	prevFreeImage.setVisibility(View.GONE);
            	nextFreeImage.setVisibility(View.GONE);
            	
            	pre_recommend.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            	next_recommend.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            
            // The listener is attached whenever the value is non-null, including the literal
            // "null" case whose row was hidden above.
            if (bookInfo.getPrevRecommend() != null) { // 上一项推荐不为空

                RecommendPrevClickListener recommendClickListener = new RecommendPrevClickListener( this, readerActivity);
                pre_recommend.setOnClickListener(recommendClickListener);
            }

            //处理下一项推荐
            StringBuilder next_builder = new StringBuilder();
            // Handles the next recommendation the same way as the previous one, using the next
            // label, row, badge and listener.
            if(bookInfo.getNextRecommend() != null && !bookInfo.getNextRecommend().equals("null")){
            	next_builder.append(getString(R.string.comic_recommend_next));
            	next_builder.append("       ");
            	next_builder.append(bookInfo.getNextRecommend());
            	
            	CharSequence text = Html.fromHtml("<html><body>" + next_builder.toString()+"</body></html>");
            	next_recommend.setText(text);
            	next_recommend.setTextColor(this.getResources().getColor(R.color.recomend_block_Color));
            	
            	LinearLayout alert_dialog_no_title_layout = (LinearLayout)alertView.findViewById(R.id.alert_dialog_no_title_layout);
            	
            	alert_dialog_no_title_layout.setVisibility(View.VISIBLE);
            }else {
            	RelativeLayout alert_dialog_text_next_layout = (RelativeLayout)alertView.findViewById(R.id.alert_dialog_text_next_layout);
            	alert_dialog_text_next_layout.setVisibility(View.GONE);
            }
            
            if (bookInfo.getNextRecommend() != null) { // 下一项推荐不为空
            	RecommendNextClickListener nextClickListener = new RecommendNextClickListener(this, readerActivity);
            	next_recommend.setOnClickListener(nextClickListener);
            }
            // Stored in readAgainDialog before returning, so RecommendPrevClickListener can
            // dismiss it through its owner reference.
            readAgainDialog = new ReaderDialog(getActivity(), 0, 2);
            // The no button uses DismissAndRefreshListener, the yes button uses
            // DismissAndInvokeListener, and keys go to BackKeyListener; each receives this
            // fragment.
            readAgainDialog.setView(alertView).setNegativeButton(R.string.listen_read_again_button_no,
                new DismissAndRefreshListener(this, readerActivity)).setPositiveButton(R.string.listen_read_again_button_yes,
                new DismissAndInvokeListener(this, readerActivity))
                .setOnKeyListener(new BackKeyListener(this));
            // Made non-cancelable, so closing is left to the buttons and the key listener.
            readAgainDialog.setCancelable(false);
            WindowManager.LayoutParams attributes = readAgainDialog.getWindow().getAttributes();
            // 设置alert的透明度
            readAgainDialog.getWindow().setAttributes(attributes);
            attributes.alpha = 0.9f;
            return readAgainDialog;

        case 2:

            // The question dialog shows only a message. The no button uses
            // DismissAfterSecondActionListener, the yes button uses
            // DismissAfterFirstActionListener, and keys go to SearchKeyListener.
            readAgainQuestionDialog = new ReaderDialog(getActivity(), 0, 2);
            readAgainQuestionDialog.setMessage(R.string.listen_read_again_question).setNegativeButton(R.string.listen_read_again_button_no,
                new DismissAfterSecondActionListener(this, readerActivity)).setPositiveButton(R.string.listen_read_again_button_yes,
                new DismissAfterFirstActionListener(this, readerActivity))
                .setOnKeyListener(new SearchKeyListener(this));
            readAgainQuestionDialog.setCancelable(false);
            WindowManager.LayoutParams attributes2 = readAgainQuestionDialog.getWindow().getAttributes();
            // 设置alert的透明度
            readAgainQuestionDialog.getWindow().setAttributes(attributes2);
            attributes2.alpha = 0.9f;
            return readAgainQuestionDialog;

        default:
            return null;
        }

    }

}
