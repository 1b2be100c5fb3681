package com.obletec.bplusc.help;

public class HelpMainPage {
}
