/*
 * Feeds text to TTS in chunks built against a 512-character limit, and maps the spoken position
 * back to a chapter offset. loadChapter turns a page's sentences into TextChunks, joining short
 * sentences and cutting long ones. nextText, peekNextText and getNextBlockText walk the list. They
 * call loadNextChapter to pull the next page from the ChapterProvider when the list runs out or
 * the next chunk is open-ended. The new page's first text can then be joined to that open chunk.
 * computeOffset reports such crossings through onChapterSwitched. setContent followed by
 * buildChunks chunks plain text without pages.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.content.PageEntry;
import com.neusoft.html.pagecontent.Sentence;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TtsContentManager {
	/** 断句的正则表达式 */
	protected static final Pattern sentencePattern = 
			Pattern.compile("([\r\n]+)|((\\.)+$)|([\uff0c\u3002\uff1b\uff1a\uff1f\uff01\u2026\uff5e\u2014,;:?!\uff0e]+[\uff09}\u3011\u300d\uff5e\u2019\u300b\u201d\\)\u3009\uff5d>\uff3d\" \t\f]*([\r\n]+)?)|(\\.+[\uff09}\u3011\u300d\uff5e\u2019\u300b\u201d\\)\u3009\uff5d>\uff3d\" \t\f]+([\r\n]+)?)");
	
	/** 上下文引用 */
	private Context context;
	
	/**
	 * Chunk last returned by nextText or advanceText; computeOffset and getCurrentText work on it.
	 */
	private TextChunk currentChunk;

	/**
	 * Index of currentChunk in chunks; -1 means before the first chunk.
	 */
	private int currentIndex;

	/**
	 * Takes toIndex - fromIndex chunks, always from fromIndex because the list shifts down after
	 * each removal. Example: (0,3) removes the first three. A count of zero or less removes
	 * nothing. Each release also clears this manager's sentences list.
	 */
	public synchronized void removeChunks(int fromIndex, int toIndex) {
		int i = 0;
		int count = toIndex - fromIndex;
		TextChunk chunk;
		for(; i < count; ++i) {
			chunk = chunks.get(fromIndex);
			chunks.remove(chunk);
			chunk.release();
		}
	}

	private ArrayList<TextChunk> chunks;
	
	/**
	 * Page last given to loadChapter; loading the same page again is skipped.
	 */
	public PageEntry chapter;
	
	private ChapterProvider chapterProvider;
	
	/**
	 * Static, so all instances and TextChunk share this one matcher.
	 */
	protected static Matcher sentenceMatcher;
	
	/**
	 * Output of findSentence2 and input of buildChunks.
	 */
	List<Sentence> sentences;
	
	public TtsContentManager(Context context) {
		currentIndex = -1;
		currentChunk = null;
		chunks = new ArrayList<TextChunk>();
		sentences = null;
		this.context = context;
	}
	
	/**
	 * Merge the sentences found by findSentence2 into chunks
	 */
	public synchronized void buildChunks() {
		// Runs only when there are sentences and the chunk list is empty, so a second call without
		// reset builds nothing.
		if(sentences == null || sentences.size() <= 0) {
			return;
		}
		if(chunks.size() != 0)
			return;
		
		boolean chapterSwitched = false;
		TextChunk prev = null;
		int currentLength = 0;
		
		if(chunks != null) {
			if(currentIndex < chunks.size() - 1) {
				prev = chunks.get(chunks.size() - 1);
				if(prev.isSentenceEnd())
					prev = null;
			}
		}
		
		if(prev != null) {
			currentLength = prev.length;
			chapterSwitched = true;
		}
		final int len = sentences.size();
		TextChunk br = null;
		String str = "";
		
		int si = 0;
		int start = 0;
		int chunkCount = 0;
		
		for(int i = 0; i < len; ++i) {
			Sentence sentence = sentences.get(i);
			// A sentence of 512 characters or more is cut into 512-character chunks, and any
			// shorter remainder becomes one more chunk. Example: 1200 characters give [0,512),
			// [512,1024) and a 176-character remainder.
			if(sentence.contentCount >= 512) {
				if(prev != null) {
					prev.setSentenceEnd(true);
					prev = null;
				}
				
				si = 0;
				while(si + 512 <= sentence.contentCount) {
					int end = si + 512;
					if(end > sentence.contentCount) {
						end = sentence.contentCount;
					}
					str = sentence.content.substring(si, end);
					int sStart = sentence.startIndex + si;
					int sEnd = sentence.startIndex + end;
					br = new TextChunk(this, str, sStart, sEnd, true);
					chunks.add(br);
					
					si += 512;
				}
				
				if(si < sentence.contentCount) {
					str = sentence.content.substring(si, sentence.contentCount);
					int sStart = sentence.startIndex + si;
					int sEnd = sentence.contentCount + sentence.startIndex;
					// The remainder becomes prev, so the next completed run of short sentences is
					// appended to it.
					prev = new TextChunk(this, str, sStart, sEnd, true);
					chunks.add(prev);
				}
				
				chapterSwitched = false;
				br = null;
				str = "";
				currentLength = 0;
				start = sentence.endIndex;
			} else if(currentLength + sentence.contentCount <= 512) {
				
				currentLength += sentence.contentCount;
				str += sentence.content;
				if(i < len - 1) {
					Sentence nextSentence = sentences.get(i + 1);
					// Example: with 400 characters collected and a 150-character next sentence,
					// 550 > 512, so the chunk closes here.
					if(currentLength + nextSentence.contentCount > 512 
							|| (i == len - 2 && !nextSentence.isSentenceEnd)) {
						br = new TextChunk(this, str, start, sentence.endIndex, sentence.isSentenceEnd);
					}
				} else {
					// When the text yields only one chunk, that chunk is marked as a sentence end.
					br = new TextChunk(this, str, start, sentence.endIndex, chunkCount == 0 ? true : sentence.isSentenceEnd);
				}
			}
			
			if(br != null) {
				if(prev != null) {
					prev.append(br);
					prev.setSentenceEnd(true);
					prev.lastInChapter = chapterSwitched;
					prev = null;
				} else {
					chunks.add(br);
				}
				
				// Here every new chunk ends up marked as a sentence end; loadChapter does this
				// only for a selected chapter.
				if(!br.sentenceEnd) {
					br.sentenceEnd = true;
				}
				// The next run starts where this chunk ended.
				start = br.endOffset;
				str = "";
				currentLength = 0;
				br = null;
				++chunkCount;
			}
		}
	}
	
	/**
	 * Load reading passage of the chapter into chunks
	 * 
	 * @param chapterEntry
	 */
	public synchronized void loadChapter(PageEntry chapterEntry) {
		// Nothing happens for null, for the page already loaded, or for a page without an entry.
		// chapter is recorded before the empty-sentence check, so a page with no sentences still
		// counts as loaded.
		if(chapterEntry != null && chapter != chapterEntry && chapterEntry.getEntry() != null) {
			List<Sentence> allSentence = chapterEntry.getEntry().findSentence();
			this.chapter = chapterEntry;
			boolean chapterSelected = chapterEntry.isSelected();
			if(allSentence == null || allSentence.size() <= 0) return;
			
			boolean chapterSwitched = false;
			TextChunk prev = null;
			int currentLength = 0;
			
			// If the last chunk lies after the current one and is open-ended, it becomes prev. The
			// new chapter's first run is then appended to it and flagged lastInChapter, so
			// computeOffset can tell when speech crosses into this chapter.
			if(chunks != null) {
				if(currentIndex < chunks.size() - 1) {
					prev = chunks.get(chunks.size() - 1);
					if(prev.isSentenceEnd())
						prev = null;
				}
			}
			
			if(prev != null) {
				currentLength = prev.length;
				chapterSwitched = true;
			}
			final int len = allSentence.size();
			TextChunk br = null;
			String str = "";
			
			int si = 0;
			int start = 0;
			int chunkCount = 0;
			
			for(int i = 0; i < len; ++i) {
				Sentence sentence = allSentence.get(i);
				// When the next sentence would push the carried-over chunk past 512, that chunk is
				// closed as it is.
				if(prev != null && currentLength + sentence.contentCount > 512) {
					prev.setSentenceEnd(true);
					prev = null;
					currentLength = 0;
				}
				if(sentence.contentCount >= 512) {
					if(prev != null) {
						prev.setSentenceEnd(true);
						prev = null;
					}
					
					si = 0;
					while(si + 512 <= sentence.contentCount) {
						int end = si + 512;
						if(end > sentence.contentCount) {
							end = sentence.contentCount;
						}
						str = sentence.content.substring(si, end);
						br = new TextChunk(this, chapterEntry, str, sentence.startIndex + si, sentence.startIndex + end, true);
						chunks.add(br);
						
						si += 512;
					}
					
					if(si < sentence.contentCount) {
						str = sentence.content.substring(si, sentence.contentCount);
						prev = new TextChunk(this, chapterEntry, str, sentence.startIndex + si, sentence.startIndex + sentence.contentCount, true);
						chunks.add(prev);
					}
					
					chapterSwitched = false;
					br = null;
					str = "";
					currentLength = 0;
					start = sentence.endIndex;
				} else if(currentLength + sentence.contentCount <= 512) {
					
					currentLength += sentence.contentCount;
					str += sentence.content;
					if(i < len - 1) {
						Sentence nextSentence = allSentence.get(i + 1);
						if(currentLength + nextSentence.contentCount > 512 
								|| (i == len - 2 && !nextSentence.isSentenceEnd && !chapterSelected)) {
							br = new TextChunk(this, chapterEntry, str, start, sentence.endIndex, sentence.isSentenceEnd);
						}
					} else {
						// When the page yields only one chunk, that chunk is marked as a sentence
						// end.
						br = new TextChunk(this, chapterEntry, str, start, sentence.endIndex, chunkCount == 0 ? true : sentence.isSentenceEnd);
					}
				}
				
				if(br != null) {
					if(prev != null) {
						prev.append(br);
						prev.setSentenceEnd(true);
						prev.lastInChapter = chapterSwitched;
						prev = null;
					} else {
						chunks.add(br);
					}
					
					// Only a selected chapter closes open chunks; otherwise they stay open for the
					// following chapter.
					if(!br.sentenceEnd && chapterSelected) {
						br.sentenceEnd = true;
					}
					start = br.endOffset;
					str = "";
					currentLength = 0;
					br = null;
					++chunkCount;
				}
			}
		}
	}
	
	/**
	 * Reset TTS text manager
	 */
	public synchronized void reset() {
		// Chunks are released as they are removed, and clearing chapter lets the same page be
		// loaded again.
		if(chunks != null && chunks.size() > 0) {
			removeChunks(0, chunks.size());
		}
		currentChunk = null;
		currentIndex = -1;
		chapter = null;
	}
	
	/**
	 * Compute the offset of the TTS position, notifying the provider when the chapter switches
	 * 
	 * @return offset of the TTS position
	 */
	public synchronized int computeOffset(PageEntry currentChapter, float startNo, int offset, int len, boolean auto) {
		// Without a provider the result is always 0, as it is when no chunk is current.
		if(chapterProvider == null) return 0;
		int ret = 0;
		if(currentChunk != null) {
			// Sets the chunk's tagOffset and returns the position from its startOffset. The
			// branches below switch to a position inside the appended next-chapter text when
			// speech is there.
			ret = currentChunk.computeOffsetAt(startNo, offset, len, auto);
			if(auto && currentChapter != null) {
				if(currentChunk.book == currentChapter && ret >= currentChapter.getCharCount() 
						&& currentChunk.lastInChapter) {
					chapterProvider.onChapterSwitched();
					// Example: mergedLength 100, length 400 and tagOffset 350 give 100 - 50 = 50,
					// the position within the appended part.
					ret = currentChunk.mergedLength - (currentChunk.length - currentChunk.tagOffset);
				} else if (currentChunk.book != currentChapter) {
					ret = currentChunk.mergedLength - (currentChunk.length - currentChunk.tagOffset);
				}
			} else {
				int chapterOffset = currentChunk.computeOffset(startNo);
				if (currentChapter != null 
						&& currentChunk.book == currentChapter && currentChunk.lastInChapter) {
					// In manual mode, the switch also fires for any non-zero offset, not only when
					// the position passes the chapter's character count.
					if(chapterOffset >= currentChapter.getCharCount() || offset != 0) {
						AppLogger.info("TTSContentManager", "switch() offset = " + (chapterOffset >= currentChapter.getCharCount()) 
								+ " start = " + (offset != 0));
						chapterProvider.onChapterSwitched();
						ret = currentChunk.mergedLength - (currentChunk.length - currentChunk.tagOffset);
					} 
				} else if (currentChapter != null 
						&& currentChunk.book != currentChapter) {
					ret = currentChunk.mergedLength - (currentChunk.length - currentChunk.tagOffset);
				}
			}
		}
		
		return ret;
	}
	

	/**
	 * May load the next chapter first, then advances to the next chunk and returns its text, or
	 * null when none is left. Entering a chunk of a page other than chapter notifies the provider,
	 * unless the chunk is a joined one, whose switch computeOffset reports.
	 */
	public synchronized String nextText(PageEntry chapter) {
		boolean isMore = loadNextChapter();
		String ret = null;
		if(isMore && currentIndex + 1 < chunks.size()) {
			++currentIndex;
			currentChunk = chunks.get(currentIndex);
			ret = currentChunk.text;
			
			if(chapter != null && chapter != currentChunk.book) {
				if(!currentChunk.lastInChapter && chapterProvider != null) {
					chapterProvider.onChapterSwitched();
				}
			}
		}
		return ret;
	}
	
	/**
	 * @return: peek text of next chunk
	 */
	public synchronized String peekNextText(PageEntry currentChapter) {
		// Like nextText without advancing, though it can still load the next chapter.
		boolean isMore = loadNextChapter();
		if(isMore && currentIndex + 1 < chunks.size()) {
			return chunks.get(currentIndex + 1).text;
		}
		return null;
	}
	
	/**
	 * Load next chapter when the next chunk is missing or is not a sentence end
	 * 
	 * @return False when no chunk remains and the provider has no further chapter, or loading it failed.
	 */
	private synchronized boolean loadNextChapter() {
		// Loads only when the list is empty, the index is past its end, or the next chunk is
		// open-ended; with no provider it returns true. Example: with currentIndex 4 in six chunks
		// and chunk 5 open, chunks 0–3 are removed. currentIndex becomes 0 on the old chunk 4, and
		// the new page is joined onto the old chunk 5.
		boolean isMore = true;
		int idx = currentIndex + 1;
		if(chunks.size() <= 0 || idx >= chunks.size() || !chunks.get(idx).isSentenceEnd()) {
			if(chapterProvider != null) {
				try {
					PageEntry nextChapter = chapterProvider.getNextChapter();
					if (nextChapter != null && chapter != nextChapter) {
						removeChunks(0, currentIndex);
						// At -1 nothing was removed, and the index stays before the first chunk.
						if(currentIndex != -1)
							currentIndex = 0;
						loadChapter(nextChapter);
						isMore = true;
					} else {
						// With no new page, there is more only if a chunk follows the current one.
						isMore = idx < chunks.size();
					}
				} catch (Exception e) {
					e.printStackTrace();
					isMore = false;
				}
			}
		}
		return isMore;
	}
	
	/**
	 * Steps forward without loading chapters. Past the end it returns "" while currentIndex still
	 * grows and currentChunk keeps the previous chunk.
	 */
	public synchronized String advanceText() {
		++currentIndex;
		String ret = "";
		if(currentIndex < chunks.size()) {
			currentChunk = chunks.get(currentIndex);
			ret = currentChunk.text;
		}
		return ret;
	}
	
	/**
	 * Reset index to zero
	 */
	public synchronized void resetIndex() {
		currentIndex = 0;
	}
	
	/**
	 * Returns the current chunk's text from the sentence after the spoken position, which also
	 * moves that chunk's textOffset; returns null before any chunk.
	 */
	public synchronized String getCurrentText(PageEntry chapter) {
		String ret = null;
		if(currentChunk != null) {
			ret = currentChunk.getTextFrom();
		}
		return ret;
	}
	
	public void setChapterProvider(ChapterProvider chapterProvider) {
		this.chapterProvider = chapterProvider;
	}

	/** Same as computeOffset: the offset of the words being read aloud. */
	public synchronized int findHighlightPosition(PageEntry currentChapter, float percent, int begin,
			int end, boolean auto) {
		return computeOffset(currentChapter, percent, begin, end, auto);
	}

	/**
	 * This method and setCallback both just call setChapterProvider.
	 */
	public void setListener(ChapterProvider chapterProvider) {
		setChapterProvider(chapterProvider);
	}

	public void setCallback(ChapterProvider chapterProvider) {
		setChapterProvider(chapterProvider);
	}

	/** Reading aloud starts at page: its text is split into chunks. */
	public synchronized void setStartPage(PageEntry page) {
		loadChapter(page);
	}

	/**
	 * Moves on to the chunk after the one being spoken and returns its text, to be spoken right
	 * after it; null when that chunk is on another page, which nextText turns to once the one
	 * being spoken has ended.
	 */
	public synchronized String getNextBlockText(PageEntry page) {
		// chunks.get(currentIndex + 1) exists here, because peekNextText returns text only when
		// that chunk is present.
		if (peekNextText(page) != null && currentChunk != null
				&& chunks.get(currentIndex + 1).book != currentChunk.book) {
			return null;
		}
		return nextText(page);
	}

	public synchronized String getBufferText(PageEntry page) {
		return getNextBlockText(page);
	}

	/** Text given directly rather than through pages; buildChunks then cuts it into chunks. */
	public synchronized void setContent(String text) {
		findSentence2(text);
	}

	/** The first chunk's text after setContent and buildChunks. */
	public synchronized String getStartText() {
		return advanceText();
	}

	/** Reading restarts before the first chunk. */
	public synchronized void resetPosition() {
		currentIndex = -1;
		currentChunk = null;
	}
	
	/**
	 * Uses the same splitting as TextChunk.splitSentences, but each Sentence also carries its
	 * passage substring, which buildChunks concatenates. The sentences list is replaced each call,
	 * and the whole passage is logged.
	 */
	public List<Sentence> findSentence2(String passage) {
		AppLogger.info("TTSContentManager", "findSentence(...) content = " + passage);
		if(sentences == null)
			sentences = new ArrayList<Sentence>();
		sentences.clear();
		if(sentences != null && sentences.size() > 0) {
			return sentences;
		}
		
		sentences = new ArrayList<Sentence>();
		sentenceMatcher = sentencePattern.matcher(passage);
		int len = passage.length();
		int start = 0, end;
		while (sentenceMatcher.find()) {
			end = sentenceMatcher.end();
			int s = sentenceMatcher.start();
			sentences.add(new Sentence(start, s, end, true, passage.substring(start, end)));
			start = end;
		}
		if (start < len) {
			end = len;
			sentences.add(new Sentence(start, end, end, false, passage.substring(start, end)));
		}
		
		return sentences;
	}
}
