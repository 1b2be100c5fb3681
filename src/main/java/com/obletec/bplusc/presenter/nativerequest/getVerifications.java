/*
 * Adds no members to NativeRequest beyond its serial version id.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getVerifications extends NativeRequest {
    private static final long serialVersionUID = 1L;
}
