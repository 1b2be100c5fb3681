/*
 * Keeps the owning reader but adds no page-change handling of its own.
 */
package com.obletec.bplusc.reader.book;

/** 阅读器页面切换回调接口实现 */
class ReaderCallback implements PageChangeListener {
  final BookReader reader;

  ReaderCallback(BookReader reader) {
    this.reader = reader;
  }
}
