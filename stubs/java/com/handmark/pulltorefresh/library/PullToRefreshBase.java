// Stand-in for the handmark pull-to-refresh library's base view (not served by any registry): a vertical layout
// with a header and the refreshable view. Pulling down while the view is at its top shows the header; letting go
// past the threshold shows "Loading..." and calls the OnRefreshListener until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Takes no argument, where the library's listener is generic and is passed the
     * PullToRefreshBase that refreshed.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener onRefreshListener;
    private CharSequence lastUpdatedLabel;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60dp, where the library's release point is the measured size of its header
        // layout.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header even when no refresh is running, where the library acts only while
     * refreshing.
     */
    public void onRefreshComplete() {
        refreshing = false;
        showHeader(0, null);
    }

    /** Follows a gesture from its down event; true once it has become a pull down from the top. */
    private boolean pullStarts(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && ev.getY() - downY > touchSlop
                && isReadyForPull()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pullEnabled && !refreshing && pullStarts(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullEnabled || refreshing) return super.onTouchEvent(ev);
        if (!dragging && !pullStarts(ev)) return true;
        int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showHeader(pulled, pulled >= threshold ? "Release to refresh" : "Pull to refresh");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                    refreshing = true;
                    showHeader(threshold, "Loading...");
                    if (onRefreshListener != null) onRefreshListener.onRefresh();
                } else {
                    showHeader(0, null);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Grows and shrinks the header's height and shows plain text with no animation, where the
     * library scrolls the whole view to reveal a loading layout with an arrow or spinner and
     * animates it back.
     */
    private void showHeader(int height, String state) {
        if (height <= 0) {
            header.setVisibility(GONE);
            return;
        }
        header.setText(lastUpdatedLabel == null ? state : state + "\n" + lastUpdatedLabel);
        header.getLayoutParams().height = height;
        header.setVisibility(VISIBLE);
        header.requestLayout();
    }
}
