// Stand-in for the AWS SDK's transfer observer: passes the upload's state, progress and error to the listener;
// a listener set after the upload moved on first gets the state reached so far.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public synchronized void setTransferListener(TransferListener l) {
        listener = l;
        if (l != null && state != TransferState.WAITING) l.onStateChanged(id, state);
    }

    synchronized void changed(TransferState s, long bytesCurrent, long bytesTotal, Exception error) {
        state = s;
        if (listener == null) return;
        if (error != null) listener.onError(id, error);
        if (bytesTotal > 0) listener.onProgressChanged(id, bytesCurrent, bytesTotal);
        listener.onStateChanged(id, s);
    }
}
