/*
 * Holds one slice of a paragraph's text with its start and end indices, plus flags that tell
 * whether the slice begins at the paragraph's head and whether it runs to the paragraph's end.
 * ParagraphParser.splitParagraph reads the flags to mark its head text element and its end text
 * element.
 */
package com.obletec.bplusc.reader.content;

public class ParagraphEntry {
    private String mContent = null;
    private boolean mIsFromParaHead = false;
    private boolean mIsToParaEnd = false;
    private int mStart = 0;
    private int mEnd = 0;

    /**
     * Both flags start false, so a slice counts as mid-paragraph until the setters change them.
     */
    public ParagraphEntry(String paragraphContent, int start, int end) {
        mContent = paragraphContent;
        mStart = start;
        mEnd = end;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isFromParaHead() {
        return mIsFromParaHead;
    }

    public boolean isToParaEnd() {
        return mIsToParaEnd;
    }

    public void setFromParaHead(boolean isFromParaHead) {
        mIsFromParaHead = isFromParaHead;
    }

    public void setToParaEnd(boolean isToParaEnd) {
        mIsToParaEnd = isToParaEnd;
    }

    /**
     * get start index of paragraph entry "mContent"
     * 
     * @return int
     */
    public int getStart() {
        return mStart;
    }
    
    /**
     * get end index of paragraph entry "mContent"
     * 
     * @return int
     */
    public int getEnd() {
        return mEnd;
    }

    @Override
    public String toString() {
        // The start and end indices are left out of the string form.
        return "ParagraphEntry[" + "mContent = " + mContent + ", mIsFromParaHead = " + mIsFromParaHead
                + ", mIsToParaEnd = " + mIsToParaEnd + "]";
    }
}
