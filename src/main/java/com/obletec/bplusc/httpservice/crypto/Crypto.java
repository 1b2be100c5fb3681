package com.obletec.bplusc.httpservice.crypto;

public class Crypto {
}
