package com.obletec.bplusc.presenter.nativerequest;

public class getVerifications {
}
