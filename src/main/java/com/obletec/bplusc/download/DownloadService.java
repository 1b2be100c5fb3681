package com.obletec.bplusc.download;

public class DownloadService {
}
