/*
 * Runs a search from the popup. The soft keyboard is hidden and the text is copied into the
 * popup's keyword. A blank keyword opens a confirm dialog, while any other keyword opens
 * LocalSearchActivity.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.logging.StringUtils;
import com.beldetix.client.R;

/**
 * 搜索按钮监听器
 */
class SearchButtonListener implements View.OnClickListener {
    
    final SearchPopupWindow popup;
    
    SearchButtonListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // 隐藏输入法
        ((InputMethodManager) popup.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(popup.keywordText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        // 获取关键字
        popup.keyword = popup.keywordText.getText().toString();
        // 如果关键字为空则提示
        if (StringUtils.isBlank(popup.keyword)) {
            // A new dialog is stored on the popup each time so that the popup's dismiss can close
            // it; its confirm button refocuses the keyword box.
            popup.confirmDialog = new ReaderDialog(popup.context, 0, 1);
            popup.confirmDialog.setMessage(R.string.edit_box_blank).setConfirmButton(R.string.button_confirm,
                    new DialogConfirmListener(this));
            popup.confirmDialog.show();
        }
        else {
            // 进入搜索结果页面
            Intent i = new Intent(popup.context, LocalSearchActivity.class);
            // The keyword reaches the result screen as the "keyword" extra.
            i.putExtra("keyword", popup.keyword);
            popup.context.startActivity(i);
        }
    }
    
}
