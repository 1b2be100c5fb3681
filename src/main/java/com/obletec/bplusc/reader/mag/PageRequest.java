package com.obletec.bplusc.reader.mag;

/**
 * One queued request for magazine page bytes: the engine's state and page type to hand back with
 * the data, and the byte range in the content.
 */
class PageRequest {
    final MagazinePlayerView view;
    final int state;
    final int pageType;
    final int offset;
    final int size;

    PageRequest(MagazinePlayerView view, int state, int pageType, int offset, int size) {
        this.view = view;
        this.state = state;
        this.pageType = pageType;
        this.offset = offset;
        this.size = size;
    }
}
