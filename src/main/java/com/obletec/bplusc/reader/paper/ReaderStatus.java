package com.obletec.bplusc.reader.paper;

/**
 * Where the newspaper reader stands: just created, waiting for page data, or idle.
 */
public enum ReaderStatus {
    EInit, EWaitingData, EIdle
}
