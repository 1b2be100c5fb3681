package com.obletec.bplusc.httpservice.constant;

public enum DownloadAction {
}
