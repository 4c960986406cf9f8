/*
 * Base fragment that inflates a layout chosen by the subclass, wires every button-like view in it
 * to one click handler that forwards to handleButtons, and asks its host activity to push or pop
 * fragments. The navigation helpers need the host to be a CmsgCommonFragmentActivity and do
 * nothing once the fragment is detached. A result listener can be attached before a fragment
 * starts, and setFragementResult reports through it.
 */
package jp.elbeza.ccnmsg.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

abstract public class CmsgCommonBaseFragment extends Fragment {
	
	// ***************************************
	// Definitions
	// ***************************************
	
    public interface OnFragmentResultListener {
    	
        /**
         * Receives whatever result code and extras the started fragment passes to
         * setFragementResult.
         */
        public void onFragmentResult(int resultCode, Bundle extras);
    } 

	// ***************************************
	// Abstract Methods
	// ***************************************

	protected abstract void handleButtons(View v, int aButtonId);

	protected abstract int getLayoutResourceId();

	// ***************************************
	// Variables
	// ***************************************
	
    protected OnFragmentResultListener mOnFragmentResultListener = null;	

	
	/**
	 * One handler is shared by every view that registerButtons wires up; the subclass tells the
	 * views apart by the id passed along.
	 */
	protected View.OnClickListener buttonHandler = new View.OnClickListener() {

		public void onClick(View v) {

			int buttonId = v.getId();

			handleButtons(v, buttonId);
		}
	};

	// 共通なのでプロトタイプにおいておくわ
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;

		// The layout is inflated without a parent, so the root's layout parameters are not
		// resolved against any container.
		v = inflater.inflate(getLayoutResourceId(), null);

		registerButtons((ViewGroup) v);

		return v;
	}

	protected void registerButtons(ViewGroup parentView) {

		// Walks the whole view tree depth first. Button, ImageButton and RadioButton get the
		// handler; a FrameLayout gets it only if it has an id, and every ViewGroup is searched
		// further. Example: a FrameLayout with an id holding an ImageButton makes both clickable.
		for (int i = 0, l = parentView.getChildCount(); i < l; i++) {

			View v = parentView.getChildAt(i);

			if (v instanceof Button || v instanceof ImageButton
					|| v instanceof RadioButton) {
				v.setOnClickListener(buttonHandler);
			} else if (v instanceof ViewGroup) {
				if (v instanceof FrameLayout) {
					if (v.getId() != View.NO_ID) {
						v.setOnClickListener(buttonHandler);
					}
				}
				registerButtons((ViewGroup) v);
			}
		}
	}

	protected void startFragment(CmsgCommonBaseFragment aNewFragment) {
		FragmentActivity context;
		context = getActivity();
		if (context == null) {
			return;
		}
		// The cast throws if the host is not a CmsgCommonFragmentActivity.
		CmsgCommonFragmentActivity fa = (CmsgCommonFragmentActivity) context;
		fa.startFragment(aNewFragment, null);
	}

	protected void startFragment(CmsgCommonBaseFragment aNewFragment,
			Bundle args) {
		FragmentActivity context;
		context = getActivity();
		if (context == null) {
			return;
		}
		CmsgCommonFragmentActivity fa = (CmsgCommonFragmentActivity) context;
		fa.startFragment(aNewFragment, args);
	}

	protected void startFragmentForResult(CmsgCommonBaseFragment aNewFragment,
	        Bundle args, OnFragmentResultListener aOnFragmentResultListener) {
		FragmentActivity context;
		context = getActivity();
		if (context == null) {
			return;
		}
		// The listener is set before the transaction, so it is in place whenever the new fragment
		// reports.
		aNewFragment.setOnFragmentResultListener(aOnFragmentResultListener);
		CmsgCommonFragmentActivity fa = (CmsgCommonFragmentActivity) context;
		fa.startFragment(aNewFragment, args);
	}
	
	protected void finishFragment() {
		FragmentActivity context;
		context = getActivity();
		if (context == null) {
			return;
		}
		CmsgCommonFragmentActivity fa = (CmsgCommonFragmentActivity) context;
		fa.finishFragment();
	}

	protected View findViewById(int id) {
		View rootView;
		rootView = getView();
		if (rootView == null) {
			// Null until onCreateView has returned a view, and again after that view is destroyed.
			return null;
		}
		return rootView.findViewById(id);
	}

	protected void finish() {
		FragmentActivity context;
		context = getActivity();
		if (context == null) {
			return;
		}
		context.finish();
	}

	/**
	 * バックキーを検知するスタブメソッド
	 *
	 * @return true:処理済み false:未処理
	 */
	public boolean onBackPressed() {
	    //バックキー処理無し→Activityに任せる
	    return false;
	}
	
	protected void setFragementResult(int resultCode, Bundle extras){
		// With no listener set, the result is dropped.
		if(mOnFragmentResultListener != null){
			mOnFragmentResultListener.onFragmentResult(resultCode, extras);			
		}
	}

	/**
	 * setter
	 */ 
    public void setOnFragmentResultListener(OnFragmentResultListener aOnFragmentResultListener) {
        mOnFragmentResultListener = aOnFragmentResultListener;
    }
}
