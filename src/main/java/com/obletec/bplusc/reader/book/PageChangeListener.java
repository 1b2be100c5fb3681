/*
 * Empty interface; ChapterPageNavigator only stores an instance of it.
 */
package com.obletec.bplusc.reader.book;

public interface PageChangeListener {
}
