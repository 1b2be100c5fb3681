package com.obletec.bplusc.database.model;

public class FolderInfo {
}
