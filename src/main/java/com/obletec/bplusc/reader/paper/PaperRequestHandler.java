package com.obletec.bplusc.reader.paper;

/**
 * Sends a page request through the reader, with the font parameters the reader adds and the
 * share information of the current page.
 */
class PaperRequestHandler implements PaperRequestCallback {
    final MnPaperReader reader;

    PaperRequestHandler(MnPaperReader reader) {
        this.reader = reader;
    }

    @Override
    public void requestPage(int requestType, String url) {
        reader.sendPaperRequest(requestType, reader.appendFontParams(url), reader.requestCallback);
    }
}
