package com.obletec.bplusc.settings;

public class StorePositionClickListener {
}
