/*
 * Link span that closes the shared ReaderDialog if it is showing and then opens a screen chosen by
 * the action code: 1 opens LoginActivity with clearEditText set, 2 opens WLanRegister, and any
 * other code, including the default -1, only closes the dialog. The link is drawn in a color
 * resource read through the context, without underline.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.WLanRegister;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

class LoginRegisterLinkSpan extends ClickableSpan {

    private Context context;
    private int action = -1;

    public LoginRegisterLinkSpan(Context context, int action) {
        super();
        this.context = context;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        // ReaderDialog.dialog is read without a null check, so it must be set before the link is
        // clicked.
        if (ReaderDialog.dialog.isShowing()) {
            ReaderDialog.dialog.cancel();
        }
        switch (action) {
            case 1 :
                // 跳转到登陆界面
                AppLogger.error("reader_dev", "open LoginActivity activityAlertDialogForLogin:886");
                intent = new Intent(context, LoginActivity.class);
                //设置此标志，进入登录界面清除编辑框内容
                intent.putExtra("clearEditText",true);
                context.startActivity(intent);
                break;
            case 2 :
                // 跳转到WLan注册界面
                intent = new Intent(context, WLanRegister.class);
                context.startActivity(intent);
                break;
            default :
              break;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 设置链接颜色，去掉下划线
        ds.setColor(context.getResources().getColor(R.color.offline_dns_dialog_link_color));
        ds.setUnderlineText(false);
    }

}
