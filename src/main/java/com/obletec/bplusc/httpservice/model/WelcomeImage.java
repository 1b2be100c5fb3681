package com.obletec.bplusc.httpservice.model;

public class WelcomeImage {
}
