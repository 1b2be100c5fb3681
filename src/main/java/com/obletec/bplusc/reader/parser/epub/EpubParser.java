package com.obletec.bplusc.reader.parser.epub;

public class EpubParser {
}
