package com.neusoft.html.pagecontent;

/**
 * One sentence of a page's text, for reading aloud and highlighting. Indices are character
 * positions in the page text: the sentence runs from startIndex to endIndex (exclusive), and its
 * closing punctuation starts at tagIndex.
 */
public class Sentence implements Cloneable {

	public int startIndex;

	public int tagIndex;

	public int endIndex;

	/** False for the unfinished sentence at the end of a page. */
	public boolean isSentenceEnd;

	public String content;

	public int contentCount;

	public Sentence(int startIndex, int tagIndex, int endIndex, boolean isSentenceEnd, String content) {
		this.startIndex = startIndex;
		this.tagIndex = tagIndex;
		this.endIndex = endIndex;
		this.isSentenceEnd = isSentenceEnd;
		this.content = content != null ? content : "";
		this.contentCount = this.content.length();
	}

	@Override
	public Sentence clone() {
		return new Sentence(startIndex, tagIndex, endIndex, isSentenceEnd, content);
	}

	@Override
	public String toString() {
		return content;
	}
}
