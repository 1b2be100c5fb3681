package com.obletec.bplusc.settings;

public class DismissOnClickListener {
}
