package com.obletec.bplusc.drm;

public class ClientHashProvider {
}
