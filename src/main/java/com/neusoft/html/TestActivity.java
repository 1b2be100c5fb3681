/*
 * Exercises the HTML reader by reading markup from external storage, configuring a MebReadPannel
 * at 480 by 854 with 40-pixel margins and font size 24, parsing the markup and laying out one page
 * entry. The panel is never shown itself; PageView draws the entry through the panel's static
 * drawing path. A touch-down looks up the region under the finger and toasts the class name of its
 * type.
 */
package com.neusoft.html;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.TouchRegion;

import java.io.File;
import java.io.FileInputStream;

public class TestActivity extends Activity {

	private HtmlViewer mHtmlViewer;
	private PageView mPageView;
	MebReadPannel mReadPannel;
	private HtmlDocumentRsp mDocRsp;
	MebPageEntry mPageEntry;
	private String html = "<html><head></head><body>"
			+ "<p><img src=\"/mnt/sdcard/test.png\" height=\"40\" width=\"40\">挨打</p>"
			+ "<p>ddgadgd</p>"
			+ "</body></html>";

	/**
	 * Skips the first three bytes, reads the remainder into an array sized file length minus
	 * three, and decodes it with the platform default charset. Any exception yields an empty
	 * string, and the stream is closed in every case.
	 */
	private String readTestContent() {
		String htmlRes = "";
		FileInputStream fis = null;
		try {
			File file = new File("/mnt/sdcard/test.html");
			fis = new FileInputStream(file);
			fis.skip(3);
			byte[] b = new byte[(int) (file.length() - 3)];
			fis.read(b);
			htmlRes = new String(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return htmlRes;
	}

	/**
	 * ACTION_DOWN depends on mPageEntry having been set in onCreate. The event is always passed on
	 * to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			TouchRegion region = mPageEntry.findRegion((int) ev.getX(),
					(int) ev.getY(), TouchRegion.DEFAULT_FIND_MODE);
			if (region != null)
				Toast.makeText(this, region.getType().getClass().toString(),
						Toast.LENGTH_SHORT).show();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The inline markup in the html field is replaced by the file contents here.
		html = readTestContent();
		mReadPannel = new MebReadPannel(this);
		mReadPannel.setLayoutScale(480, 854, 40, 40, 40, 40);
		mReadPannel.setFontSize(24);
		// getLayoutLibrary returns the panel's HtmlViewer, so this cast holds.
		mHtmlViewer = (HtmlViewer) mReadPannel.getLayoutLibrary();
		mPageView = new PageView(this, this);
		mDocRsp = HtmlViewer.parseHtmlDocument(html, HtmlParseType.PARSE_MEB_BOOK, false,
				0);
		// Scale, font size and text colour are all set on the panel before nextPage produces the
		// entry.
		mReadPannel.setTextColor(Color.BLACK);
		mPageEntry = mHtmlViewer.nextPage(mDocRsp, 0);
		mPageView.setBackgroundColor(Color.WHITE);
		setContentView(mPageView);
	}
}
