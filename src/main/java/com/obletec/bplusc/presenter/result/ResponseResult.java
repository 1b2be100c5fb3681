package com.obletec.bplusc.presenter.result;

public class ResponseResult {
}
