/*
 * Shows a horizontally scrolled banner carousel whose pages are the columns of one GridView inside
 * a LinearLayout inside an ObservableHorizontalScrollView. Each page is PAGE_WIDTH design units
 * wide, scaled by screen width / 640. setAdapter sizes the grid. startAutoMove starts a daemon
 * Timer that every 5 seconds posts a one-page step to the handler's thread. A touch stops
 * auto-move, and releasing snaps to the nearest page. When scrolling stops, a 100 ms timer jumps
 * without animation back into pages bannerNum to 2*bannerNum-1.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.activity.adapter.DonaShopBannerAdapter;

public class DonaShopBannerView extends FrameLayout {

	/**
	 * Width of one page in a 640-unit-wide design; every pixel size here multiplies it by
	 * screenWidth / 640.
	 */
	private static final int PAGE_WIDTH = 628;
	
	private Context context;
	private ObservableHorizontalScrollView horizontalScrollView = null;
	private GridView gridView = null;
	private DonaShopBannerAdapter adapter = null;
			
	private boolean autoMoveFlag = true;
	private Timer onAutoMoveTimer = null;
	private OnAutoMoveTimerTask onAutoMoveTimerTask = null;
	private boolean autoMoveSuspended = false;
	private Timer onStopTimer = null;
	private OnStopTimerTask onStopTimerTask = null;
	
	/**
	 * Index of the page last scrolled to; moveToPage's posted runnable and autoFitPosition write
	 * it, and the timers read it.
	 */
	int currentPage = 0;
	int listSize = 0;
	/**
	 * Taken from the adapter; it bounds the page range that OnStopTimerTask keeps currentPage
	 * inside, and it stays 0 until setAdapter runs.
	 */
	int bannerNum = 0;
	
	public DonaShopBannerView(Context context) {
		super(context);
		this.context = context;
		initBanner();
	}
	
	private void initBanner(){
		// Example: a 1080 px wide screen gives ratio 1.6875, so the grid starts one page wide at
		// 1059 px.
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		horizontalScrollView = new ObservableHorizontalScrollView(context);
		LayoutParams targetLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, Gravity.CENTER);
		horizontalScrollView.setLayoutParams(targetLayoutParams);
		horizontalScrollView.setOnTouchListener(onTouchListener);
		horizontalScrollView.setHorizontalScrollViewListener(onScrollChangedListener);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		addView(horizontalScrollView);
		
		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		linearlayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		horizontalScrollView.addView(linearlayout);
		
		gridView = new GridView(context);				
		LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams((int)(PAGE_WIDTH*ratio),LayoutParams.MATCH_PARENT, Gravity.CENTER);
		gridView.setLayoutParams(linearparams);
		gridView.setColumnWidth((int)(ratio*PAGE_WIDTH));
		gridView.setMinimumHeight((int)(ratio*190));
		linearlayout.addView(gridView);
	}
	
	public GridView getAdapter(){
		return gridView;
	}
	
	public void setAdapter(DonaShopBannerAdapter adapter){
		this.adapter = adapter;
		gridView.setAdapter(this.adapter);
		bannerNum = this.adapter.getBannerNum();
		listSize = this.adapter.getCount();
		// One column per adapter item puts every item in a single row, so scrolling by one page
		// width moves by one item.
		gridView.setNumColumns(listSize);
		
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();		
		// Widens the grid to hold all pages, e.g. 9 items at ratio 1.6875 give 1059.75 * 9 = 9537
		// px.
		params.width = (int)(ratio*(PAGE_WIDTH)*this.adapter.getCount());
	}
	
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	/***********************************************************************/
	/* AUTOMOVE TIMER                                                      */
	/***********************************************************************/	
	public void startAutoMove() {
		// Covers zero or one banner, and also the case where setAdapter has not run yet, so call
		// setAdapter first.
		if(bannerNum <= 1) {
			autoMoveFlag = false;
			return;
		}
		
		autoMoveFlag = true;
		// A repeated call while the timer exists only turns the flag back on and does not schedule
		// a second task.
		if (onAutoMoveTimer == null) {	
			onAutoMoveTimer = new Timer(true);
			onAutoMoveTimerTask = new OnAutoMoveTimerTask();

			onAutoMoveTimer.schedule(onAutoMoveTimerTask, 5000, 5000);
		}
	}
		
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoMoveSuspended) {
			autoMoveSuspended = false;
			startAutoMove();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (onAutoMoveTimer != null) {
			onAutoMoveTimer.cancel();
			onAutoMoveTimer = null;
			// Remembers whether auto-move was on, so onAttachedToWindow restarts it only in that
			// case.
			autoMoveSuspended = autoMoveFlag;
		}
		super.onDetachedFromWindow();
	}

	private class OnAutoMoveTimerTask extends TimerTask {
		/**
		 * Created with the task inside startAutoMove, so each step runs on that thread's Looper
		 * rather than on the Timer thread.
		 */
		private Handler handler = new Handler();

		@Override
		public void run() {
			handler.post(new Runnable(){
				@Override
				public void run() {

					// Once a touch or goAndStopPosition clears the flag, the next tick cancels the
					// timer instead of moving, and auto-move stays off until startAutoMove is
					// called again.
					if (autoMoveFlag == true) {
						moveToPage(currentPage + 1, true);

					} else if (onAutoMoveTimer != null) {
						onAutoMoveTimer.cancel();
						onAutoMoveTimer = null;
					}
				}
			});
		}		
	}
	
	/***********************************************************************/
	/* TOUCH LISTEN                                                        */
	/***********************************************************************/		
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consuming every event leaves a single banner impossible to drag.
			if(bannerNum <= 1) return true;
			switch (event.getActionMasked()) {

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					autoMoveFlag = false;
					break;
	
				case MotionEvent.ACTION_UP:
					v.performClick();
					// Snaps to the nearest page; returning false below lets the scroll view still
					// process the gesture.
					autoFitPosition();
					break;
	
				default:
					break;
			}
			
			return false;
		}
	};
	
	private void autoFitPosition() {
		
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		int page = 0;
		// Converts scroll pixels to design units and adds half a page to round, e.g. scrollX 1600
		// at ratio 1.6875 gives (948.1 + 314) / 628 = 2.
		page = (int)((horizontalScrollView.getScrollX() / ratio + PAGE_WIDTH / 2.0) / PAGE_WIDTH);
		
		// Clamps to the last page; an empty list gives -1, which is raised to 0.
		if(page >= listSize){
			 page = listSize - 1;
			 if(page < 0){
				 page = 0;
			 }
		}
			
		moveToPage(page, true);
		currentPage = page;
	}
	
	private void moveToPage(final int page, final boolean anim) {
		// Posting defers the scroll until work already queued on the view, such as a layout after
		// setAdapter, has run.
		horizontalScrollView.post(new Runnable(){
			@Override
			public void run() {				
				double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
				// Example: page 3 at ratio 1.6875 scrolls to (int) 3179.25 = 3179 px.
				int pos = (int)(ratio * (PAGE_WIDTH) * page);
				if(anim){
					horizontalScrollView.smoothScrollTo(pos, 0);
				}else{
					horizontalScrollView.scrollTo(pos, 0);
				}
				currentPage = page;
			}
		});
	}
	
	public void setInitialPosition(){	
		// Starts at the first page of the range that the stop timer keeps.
		if(bannerNum > 1) moveToPage(bannerNum, false);	
	}
	
	public void goAndStopPosition(int pos){
		// Only positions below bannerNum are accepted; clearing the flag makes the next timer tick
		// cancel auto-move.
		if(bannerNum > pos) {
			autoMoveFlag = false;
			moveToPage(pos, false);
		}
	}
	
	/***********************************************************************/
	/* SCROLL LISTEN                                                       */
	/***********************************************************************/	
	ObservableHorizontalScrollView.HorizontalScrollViewListener onScrollChangedListener = new ObservableHorizontalScrollView.HorizontalScrollViewListener() {
		
		@Override
		public void onStopped(ObservableHorizontalScrollView view, int l, int t) {
			// Replacing any pending timer restarts the 100 ms delay, so only the last stop in a
			// burst triggers the wrap check.
			if (onStopTimer != null) {
				onStopTimer.cancel();
				onStopTimer = null;
			}

			onStopTimer = new Timer(true);
			onStopTimerTask = new OnStopTimerTask();
			onStopTimer.schedule(onStopTimerTask, 100);
						
		}
		
		@Override
		public void onScrollChanged(ObservableHorizontalScrollView view, int l, int t, int oldl, int oldt) {
			//NOP
		}
	};
	
	/***********************************************************************/
	/* STOP TIMER                                                          */
	/***********************************************************************/	
	private class OnStopTimerTask extends TimerTask {
		private Handler handler = new Handler();

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Example with bannerNum 3: page 6 jumps to 3 + 0 = 3, and page 2 jumps to 3 +
					// 2 = 5, both unanimated.
					if ( currentPage >=  bannerNum*2 || currentPage < bannerNum) {
						int moveToPage = bannerNum + (currentPage%bannerNum);
						moveToPage(moveToPage, false);
					}
				}
			});
		}
	}
}
