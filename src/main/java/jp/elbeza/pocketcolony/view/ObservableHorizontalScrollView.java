/*
 * A horizontal scroll view that passes each scroll change to a listener and reports a single stop
 * event. A stop is reported when a scroll step moves at most 1 px with the finger up, or when the
 * finger lifts without a fling starting. mIsStopped keeps each stop from being reported twice
 * until scrolling resumes. A touch listener set on it is kept here and called inside onTouchEvent
 * ahead of the default handling.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    public interface HorizontalScrollViewListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x,int y, int oldx, int oldy);
        void onStopped(ObservableHorizontalScrollView scrollView, int x,int y);
    }

    private HorizontalScrollViewListener  horizontalScrollViewListener  = null;
    private OnTouchListener onTouchListener = null;
    private boolean mIsTouching;
    private boolean mIsStopped;
    private boolean mIsFlinging;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsStopped = true;
        mIsTouching = false;
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsStopped = true;
        mIsTouching = false;
    }

    public ObservableHorizontalScrollView(Context context) {
        super(context);
        mIsStopped = true;
        mIsTouching = false;
    }

    public void setHorizontalScrollViewListener(HorizontalScrollViewListener horizontalScrollViewListener) {
        this.horizontalScrollViewListener = horizontalScrollViewListener;
    }

    /**
     * Keeps the listener instead of handing it to View, so it runs after the touch state is
     * recorded.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        onTouchListener = l;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (horizontalScrollViewListener != null) {
            horizontalScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
            // タッチ中でなく、X,Yの両方の変化が1px以下の時STOPと判定する
            if (!mIsTouching && Math.abs(x - oldx) <= 1 && Math.abs(y - oldy) <= 1) {
                if (!mIsStopped) {
                    mIsStopped = true;
                    horizontalScrollViewListener.onStopped(this, getScrollX(), getScrollY());
                }
            }
            else {
                mIsStopped = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // タッチ状態を記憶させる
        onTouch(ev);
        // Each touch event clears the flag; if the default handling starts a fling through
        // fling(), the flag is set again before reportStopAfterRelease reads it.
        mIsFlinging = false;
        // リスナーが登録されていれば呼び出す
        if (onTouchListener != null && onTouchListener.onTouch(this, ev)) {
            // A release consumed by the custom listener can still report a stop.
            reportStopAfterRelease(ev);
            return true;
        }
        // OnTouchEvent を実行させる
        boolean handled = super.onTouchEvent(ev);
        reportStopAfterRelease(ev);
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        mIsFlinging = true;
        super.fling(velocityX);
    }

    private void reportStopAfterRelease(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Without a fling, scrolling ends at release, so the stop is reported right away; a
        // fling's stop comes later from onScrollChanged.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !mIsFlinging && !mIsStopped && horizontalScrollViewListener != null) {
            mIsStopped = true;
            horizontalScrollViewListener.onStopped(this, getScrollX(), getScrollY());
        }
    }

    private void onTouch(MotionEvent ev) {
        // DOWN and MOVE mean a finger is down; UP, CANCEL and every other action count as not
        // touching.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            mIsTouching = true;
            break;
        default:
            mIsTouching = false;
            break;
        }
    }
}
