package com.obletec.bplusc.config;

public class UserSettings {
}
