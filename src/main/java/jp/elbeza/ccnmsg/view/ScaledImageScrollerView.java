/*
 * Shows seven image slots in a row inside a fixed-size window, the middle one at full scale and
 * the sides at half. Dragging shifts the inner row, grows the neighbor it moves toward and shrinks
 * the center, and each full step moves the center slot index. On release a Handler-driven
 * animation settles on the nearest slot, then the selected list index advances and reset refills
 * every slot from the list and notifies the listener.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.List;

/** @brief 中央の画像を大きく表示する横スクロールビュー
 */
public abstract class ScaledImageScrollerView<T extends ScalableImageView> extends LinearLayout{
	final private int margin;
	final private int base_image_size;
	/**
	 * Left margin that centers the middle slot. Example with a 100 px base size, 10 px margin and
	 * 100 px bitmaps: -(25 + 60*2) = -145, which places the center image at 35 to 135 in the 170
	 * px wide view.
	 */
	final private float baseMargin;
	/**
	 * Distance between the centers of the middle image and a neighbor: (100 + 50)/2 + 10 = 85 with
	 * the numbers above; the view is twice this wide.
	 */
	final private float baseDistance;
	final static protected int SIDE_IMAGE_COUNT = 3;
	final private static float SMALL_SCALE = 0.5f;
	final private static float SCALE_DIFF  = 0.5f;
	private boolean onScrollCalled;			//onScrollStartを通知済みかどうか

	/**
	 * Holds 2*SIDE_IMAGE_COUNT+1 slots with index SIDE_IMAGE_COUNT as the center; the subclass's
	 * initImageHolders must allocate it.
	 */
	protected T images[];
	private LinearLayout pane;
	private int center_index;
	private float dx_ratio;				//中心とのズレをbaseDistanceで割った比率
	private List list;
	private float max_sticky_scale;		//端でドラッグしたときに移動量を割る係数
	private int selectedIndex;
	private float initialTouchX;
	private int lastAction; 
	private OnSelectionChangeListener listener;
	
	protected abstract T newImageView(Context context);
	protected abstract void setImage(ScalableImageView view, int index);
	protected abstract int getBaseImageSize();
	protected abstract int getBaseMarginSize();
	protected abstract void initImageHolders();
	
	public ScaledImageScrollerView(Context context) {
		super(context);

		// These abstract calls run inside the superclass constructor, before subclass fields are
		// initialized, so implementations must not rely on them.
		margin = getBaseMarginSize();
		base_image_size = getBaseImageSize();
		baseMargin = -((base_image_size*SCALE_DIFF)/2+(base_image_size*SCALE_DIFF+margin)*(SIDE_IMAGE_COUNT-1));
		baseDistance = (base_image_size+ (base_image_size*SCALE_DIFF) )/2+margin;
		
		init(context);
	}
	public ScaledImageScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		margin = getBaseMarginSize();
		base_image_size = getBaseImageSize();
		baseMargin = -((base_image_size*SCALE_DIFF)/2+(base_image_size*SCALE_DIFF+margin)*(SIDE_IMAGE_COUNT-1));
		baseDistance = margin + (base_image_size + (base_image_size*SCALE_DIFF) )/2;
				
		init(context);
	}
	private void init(Context context){
		initImageHolders();

		setOrientation(HORIZONTAL);
		
		pane = new LinearLayout(context);
		pane.setOrientation(HORIZONTAL);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = (int) baseMargin;		//左は上限に
		addView(pane,lp);

		for(int i=0; i<SIDE_IMAGE_COUNT; ++i){
			images[i] = newImageView(context);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			if(i>0){
				lp.leftMargin = margin;
			}
			images[i].setImageScale(SMALL_SCALE);
			pane.addView(images[i], lp);
		}
		images[SIDE_IMAGE_COUNT] = newImageView(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = lp.rightMargin = margin;
		pane.addView(images[SIDE_IMAGE_COUNT], lp);
		for(int i=SIDE_IMAGE_COUNT+1; i<SIDE_IMAGE_COUNT*2+1; ++i){
			images[i] = newImageView(context);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			if(i<SIDE_IMAGE_COUNT*2){
				lp.rightMargin = margin;
			}
			images[i].setImageScale(SMALL_SCALE);
			pane.addView(images[i], lp);
		}
	}
	/** 初期表示した状態に戻す */
	private void reset(){
		LayoutParams lp = (LayoutParams) pane.getLayoutParams();
		lp.leftMargin = (int) baseMargin;
		pane.setLayoutParams(lp);
		
		// Fills slots from selectedIndex-3 to selectedIndex+3 and hides positions outside the
		// list; for example selectedIndex 1 hides slots 0 and 1.
		int start = selectedIndex - SIDE_IMAGE_COUNT;
		for(int i=0; i<SIDE_IMAGE_COUNT*2+1; ++i){
			images[i].setImageScale(SMALL_SCALE);
			if(start<0){
				images[i].setVisibility(INVISIBLE);
			}else if( start >= list.size() ){
				images[i].setVisibility(INVISIBLE);
			}else{
				images[i].setVisibility(VISIBLE);
				setImage(images[i],start);
			}
			++start;
		}
		images[SIDE_IMAGE_COUNT].setImageScale(1.0f);		//常に選択されているのは中央なので対応

		if(listener!=null){
			listener.onSelectionChanged(selectedIndex);
		}
	}
	/**
	 * Divisor for drags past either end, width / baseDistance * 2, e.g. 1080 / 85 * 2 ≈ 25.4; it
	 * should be set before such drags can happen, since the move code divides by it.
	 */
	public void setScreenWidth(int width){
		max_sticky_scale = width / baseDistance ;
		max_sticky_scale *= 2f;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		int parent_width = MeasureSpec.makeMeasureSpec((int)(baseDistance*2),MeasureSpec.EXACTLY);
		int  parent_height = MeasureSpec.makeMeasureSpec((int)base_image_size,MeasureSpec.EXACTLY);
		super.onMeasure(parent_width, parent_height);
	}
	private boolean lock_touch=false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized(this){
			if(lock_touch){
				return false;
			}
		}
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			initialTouchX = event.getX();
			center_index = SIDE_IMAGE_COUNT;
			onScrollCalled = false;
			lastAction = event.getAction();
			return true;
		case MotionEvent.ACTION_MOVE:
			// With no list or a single item, and for moves under MIN_DRAG_LENGTH, the method
			// returns before lastAction changes, so the release is handled as a click.
			if(list==null||list.size()==1){
				return true;
			}
			float dx = event.getX() - initialTouchX;
			if(dx<MIN_DRAG_LENGTH&&dx>-MIN_DRAG_LENGTH){	//ちょっとでは反応したくない				
				return true;
			}
			if(!onScrollCalled){
				if(listener!=null){
					listener.onScrollStart();
				}
			}
			onScrollCalled = true;
			
			//先頭より前、または最後より後ろへドラッグする場合は移動量を抑える
			if( (dx>0&&((center_index-SIDE_IMAGE_COUNT) + selectedIndex==0) )
				||(dx<0&&((center_index-SIDE_IMAGE_COUNT) + selectedIndex==list.size()-1) )
				){
				dx = dx / max_sticky_scale;
			}
			
			dx_ratio = dx/baseDistance;

			// Example with baseDistance 85: dx -42.5 gives ratio -0.5 and scale_diff 0.25, so the
			// center drops to 0.75, the right neighbor grows to 0.75, and leftMargin becomes -145
			// + 12.5 - 42.5 = -175.
			float scale_diff=Math.abs(dx_ratio * SCALE_DIFF );
			float diff_push_left = base_image_size*scale_diff/2 ;
			float left = baseMargin+(base_image_size*SCALE_DIFF+margin) * (SIDE_IMAGE_COUNT-center_index);
			
			LayoutParams lp = (LayoutParams) pane.getLayoutParams();
			if(dx<0){
				lp.leftMargin = (int)(left+diff_push_left + dx );
				images[center_index+1].setImageScale(SMALL_SCALE+scale_diff);
			}else{
				lp.leftMargin = (int)(left-diff_push_left + dx );
				images[center_index-1].setImageScale(SMALL_SCALE+scale_diff);
			}
			images[center_index].setImageScale(1-scale_diff);
			pane.setLayoutParams(lp);

			if(dx<-baseDistance && center_index<SIDE_IMAGE_COUNT*2-1){
				// 1マス分を超えたら中心を次の画像へ移す
				initialTouchX -= baseDistance;
				++center_index;
				dx_ratio = (dx + baseDistance)/baseDistance;
			}else if(dx>baseDistance && center_index>1){
				// 1マス分を超えたら中心を前の画像へ移す
				initialTouchX += baseDistance;
				--center_index;
				dx_ratio = (dx - baseDistance)/baseDistance;
			}
			lastAction = event.getAction();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(lastAction==MotionEvent.ACTION_DOWN){
				//クリック扱いの場合

				float left_point  = (getWidth() - base_image_size)/2;
				float right_point = (getWidth() + base_image_size)/2;
				float x = event.getX();
				if(x>=left_point&&x<right_point){
					if(listener!=null){
						listener.onItemClicked(selectedIndex);
					}
				}
				reset();
			}else{
				new AnimationHandler().startAnimation();
			}
			lastAction = event.getAction();
			return true;
		}
		return super.onTouchEvent(event);
	}
	private static final float MIN_DRAG_LENGTH = 10f;
	/**
	 * Past half a step the center moves one slot toward the drag; the return value is the offset
	 * from the new center to the neighbor that shrinks back. Ratio 0.3 keeps the center and
	 * shrinks slot center-1; 0.7 moves to center-1 and shrinks the old center.
	 */
	private int adjustCenterIndex(){
		if(dx_ratio>0.5f){
			--center_index;
			return 1;
		}else if(dx_ratio<-0.5f){
			++center_index;
			return -1;
		}else{
			if(dx_ratio>0f){
				return -1;
			}else{
				return 1;
			}
		}
	}
	public void setList(List list, int selectedPosition){
		this.list = list;
		this.selectedIndex = selectedPosition;
		reset();	//初期表示状態に。
	}
	private class AnimationHandler extends Handler{
		private final static long ANIMTION_DURATION = 200;
		private long startTime;
		private float base_dscale;
		private int current_margin;				//animation開始時のmarginをベースにするため取得
		private int decreaser_index;
		private float dtx;
		public AnimationHandler(){
			// Scale still owed to the settling center: 0.15 for ratio 0.3, and for 0.7 the 0.35
			// folds to 0.15 because the new center was grown to 0.85 during the drag.
			base_dscale = Math.abs(dx_ratio*SCALE_DIFF);
			if(base_dscale>SCALE_DIFF/2){
				base_dscale = SCALE_DIFF - base_dscale;
			}
			//変化後のIndexに従って、デクリメントされる対象が代わる
			decreaser_index = adjustCenterIndex();
			LayoutParams lp = (LayoutParams) pane.getLayoutParams();
			current_margin = lp.leftMargin;

			// Offset from the current margin to the margin that centers slot center_index; for
			// center 3 the target is -25 - 60*2 = -145, equal to baseMargin.
			dtx = -(base_image_size*SCALE_DIFF)/2 - (base_image_size*SCALE_DIFF+margin)*(center_index-1) - current_margin;
		}
		public void startAnimation(){
			sendEmptyMessage(1);
			startTime = System.currentTimeMillis();
		}
		@Override
		public void handleMessage(Message msg){
			synchronized (ScaledImageScrollerView.this) {
				lock_touch = true;
			}
			// Each message rescales by elapsed time and posts itself again, so the animation
			// advances once per looper turn until 200 ms have passed.
			long diff = System.currentTimeMillis() - startTime; 
			if( diff > ANIMTION_DURATION ){
				synchronized (ScaledImageScrollerView.this) {
					lock_touch = false;
				}
				
				//アニメーション終了。選択インデックスも変更する
				selectedIndex += (center_index-SIDE_IMAGE_COUNT);
				if(selectedIndex<0){
					selectedIndex=0;
				}else if(selectedIndex>=list.size()){
					selectedIndex = list.size()-1;
				}
				reset();

				return;
			}
			float ratio = 1f * diff / ANIMTION_DURATION ;		//0-1にしないと
			float ds = base_dscale * ratio;
			images[center_index].setImageScale(1-base_dscale+ds);
			images[center_index+decreaser_index].setImageScale(SMALL_SCALE+base_dscale-ds);

			LayoutParams lp = (LayoutParams) pane.getLayoutParams();
			lp.leftMargin = (int) (current_margin+ dtx*ratio);
			pane.setLayoutParams(lp);

			sendEmptyMessage(1);
		}
	}
	public interface OnSelectionChangeListener{
		public void onSelectionChanged(int index);
		public void onItemClicked(int index);
		public void onScrollStart();
	}
	public void setOnSelectionChangeListener(OnSelectionChangeListener l){
		listener = l;
	}
	protected Object getData(int index){
		return list.get(index);
	}
}
