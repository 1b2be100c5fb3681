package com.obletec.bplusc.httpservice.block;

public class PaperWelcomeActivity {
}
