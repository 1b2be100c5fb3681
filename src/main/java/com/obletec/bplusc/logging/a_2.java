package com.obletec.bplusc.logging;

public class a_2 {
}
