/*
 * Breaks text into lines that fit a pixel width and records each line as a pair of start and end
 * indexes. Text made only of single-byte characters breaks at spaces; other text breaks at any
 * character. A line limit stops layout and marks the result truncated. Results are read through
 * the getters after a layout call.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.text.TextPaint;

import com.obletec.bplusc.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本段落类
 *
 */

class TextPaginator {
	/**
	 * Each entry is an int array holding the first and last index, both inclusive; a line ended by
	 * a newline leaves that newline out.
	 */
	private ArrayList lines;
	private float lastLineWidth;
	private boolean truncated;
	private float prefixWidth;
	private float suffixWidth;

	public TextPaginator() {
		truncated = false;
		lines = new ArrayList();
	}

	private boolean hasWideChars(String txt) {
		// Compares the UTF-16 length with the byte length in the default charset; any character
		// that takes more than one byte makes the two differ.
		int txtlen = txt.length();
		int bytlen = txt.getBytes().length;
		return (bytlen != txtlen);
	}

	/**
	 * 布局文本在最大宽度内
	 */

	public int layoutText(String txt, int width, TextPaint pnt) {
		return layoutTextWithAffixes(txt, null, null, -1, width, pnt);
	}

	/**
	 * 布局代前后缀的文本
	 */

	public int layoutTextWithAffixes(String txt, String prefix, String suffix,
			int lineRestriction, int width, TextPaint pnt) {
		if (txt == null)
			return 0;
		lines.clear();
		truncated = false;
		lastLineWidth = 0;
		prefixWidth = 0;
		suffixWidth = 0;

		if (width != -1) {
			if (prefix != null)
				prefixWidth = pnt.measureText(prefix);
			if (suffix != null)
				suffixWidth = pnt.measureText(suffix);
		} else {
			// A width of -1 means no wrapping: the whole text becomes one line, and its rounded
			// measured width is returned.
			lines.add(new int[] { 0, txt.length() - 1 });
			return (int) (pnt.measureText(txt) + 0.5f);
		}

		int startOfLine = -1;
		float currentWidth = 0;
		boolean completedLine = false;
		boolean endDot = true;
		for (int i = 0; i < txt.length(); i++) {
			completedLine = false;
			if (startOfLine == -1) {
				startOfLine = i;
			}
			// 只显示maxline行，如果超过maxline行则退出
			if (lines.size() == lineRestriction) {
				truncated = true;
				break;
			}

			float charWidth = pnt.measureText("" + txt.charAt(i));
			// 如果是英文
			if (!hasWideChars(txt)) {
				// 遇到换行符，就另起一行
				if (txt.charAt(i) == '\n') {
					completedLine = true;
					lines.add(new int[] { startOfLine, i - 1 });
				}
				// 如果一行总长度超过控件长度则另起一行
				else if (currentWidth + charWidth >= width) {
					if (txt.charAt(i) != ' ' && endDot) {
						AppLogger.verbose("*******",
								"*********************************now char = "
										+ txt.charAt(i));
						// 回退到本行最后一个空格处断行，本行没有空格时在当前字符前断行
						int lineEnd = i;
						// Example: for "hello world" overflowing at index 9, lineEnd walks back to
						// the space at 5, the line becomes 0..5 with the space, and the loop goes
						// on from 6.
						while (lineEnd > startOfLine && txt.charAt(lineEnd) != ' ')
							lineEnd--;
						if (txt.charAt(lineEnd) == ' ')
							i = lineEnd;
						else if (i > startOfLine)
							i--;
						completedLine = true;
						lines.add(new int[] { startOfLine, i });
					} else {
						// The line ends just before the overflowing character, and the next pass
						// starts from it; a lone character wider than the width still gets a line
						// of its own.
						if (i > startOfLine)
							i--;
						completedLine = true;
						lines.add(new int[] { startOfLine, i });
					}
				}
			}
			// 包含宽字符时按字符断行
			else {
				if (txt.charAt(i) == '\n') {
					completedLine = true;
					lines.add(new int[] { startOfLine, i - 1 });
				}
				// 如果一行总长度超过控件长度则另起一行
				else if (currentWidth + charWidth >= width) {
					if (i > startOfLine)
						i--;
					int lineEnd = i;
					completedLine = true;
					lines.add(new int[] { startOfLine, lineEnd });
				}
			}

			if (completedLine) {
				startOfLine = -1;
				currentWidth = 0;
				// Entering the last allowed line takes the prefix and suffix widths off the width
				// and turns off breaking at spaces.
				if (lines.size() == lineRestriction - 1) {
					width = (int) (width - (prefixWidth + suffixWidth));
					endDot = false;
				}
				continue;
			} else
				currentWidth += !hasWideChars(txt) ? charWidth : charWidth + 0.5f;

			// The last character closes the last line; a final newline adds no empty line.
			if (i == txt.length() - 1) {
				lines.add(new int[] { startOfLine, i });
			}
		}

		// Measured only when truncated, so the last-line and total widths are otherwise zero.
		if (truncated) {
			int[] lastLine = (int[]) lines.get(lines.size() - 1);
			lastLineWidth = pnt.measureText(txt.substring(lastLine[0],
					lastLine[1] + 1));
		}

		// One line gives the rounded width of the whole text; several lines give the possibly
		// narrowed wrap width.
		if (lines.size() == 0)
			return 0;
		else if (lines.size() == 1)
			return (int) (pnt.measureText(txt) + 0.5f);
		else {
			return width;
		}
	}

	public boolean isTruncated() {
		return truncated;
	}

	public List getLines() {
		return lines;
	}

	public float getLastLineWidth() {
		return lastLineWidth;
	}

	public float getTotalWidth() {
		return lastLineWidth + prefixWidth;
	}

	public float getSuffixWidth() {
		return suffixWidth;
	}
}
