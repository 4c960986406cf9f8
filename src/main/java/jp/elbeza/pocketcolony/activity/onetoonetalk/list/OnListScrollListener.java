/*
 * Turns AbsListView scroll callbacks into direction events. Each onScroll call compares the first
 * visible position with the one seen on the previous call. It then forwards the same arguments to
 * onScrollIdle, onScrollUp or onScrollDown on the listener given at construction.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.list;

import android.widget.AbsListView;

import jp.elbeza.pocketcolony.DebugManager;

public class OnListScrollListener implements AbsListView.OnScrollListener {

    private final static String TAG = OnListScrollListener.class.getSimpleName();

    public final static int SCROLL_IDLE = 0;
    public final static int SCROLL_UP   = 1;
    public final static int SCROLL_DOWN = 2;

    /**
     * Both start at 0, so a first callback at position 0 reports idle. The current value is what
     * getCurrentItemPosition returns.
     */
    private int mCurrentFirstVisibleItem = 0;
    private int mPreviouseFirstVisibleItem = 0;

    private OnListScrollDerectionDetectLIstener mOnListScrollDerectionDetectLIstener;

    /**
     * The listener must be non-null, because onScroll calls it without a check.
     */
    public OnListScrollListener(OnListScrollDerectionDetectLIstener onListScrollDerectionDetectLIstener) {
        mOnListScrollDerectionDetectLIstener = onListScrollDerectionDetectLIstener;
    }

    /**
     * Scroll state changes are ignored; direction comes only from changes in the first visible
     * position.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mCurrentFirstVisibleItem = firstVisibleItem;
        int detected = detectScrollDirection(firstVisibleItem);

        switch (detected) {
            case SCROLL_IDLE: {
                mOnListScrollDerectionDetectLIstener.onScrollIdle(view, firstVisibleItem, visibleItemCount, totalItemCount);
                break;
            }
            case SCROLL_UP: {
                DebugManager.printLog(TAG, "SCROLL_UP");
                mOnListScrollDerectionDetectLIstener.onScrollUp(view, firstVisibleItem, visibleItemCount, totalItemCount);
                break;
            }
            case SCROLL_DOWN: {
                DebugManager.printLog(TAG, "SCROLL_DOWN");
                mOnListScrollDerectionDetectLIstener.onScrollDown(view, firstVisibleItem, visibleItemCount, totalItemCount);
                break;
            }
        }
    }

    public int getCurrentItemPosition() {
        return mCurrentFirstVisibleItem;
    }

    /**
     * The previous position is updated before returning, so each call compares only with the call
     * just before it. For example, going from 5 to 8 gives a difference of 3 and SCROLL_DOWN, and
     * going back to 3 gives SCROLL_UP.
     */
    private int detectScrollDirection(int currnetFirstPosition) {
        int diffPostion = currnetFirstPosition - mPreviouseFirstVisibleItem;

        mPreviouseFirstVisibleItem = currnetFirstPosition;

        // Moving within a row leaves the first visible item unchanged, so that movement is
        // reported as idle.
        if (diffPostion == 0) {
            return SCROLL_IDLE;

        } else if (diffPostion > 0) {
            return SCROLL_DOWN;

        } else {
            return SCROLL_UP;
        }
    }


    public interface OnListScrollDerectionDetectLIstener {
        void onScrollIdle(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onScrollUp(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onScrollDown(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
