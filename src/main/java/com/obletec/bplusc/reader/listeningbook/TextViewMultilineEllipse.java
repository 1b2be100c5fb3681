/*
 * TextView that measures and draws its own text with mPaint, split into lines by a TextPaginator.
 * It uses either plain wrapping or, by default, a line-limited layout that ends in an ellipsis and
 * a coloured suffix when truncated. measureWidth runs the layout through layoutWidth, which leaves
 * the line ranges in the chosen paginator. measureHeight then sizes from that line count, and
 * onDraw draws those ranges, so width must be laid out before height and before drawing.
 * setContent repeats both measurements with the specs saved by the last onMeasure.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldetix.client.R;

import java.util.List;

/**
 * 多行省略显示，支持后缀；后缀右侧对齐时，和左侧不能并存。
 *
 */
public class TextViewMultilineEllipse extends TextView {

	/**
	 * Line limit passed to layoutTextWithAffixes. It starts at -1 and is set through setMaxLines.
	 */
	private int mEllipseLines;
	/**
	 * Font ascent, which is negative, refreshed in measureHeight; its negation is the gap from a
	 * line's top to its baseline in onDraw.
	 */
	private int mAscent;

	private TextPaginator mPlainPaginator;
	private TextPaginator mEllipsisPaginator;
	private String mText;
	private TextPaint mPaint;

	/**
	 * true uses mPlainPaginator with plain wrapping; false uses mEllipsisPaginator with ellipsis and
	 * suffix.
	 * init sets false.
	 */
	private boolean mNext;
	/**
	 * Drawn after the last line only when the paginator reports truncation.
	 */
	private String mEllipse;
	private String mSuffix;
	private int mSuffixColor;
	/**
	 * When true the suffix is pinned to the right edge; when false it follows the ellipsis.
	 */
	private boolean mSuffixAlignRight;
	private boolean mSuffixEnabled;

	/**
	 * Specs from the last onMeasure. Both are 0, that is UNSPECIFIED with size 0, until the first
	 * measure pass.
	 */
	private int mWidthSpec;
	private int mHeightSpec;

	public TextViewMultilineEllipse(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewMultilineEllipse(Context context) {
		super(context);
		init();
	}

	private int measureWidth(int widthMeasureSpec) {
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int lp = 0;

		int mode = MeasureSpec.getMode(widthMeasureSpec);

		// EXACTLY keeps the given width but still lays out, so the paginator's lines match it.
		// AT_MOST takes the laid-out width capped by the spec: 180 plus 20 padding under a limit
		// of 150 gives 150. UNSPECIFIED returns 0.
		if (mode == MeasureSpec.EXACTLY) {
			lp = specWidthSize;

			layoutWidth(specWidthSize);

		} else if (mode == MeasureSpec.AT_MOST) {
			// Wrap Content

			lp = layoutWidth(specWidthSize);

			lp = Math.min(lp, specWidthSize);

		} else {

			layoutWidth(specWidthSize);

		}

		return lp;
	}

	/**
	 * Also refreshes mAscent, which onDraw uses. Height is lines times the line step onDraw uses
	 * (descent - ascent plus the extra gap) plus vertical padding. Line count comes from the last
	 * layoutWidth, so width must be measured first.
	 */
	private int measureHeight(int widthMeasureSpec) {
		int specHeightSize = MeasureSpec.getSize(widthMeasureSpec);

		int lp;

		int mode = MeasureSpec.getMode(widthMeasureSpec);

		mAscent = (int) mPaint.ascent();
		if (mode == MeasureSpec.EXACTLY) {
			lp = specHeightSize;
		} else {
			int lines = 0;
			if (mNext) {
				lines = mPlainPaginator.getLines().size();
			} else {
				lines = mEllipsisPaginator.getLines().size();
			}

			// Example: 3 lines, ascent -20, descent 5 and a gap of 4 give a step of 29, so 87 plus
			// top and bottom padding.
			lp = lines * (int) (-mAscent + mPaint.descent() + getResources().getDimension(
					R.dimen.booklist_download_icon_marginright)) + getPaddingTop() + getPaddingBottom();

			if (mode == MeasureSpec.AT_MOST) {
				lp = Math.min(lp, specHeightSize);
			}
		}
		return lp;
	}

	private int layoutWidth(int specWidthSize) {
		int right = 0;
		if (mNext) {

			// Both layouts get the spec width minus horizontal padding, and the returned width is
			// padded back for the caller.
			right = mPlainPaginator.layoutText(mText, specWidthSize - getPaddingLeft()
					- getPaddingRight(), mPaint);

		} else {

			right = mEllipsisPaginator.layoutTextWithAffixes(mText, mEllipse, mSuffix, mEllipseLines,
					specWidthSize - getPaddingLeft() - getPaddingRight(),
					mPaint);

		}

		specWidthSize = right + getPaddingLeft() + getPaddingRight();
		return specWidthSize;
	}

	public void init() {
		mNext = false;
		mSuffixEnabled = true;
		mSuffixAlignRight = false;
		mEllipseLines = -1;
		mEllipse = "...";
		mSuffix = "";
		mSuffixColor = Color.BLUE;

		mPlainPaginator = new TextPaginator();
		mEllipsisPaginator = new TextPaginator();

		mPaint = new TextPaint();

		mPaint.setAntiAlias(true);

		mPaint.setTextSize(getResources().getDimension(
				R.dimen.booklist_download_icon_marginright));

		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	public void setEllipseTextSize(int textSizePx) {
		mPaint.setTextSize(textSizePx);
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * 设置显示内容并重新测量
	 */
	public void setContent(String txt) {
		// null is ignored and keeps the previous text.
		if (txt != null) {
			mText = txt;

			measureWidth(mWidthSpec);
			measureHeight(mHeightSpec);

			this.requestLayout();
			this.invalidate();
		}
	}

	/**
	 * Setting the ellipsis or suffix only stores it; it is used at the next measure and draw.
	 */
	public void setEllipsis(String ellipsis) {
		mEllipse = ellipsis;
	}

	public void setSuffix(String suffix) {
		mSuffix = suffix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		TextPaginator paginator;
		List<int[]> lines;
		if (mNext) {
			lines = mPlainPaginator.getLines();
			paginator = mPlainPaginator;
		} else {

			lines = mEllipsisPaginator.getLines();
			paginator = mEllipsisPaginator;
		}

		float offsetX = getPaddingLeft();
		float offsetY = getPaddingTop() + (-mAscent);
		for (int i = 0; i < lines.size(); i++) {

			int[] se = lines.get(i);

			// se holds the line's bounds in mText; drawText draws from se[0] up to but not
			// including se[1] + 1.
			canvas.drawText(mText, se[0], se[1] + 1, offsetX, offsetY, mPaint);

			if (i == lines.size() - 1 && paginator.isTruncated()) {

				// The ellipsis starts where the last line's text ends, as measured by the
				// paginator.
				canvas.drawText(mEllipse, paginator.getLastLineWidth() + offsetX, offsetY, mPaint);

				if (mSuffixEnabled) {

					// The suffix gets its own colour; the paint colour is restored afterwards, so
					// later lines keep the text colour.
					int color = mPaint.getColor();

					mPaint.setColor(mSuffixColor);

					if (mSuffixAlignRight) {

						// x is the canvas width minus the suffix width and both paddings.
						canvas.drawText(
								mSuffix,
								canvas.getWidth()
										- (paginator.getSuffixWidth() + getPaddingRight() + getPaddingLeft()),
								offsetY, mPaint);

					} else {

						canvas.drawText(mSuffix, paginator.getTotalWidth() + offsetX, offsetY,
								mPaint);

					}

					mPaint.setColor(color);
				}

			}

			// The line step matches measureHeight; drawing stops once the next baseline falls
			// below the canvas.
			offsetY += -mAscent
					+ mPaint.descent()
					+ getResources().getDimension(
							R.dimen.booklist_download_icon_marginright);

			if (offsetY > canvas.getHeight()) {
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);

		setMeasuredDimension(w, h);

		// Saved after measuring so setContent can repeat the measurement with the same specs.
		mWidthSpec = widthMeasureSpec;
		mHeightSpec = heightMeasureSpec;

	}

	@Override
	public void setMaxLines(int maxlines) {
		// Only stores the limit for layoutTextWithAffixes; it applies at the next measure.
		mEllipseLines = maxlines;
	}

	@Override
	public void setTextColor(int color) {
		// Colours all text except the suffix, which keeps mSuffixColor, and redraws without
		// remeasuring.
		mPaint.setColor(color);

		this.invalidate();
	}

}
