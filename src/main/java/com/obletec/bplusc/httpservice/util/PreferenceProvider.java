package com.obletec.bplusc.httpservice.util;

public class PreferenceProvider {
}
