package com.obletec.bplusc.httpservice.block.parser;

public class BlockDataParser {
}
