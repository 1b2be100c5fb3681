package com.obletec.bplusc.presenter;

public class GetPartContentPresenter {
}
