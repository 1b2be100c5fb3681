package com.beldetix.client.httpservice.aidl;

public class RemoteRequest {
}
