package com.obletec.bplusc.presenter;

public class DocDownloadResolver {
}
