/*
 * A piece of chapter text handed to TTS, with its place in the source. startOffset and endOffset
 * bound it, textOffset marks where speaking last resumed inside it, and tagOffset holds the spoken
 * position. The text is split into Sentence spans with TtsContentManager's shared pattern, and the
 * split is redone after each append. release also clears the owner's sentence list.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.content.PageEntry;
import com.neusoft.html.pagecontent.Sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregated text that is handed to TTS in one piece.
 */
public class TextChunk {
	
	/**
	 * False marks an open-ended chunk; TtsContentManager loads the next chapter when the next
	 * chunk is open and may append the new text to it.
	 */
	boolean sentenceEnd;
	
	private List<Sentence> sentences;
	
	/**
	 * Index in text where getTextFrom last started; offsets are measured from here.
	 */
	private int textOffset;
	
	private int startOffset;
	
	/**
	 * End offset of the chunk
	 */
	int endOffset;
	
	String text;
	
	/**
	 * Character count of text, grown by append.
	 */
	int length;
	
	/**
	 * Set when text from the next chapter was appended to this chunk.
	 */
	boolean lastInChapter;
	
	PageEntry book;
	
	/**
	 * Spoken position inside text, set by computeOffsetAt and read by getTextFrom.
	 */
	int tagOffset;
	
	final TtsContentManager owner;
	
	public TextChunk(TtsContentManager owner, String text, int start, int end, boolean isSentenceEnd) {
		this.owner = owner;
		textOffset = 0;
		lastInChapter = false;
		book = null;
		tagOffset = 0;
		startOffset = start;
		endOffset = end;
		this.text = text;
		if(this.text != null) {
			length = this.text.length();
			sentences = splitSentences();
		}
		sentenceEnd = isSentenceEnd;
	}
	
	public TextChunk(TtsContentManager owner, PageEntry book, String text, int start, int end, boolean isSentenceEnd) {
		this.owner = owner;
		textOffset = 0;
		lastInChapter = false;
		this.book = null;
		tagOffset = 0;
		this.book = book;
		startOffset = start;
		endOffset = end;
		this.text = text;
		if(this.text != null) {
			length = this.text.length();
			sentences = splitSentences();
		}
		sentenceEnd = isSentenceEnd;
	}
	
	/**
	 * startNo is a percentage of the text after textOffset. Example: length 200, textOffset 50,
	 * startNo 40 and startOffset 1000 give 60 + 50 + 1000 = 1110.
	 */
	public int computeOffset(float startNo) {
		return (int) ((length - textOffset) * startNo / 100.0F) + textOffset + startOffset;
	}
	
	/**
	 * In auto mode tagOffset comes from the percentage, as in computeOffset; otherwise it is
	 * offset counted from textOffset. The result is tagOffset shifted by startOffset.
	 */
	public int computeOffsetAt(float startNo, int offset, int len, boolean auto) {
		if(auto) {
			tagOffset = (int) ((length - textOffset) * startNo / 100.0F) + textOffset;
		} else {
			tagOffset = textOffset + offset;
		}
		return tagOffset + startOffset;
	}
	
	/**
	 * Grows length and endOffset by the appended length, takes over its sentence-end flag, and
	 * records its length and range for mapping positions back into it.
	 */
	public void append(TextChunk chunk) {
        if (chunk == null) {
            return;
        }
		text += chunk.text;
		
		length += chunk.length;
		endOffset += chunk.length;
		sentenceEnd = chunk.sentenceEnd;
		
		mergedLength = chunk.length;
		sourceStart = chunk.startOffset;
		sourceEnd = chunk.endOffset;
		
		sentences = splitSentences();
	}
	
	/**
	 * Length of the last appended chunk; TtsContentManager maps a spoken position into the
	 * appended part with it.
	 */
	int mergedLength;
	private int sourceStart;
	private int sourceEnd;
	
	public void setSentenceEnd(boolean end) {
		sentenceEnd = end;
	}
	
	public boolean isSentenceEnd() {
		return sentenceEnd;
	}
	
	/**
	 * Resumes at the first sentence whose tagIndex exceeds tagOffset, or at the last sentence when
	 * none does. That sentence's start becomes textOffset, and the rest is returned with each CR
	 * or LF replaced by a comma.
	 */
	public String getTextFrom() {
		String ret = text;
		int index = -1;
		for (Sentence s:sentences) {
			if(s.tagIndex > tagOffset) {
				index = sentences.indexOf(s);
				break;
			}
		}
		if(index >= sentences.size() || index == -1) {
			index = sentences.size() - 1;
		}
		textOffset = sentences.get(index).startIndex;
		ret = ret.substring(textOffset);
		ret = ret.replaceAll("[\r\n]", ",");
		return ret;
	}
	
	public void release() {
		text = null;
		if(sentences != null) {
			sentences.clear();
			sentences = null;
		}
		if(owner.sentences != null) {
			owner.sentences.clear();
			owner.sentences = null;
		}
		book = null;
	}
	
	/**
	 * Each regex match closes a sentence that began at the previous match's end. Text after the
	 * last match becomes one final sentence flagged as not ended. Example: for "Hi. Ok", ". "
	 * closes (0,2,4), and "Ok" becomes (4,6,6) unterminated. The matcher is TtsContentManager's
	 * static field.
	 */
	public List<Sentence> splitSentences() {
		if(sentences == null)
			sentences = new ArrayList<Sentence>();
		sentences.clear();
		if(sentences != null && sentences.size() > 0) {
			return sentences;
		}
		
		sentences = new ArrayList<Sentence>();
		TtsContentManager.sentenceMatcher = TtsContentManager.sentencePattern.matcher(text);
		int len = text.length();
		int start = 0, end;
		while (TtsContentManager.sentenceMatcher.find()) {
			end = TtsContentManager.sentenceMatcher.end();
			int s = TtsContentManager.sentenceMatcher.start();
			sentences.add(new Sentence(start, s, end, true, null));
			start = end;
		}
		if (start < len) {
			end = len;
			sentences.add(new Sentence(start, end, end, false, null));
		}
		
		return sentences;
	}
}
