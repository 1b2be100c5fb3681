package com.obletec.bplusc.view;

public abstract class BaseView {
}
