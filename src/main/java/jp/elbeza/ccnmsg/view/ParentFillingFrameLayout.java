/*
 * Sizes itself to its parent once, just after creation: a runnable posted from the constructor
 * copies the parent's measured width and height into its own layout params.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/** @brief 親の大きさを貰い受けて、自身の大きさにするクラス。
 */
public class ParentFillingFrameLayout extends RelativeLayout {
	private Runnable checkAgain = new Runnable(){
		public void run(){
			ViewGroup parent = (ViewGroup) getParent();
			// The parent must hand out FrameLayout.LayoutParams, since they are cast here.
			FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams) getLayoutParams();

			//実行した時の親のサイズを保持するのみ
			layout_params.width  = parent.getMeasuredWidth();
			layout_params.height = parent.getMeasuredHeight();

			setLayoutParams(layout_params);
		}
	};
	public ParentFillingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		//親が決まった後に実行するためpostする
		post(checkAgain);
	}
}
