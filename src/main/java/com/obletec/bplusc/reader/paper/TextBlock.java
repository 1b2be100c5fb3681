package com.obletec.bplusc.reader.paper;

import java.util.Arrays;

/**
 * A read_text block: its paragraphs, split at the line breaks.
 */
public class TextBlock extends PaperBlock {
    private String[] texts = new String[0];

    public String[] getTexts() {
        return texts;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    @Override
    public String toString() {
        return "TextBlock [index=" + index + ", texts=" + Arrays.toString(texts) + "]";
    }
}
