package com.obletec.bplusc.upgrade;

public class UpgradeDialog {
}
