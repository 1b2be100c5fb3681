// Stand-in for com.huawei.ireader.utils.DataObserver, the reading engine's callback for content
// bytes that arrive from the network: the state, the range asked for and the bytes.
package com.huawei.ireader.utils;

import com.obletec.bplusc.reader.ContentRequest;

public interface DataObserver {
    void dataReceived(int state, ContentRequest request, byte[] data);
}
