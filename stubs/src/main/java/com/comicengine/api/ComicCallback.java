// Stand-in for the comic engine's callback interface (com.comicengine.api.ComicCallback): the
// engine asks its host for the encoded image data of the pages it lays out.
package com.comicengine.api;

public interface ComicCallback {
    /**
     * The encoded image of the page at layoutedPageStart (pagesToFetch pages are wanted, the stand-in
     * asks for one at a time); null when there is no such page.
     */
    byte[] getPageBytes(int layoutedPageStart, int pagesToFetch);
}
