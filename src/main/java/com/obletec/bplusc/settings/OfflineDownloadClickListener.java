package com.obletec.bplusc.settings;

public class OfflineDownloadClickListener {
}
