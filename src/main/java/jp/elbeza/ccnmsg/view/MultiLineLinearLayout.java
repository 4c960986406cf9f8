/*
 * Arranges child views in rows that wrap like words inside a vertical scroll area: a vertical
 * column holds horizontal rows, and each added view joins the last row or, when it does not fit, a
 * new row. Removing a view pulls later views up into earlier rows where they now fit and drops
 * rows left empty. Rows take their width from this view's width when they are created, so views
 * should be added after this view has been laid out.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.R;

public class MultiLineLinearLayout extends ScrollView {
	private LinearLayout main_layout;
	/**
	 * Gap in pixels between rows and between views in a row, from the style attribute at index 0
	 * with a dimension resource as default.
	 */
	private float margin;				
	private int base_gravity=Gravity.NO_GRAVITY;
	
	public MultiLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		main_layout = new LinearLayout(context);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		// The two-argument addView is used, so the column goes straight into the scroll view and
		// not through the row-filling override below.
		addView(main_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLineLinearLayout);
		margin = context.getResources().getDimension(R.dimen.cv_margin_multiline_layout);

		if(a!=null){
			margin = a.getDimension(0, margin); 

			a.recycle();
		}
	}
	public void setGravity(int gravity){
		base_gravity = gravity;
	}
	public void clearViews(){
		main_layout.removeAllViews();
	}
	@Override
	public void addView(View view){
		// getChildAt returns null for index -1 on an empty column, which starts the first row.
		BoxFrameLine f = (BoxFrameLine) main_layout.getChildAt(main_layout.getChildCount()-1);
		if(f==null){
			f = addNewLine();
		}
		if(!f.addViewToLine(view)){
			f = addNewLine();
			f.addViewToLine(view);
		}
	}
	public void removeChild(View view){
		int lines = main_layout.getChildCount();
		search:
		{
			for(int i=0; i<lines; ++i){
				BoxFrameLine bb = (BoxFrameLine) main_layout.getChildAt(i);

				int viewCount = bb.getChildCount();
				for(int j=0; j<viewCount; ++j){
					if(bb.getChildAt(j)==view){
						bb.removeViewAt(j);
						break search;	//見つかり次第終了。
					} 
				}
			}
		}
		rearrangeBoxes();
	}
	public void removeChild(FriendModel target){
		int lines = main_layout.getChildCount();
		search:
		{
			for(int i=0; i<lines; ++i){
				BoxFrameLine bb = (BoxFrameLine) main_layout.getChildAt(i);

				int viewCount = bb.getChildCount();
				for(int j=0; j<viewCount; ++j){
					// Each child's tag must be a non-null FriendModel, since it is cast and its
					// equals is called with target.
					if(((FriendModel)bb.getChildAt(j).getTag()).equals(target)){
						bb.removeViewAt(j);
						break search;	//見つかり次第終了。
					} 
				}
			}
		}
		rearrangeBoxes();
	}
	/**
	 * For each pair of adjacent rows, moves leading views of the lower row up while they fit.
	 * Example: removing B from [A,B],[C],[D] leaves [A],[C],[D]; if C fits beside A it moves up,
	 * the emptied middle row is removed, and the loop stays on the first row to compare [A,C] with
	 * [D].
	 */
	private void rearrangeBoxes(){
		int lines = main_layout.getChildCount();
		for(int i=0; i<lines-1; ++i){
			BoxFrameLine curr = (BoxFrameLine) main_layout.getChildAt(i);
			BoxFrameLine next = (BoxFrameLine) main_layout.getChildAt(i+1);

			View child = null;
			while(true){
				child = next.getChildAt(0);
				if(child==null){
					main_layout.removeView(next);
					//行が減ったので、同じ行を新しい次の行と詰め直す
					--lines;
					// Decrementing i, together with the loop increment, keeps the same upper row
					// for the next pass.
					--i;
					break;
				}
				if(curr.isPossibleToAdd(child)){
					next.removeView(child);
					curr.addViewToLine(child);
				}else{
					break;
				}
			}
		}
	}
	public int getItemCount() {
		int lines = main_layout.getChildCount();
		int sum = 0;
		for(int i=0; i<lines; ++i){
			BoxFrameLine f = (BoxFrameLine) main_layout.getChildAt(i);
			sum += f.getChildCount();
		}
		return sum;
	}
	private BoxFrameLine addNewLine(){
		BoxFrameLine f = new BoxFrameLine(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		if(main_layout.getChildCount()>0){
			lp.topMargin = (int)margin;
		}
		main_layout.addView(f, lp);

		int parent_width = getWidth();
		int width_spec = MeasureSpec.makeMeasureSpec(parent_width, MeasureSpec.EXACTLY);
		int height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		f.measure(width_spec, height_spec);

		return f;
	}
	private class BoxFrameLine extends LinearLayout{
		public BoxFrameLine(Context context){
			super(context);
			init();
		}
		public BoxFrameLine(Context context, AttributeSet attrs){
			super(context, attrs);
			init();
		}
		private void init(){
			setOrientation(HORIZONTAL);
		}
		public boolean isPossibleToAdd(View view){
			int parent_width = getMeasuredWidth();
			int width_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(width_spec, height_spec);

			int wantWidth = 0;
			int count = getChildCount();
			for(int i=0; i<count; ++i){
				// Example: two children 100 px wide with margin 8 give 216; a new 80 px view makes
				// 296, which fits a 300 px row.
				wantWidth += getChildAt(i).getMeasuredWidth()+margin;
			}
			wantWidth += view.getMeasuredWidth();

			if(wantWidth <= parent_width){
				return true;
			}
			return false;	
		}
		public boolean addViewToLine(View view){
			if(isPossibleToAdd(view)){
				// A view still inside another row is detached first; its parent must be a
				// LinearLayout or null.
				LinearLayout parent = (LinearLayout) view.getParent();
				if(parent!=null){
					parent.removeView(view);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = base_gravity;
				if(getChildCount()>0){
					layoutParams.leftMargin = (int)margin;
				}
				addView(view, layoutParams);
				return true;
			}
			return false;
		}
	}
}
