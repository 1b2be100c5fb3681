package com.obletec.bplusc.presenter.nativerequest;

/** The bakCloudBookShelf operation; the batch_id parameter marks which manual sync its reply belongs to. */
public class bakCloudBookShelf extends NativeRequest {
    private static final long serialVersionUID = 1L;

    /** The batch id sent, or 0 when none was. */
    public long getBatchId() {
        Object id = params.get("batch_id");
        return id instanceof Number ? ((Number) id).longValue() : 0;
    }
}
