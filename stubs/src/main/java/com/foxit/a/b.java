// Stand-in for the Foxit PDF SDK's library object (com.foxit.a.b under its obfuscated name):
// set up, open documents and release. The documents it opens hand the reading and rendering on to
// Apache PDFBox (see a_2).
package com.foxit.a;

import java.io.File;

public class b {
    private int memorySize;
    private String fontPath;
    private boolean ready;

    /** Memory the library may use, in bytes. */
    public void a(int memorySize) {
        this.memorySize = memorySize;
    }

    /** Loads the standard fonts. */
    public void b() {
        ready = true;
    }

    /** Loads the CJK character maps (nothing to load here: PDFBox carries its own). */
    public void c() {
    }

    /** Loads the JPEG2000/JBIG2 decoders (none here: PDFBox draws those images only with extra codecs). */
    public void d() {
    }

    /** Sets the fallback font file. */
    public void a(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * Opens a document. The returned document answers 0 from c() when the file could not be
     * opened.
     */
    public a_2 a(String path, String password) {
        a_2 document = new a_2();
        if (ready && path != null) {
            document.open(new File(path), password);
        }
        return document;
    }

    /** Releases the library. */
    public void a() {
        ready = false;
    }
}
