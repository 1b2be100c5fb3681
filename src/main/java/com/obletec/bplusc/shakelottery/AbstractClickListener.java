package com.obletec.bplusc.shakelottery;

public class AbstractClickListener {
}
