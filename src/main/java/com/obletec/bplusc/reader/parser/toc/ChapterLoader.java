package com.obletec.bplusc.reader.parser.toc;

public class ChapterLoader {
}
