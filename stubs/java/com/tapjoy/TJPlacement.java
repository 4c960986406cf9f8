// Stand-in for Tapjoy's placement: a request succeeds with no content available, so nothing is ever shown.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener l) {
        videoListener = l;
    }

    /**
     * Answers at once on this thread; the SDK answers after a network request.
     */
    public void requestContent() {
        if (listener != null) listener.onRequestSuccess(this);
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {
    }
}
