/*
 * Handles the "subscribeContent4" reply, whose details arrive in the params Bundle. When the
 * "isXML" flag is set, onResult parses the file named by "filename" into a ResponseData through
 * parseDocument and stores it under "doc". The same Bundle then travels to the handler as the
 * message data, with what = 10 and the parsed result code in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * 
 * 带验证的页面内容订购请求Presenter类
 * 
 */
public class SubscribeContent4Presenter extends AbsPresenter {
    public SubscribeContent4Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    // 从文件解析XML数据
    protected ResponseData parseDocument(String fileName) {
        // Returns null when request is unset, fileName is null, or opening or parsing fails.
        // Failures are logged rather than thrown.
        ResponseData rspData = null;
        if (null != request) {
            // The StringBuilder only carries the null check; its text is the file name unchanged.
            StringBuilder filePath = null;
            if (null != fileName) {
                filePath = new StringBuilder(fileName);
            }
            FileInputStream fis = null;
            try {
                if (null != filePath) {
                    fis = new FileInputStream(new File(filePath.toString()));
                    DocumentParser parser = new DocumentParser();
                    rspData = parser.parse(fis, filePath.toString());
                }
            } catch (Exception e) {
                AppLogger.error("SubscribeContent4Presenter", "get doc from filename error : " + e.toString());
            } finally {
                // Closing in finally keeps a parse exception from leaving the file open; a close
                // failure is only printed.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rspData;
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // params must be non-null here. If "filename" is absent, parseDocument returns null
            // and "doc" is stored as null.
            String fileName = params.getString("filename");
            AppLogger.error("SubscribeContent4Presenter", "filename : " + fileName);
            if (params.getBoolean("isXML")) {
                AppLogger.debug("SubscribeContent4Presenter", "getSaxData.......");
                ResponseData rsp = parseDocument(fileName);
                // This writes into the caller's own Bundle, which is then attached as the message
                // data.
                params.putSerializable("doc", rsp);
            }
            msg.setData(params);
            msg.arg1 = Integer.valueOf(resultCode);
            msg.what = 10;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "subscribeContent4";
    }
}
