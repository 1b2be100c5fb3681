/*
 * Delivers the "getPartContent" result, which arrives with a filename and an isXML flag in the
 * extras bundle. onResult posts what 3 with that same bundle as data. For XML content it either
 * adds the loadDocument(filename) result under "doc" or, for status 2016, puts the ChapterParser
 * result in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.ChapterParser;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;

/**
 * 获取部分章节信息 CA_GetPartContent
 * 
 * 
 */
public class PartContentPresenter extends AbsPresenter
{
	public PartContentPresenter(Context context, Handler handler)
	{
		super(context, handler);
	}
	
	/**
	 * Parses the named file with DocumentParser. It returns null when the inherited request field
	 * is null or fileName is null, and also when opening or parsing throws, in which case the
	 * error is logged.
	 */
	public ResponseData loadDocument(String fileName) {
        ResponseData xmlDoc = null;
        if (request == null) {
            return null;
        }
        FileInputStream inputStream = null;
        StringBuilder filepath = null;
		if (fileName != null) {
			filepath = new StringBuilder(fileName);
		}
        if (filepath != null) {
            try {
                inputStream = new FileInputStream(new File(filepath.toString()));
                DocumentParser documentParser = new DocumentParser();
                xmlDoc = documentParser.parse(inputStream, filepath.toString());
            } catch (Exception e) {
                AppLogger.error("GetPartContentPresenter", "get doc from filename error : " + e.toString());
            } finally {
                // The stream is closed in finally on both the success and the exception path, and
                // a failing close is only printed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

        }
        return xmlDoc;
    }
	
	@Override
	public void onResult(String status, Bundle extras)
	{
	    if (null != handler && null != status) {
            Message msg = Message.obtain();
			msg.arg1 = Integer.valueOf(status);
			// extras must be non-null here, and a missing "filename" key gives null, which
			// loadDocument turns into a null "doc".
			String filename = extras.getString("filename");
			// getBoolean returns false for a missing "isXML" key, so non-XML results are posted
			// with the bundle unchanged and no document.
			if (extras.getBoolean("isXML")) {
			    if (msg.arg1 != 2016) {
			        extras.putSerializable("doc", loadDocument(filename));
			    } else {
			        msg.obj = ChapterParser.parse(filename);
	            }
	        }
			msg.setData(extras);
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName()
	{
        return "getPartContent";
	}
}
