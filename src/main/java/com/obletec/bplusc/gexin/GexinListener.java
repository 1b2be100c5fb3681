package com.obletec.bplusc.gexin;

public interface GexinListener {
}
