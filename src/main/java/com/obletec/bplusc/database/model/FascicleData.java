package com.obletec.bplusc.database.model;

public class FascicleData {
}
