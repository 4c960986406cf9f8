/*
 * Supplies the shared scaffolding for a sliding-menu panel. A subclass provides the layout id and
 * fills the panel in initializeView. getMenuView inflates that layout once and then returns the
 * cached view. Rows built by getMenuItemView route their clicks through the shared buttonHandler
 * to handleButtons, passing the row's id. findViewById reads the cached view, so it only works
 * after getMenuView has run.
 */
package jp.elbeza.ccnmsg.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

import jp.elbeza.pocketcolony.R;

public abstract class CmsgBaseHiddenMenuHelper {
	
	protected FragmentActivity activity;
	protected SlidingMenu menu;
	protected LayoutInflater inflater;
	
	private View view;

	public CmsgBaseHiddenMenuHelper(FragmentActivity activity, SlidingMenu menu) {
		this.activity = activity;
		this.menu = menu;
		// One inflater, built from the activity's base context, is reused for the panel and for
		// every row and title.
		inflater = LayoutInflater.from(activity.getBaseContext());
	}
	
	protected abstract void initializeView(View view);
	protected abstract int getLayoutResId();
	
	protected abstract void handleButtons(View v, int id);
	
	public View getMenuView() {
		// The layout is inflated and initialized only on the first call; later calls return the
		// same instance.
		if (view == null) {
			int resourceId = getLayoutResId();
			view = inflater.inflate(resourceId, null);
			initializeView(view);
		}
		return view;
	}
	
	/**
	 * The cached view is null until getMenuView has run, so calling this earlier fails.
	 */
	protected View findViewById(int id) {
		return view.findViewById(id);
	}
	
	protected View getMenuItemView(int imgId, int titleId, int btnId) {
		View v = inflater.inflate(R.layout.itm_n_hidden_menu, null);
		
		ImageView img = (ImageView)v.findViewById(R.id.i_img_icon);
		img.setImageResource(imgId);
		
		TextView txt = (TextView)v.findViewById(R.id.i_txt_title);
		txt.setText(titleId);
		
		// A negative btnId gives a display-only row, with no id and no click listener.
		if (btnId >= 0) {
			v.setId(btnId);
			v.setOnClickListener(this.buttonHandler);
		}
		
		return v;
	}
	
	protected View getMenuTitleView(int titleId) {
		TextView v = (TextView)inflater.inflate(R.layout.itm_n_hidden_menu_title, null);
		v.setText(titleId);
		return v;
	}
	
	protected String getString(int resId) {
		return activity.getString(resId);
	}
	
	protected String getString(int resId, Object... formatArgs) {
		return activity.getString(resId, formatArgs);
	}
	
	protected Context getBaseContext() {
		return activity.getBaseContext();
	}
	
	public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onPostResume();
	
	protected View.OnClickListener buttonHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The view's own id is passed along, so subclasses can switch on the btnId they gave
			// getMenuItemView.
			handleButtons(v, v.getId());
		}
	};
	
}
