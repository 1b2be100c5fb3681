package com.obletec.bplusc.layout;

public class AgreementCheckedListener {
}
