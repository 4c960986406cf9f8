/*
 * Host activity that shows one fragment at a time inside a FrameLayout built in code. Beside the
 * fragment manager's back stack, it keeps its own stack of the CmsgCommonBaseFragment instances
 * shown. The first fragment replaces the container without a back-stack entry; each later one is
 * added with an entry and pushed, and finishFragment or the back key pops both stacks together.
 * Opening, closing and transition animations come from intent extras when given, otherwise from
 * the subclass methods, and the back key and permission results go to the top fragment first.
 */
package jp.elbeza.ccnmsg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Stack;

import jp.elbeza.pocketcolony.R;

/**
 * このActivityは、クラスの縛りのないFragmentを扱うためのものです。（クラスが決ってないのでダイナミック）
 * そのため、抽象メソッドをサブクラスで実装してください。
 * 
 */
abstract public class CmsgCommonFragmentActivity extends
		CmsgBaseClass.CocoBaseFragmentActivity {

	/**
	 * Each extra is an int array of animation resource ids: the init and end arrays need two
	 * entries (enter, exit), the transition array four (enter, exit, pop enter, pop exit).
	 */
	public static final String ANIMATION_INIT = "animation_init";
	public static final String ANIMATION_END = "animation_end";
	public static final String ANIMATION_TRANS = "animation_trans";

	// **********************************************
	// abstract methods
	// **********************************************

	protected abstract Fragment createFirstFragment(Intent aIntent);

	protected abstract int[] getInitialAnimationIds();

	protected abstract int[] getEndingAnimationIds();

	protected abstract int[] getTransitionAnimationIds();

	// **********************************************
	// Variables
	// **********************************************
	private int[] initAnimation = null, endAnimation = null,
			transAnimation = null;
	/**
	 * The top is the fragment currently shown; when the first fragment is a
	 * CmsgCommonBaseFragment, the size equals the back-stack count plus one.
	 */
	private Stack<CmsgCommonBaseFragment> fragmentStack = new Stack<CmsgCommonBaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 呼び出し元から値を貰ってきています。呼び出し元で設定すると、ここに取得しに行きます。
		initAnimation = getIntent().getIntArrayExtra(ANIMATION_INIT);
		endAnimation = getIntent().getIntArrayExtra(ANIMATION_END);
		transAnimation = getIntent().getIntArrayExtra(ANIMATION_TRANS);

		// 呼び出し元から値を指定するとそっちの値を使いますが、
		// 指定しなければこちらから設定した値が使われることになります。
		if (initAnimation == null) {
			initAnimation = getInitialAnimationIds();
		}

		if (initAnimation != null) {
			// Applied right after creation, so it sets this activity's opening transition.
			overridePendingTransition(initAnimation[0], initAnimation[1]);
		}
		// 呼び出し元が無く、Activityが単体で呼ばれれば、こちらの設定値（もしあれば）が使われるようになます。
		
		FrameLayout flBackground = new FrameLayout(getBaseContext());
		// The container gets a fixed id because every transaction here replaces the fragment
		// inside that id.
		flBackground.setId(R.id.i_lay_background);
		setContentView(flBackground);

		// createFirstFragment returns any Fragment or null. Null leaves both the screen and the
		// stack empty; only a CmsgCommonBaseFragment goes on the stack.
		Fragment newFragment = createFirstFragment(getIntent());

		if (newFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.i_lay_background, newFragment).commit();

			if (newFragment instanceof CmsgCommonBaseFragment)
				fragmentStack.push((CmsgCommonBaseFragment) newFragment);
		}
	}

	public void startFragment(CmsgCommonBaseFragment aFragment, Bundle args) {
		if(args != null){
			aFragment.setArguments(args);
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		setCustomAnimations(fragmentTransaction);

		// Unlike the first fragment, this one gets a back-stack entry, so back or finishFragment
		// returns to the previous one.
		fragmentTransaction.replace(R.id.i_lay_background, aFragment)
				.addToBackStack(null).commit();
		
		fragmentStack.push((CmsgCommonBaseFragment) aFragment);
	}

	public void finishFragment() {
		// With no back-stack entry left, the first fragment is showing, so the whole activity
		// finishes; popBackStack runs asynchronously while the local pop happens at once.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			finish();
		} else {
			getSupportFragmentManager().popBackStack();
			fragmentStack.pop();
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Runs after super.finish so the closing animation replaces the default one.
		setEndingTransition();
	}

	@Override
	public void onBackPressed() {

		if (fragmentStack.size() > 0) {
			final CmsgCommonBaseFragment function = fragmentStack.peek();
			if (function != null) {
				// A fragment returning true consumes the key, and the activity does nothing more.
				if (function.onBackPressed()) {
					//FragmentがOnBackPressedで処理をした
					return;
				}
			}
		}
		
		//Activityが処理をする
		
		int count = getSupportFragmentManager().getBackStackEntryCount();
				
		// The count is read before super.onBackPressed because the framework pops the back stack
		// there. Example: the first fragment plus one started gives count 1, so super pops the
		// second and the local stack drops it; at count 0 super ends the activity and the ending
		// transition is set.
		super.onBackPressed();
		
		if (count == 0) {
			setEndingTransition();
		} else if (fragmentStack.size() > 0) {
			// バックスタックから外れたFragmentをスタックからも外す
			fragmentStack.pop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (fragmentStack != null) {
			fragmentStack.clear();
		}
	}

	private void setEndingTransition() {
		// Filled lazily from the subclass when no extra supplied it, then reused.
		if (endAnimation == null) {
			endAnimation = getEndingAnimationIds();
		}
		if (endAnimation != null) {
			overridePendingTransition(endAnimation[0], endAnimation[1]);
		}
	}

	private void setCustomAnimations(FragmentTransaction ft) {
		if (transAnimation == null) {
			transAnimation = getTransitionAnimationIds();
		}
		if (transAnimation != null) {
			ft.setCustomAnimations(transAnimation[0], transAnimation[1],
					transAnimation[2], transAnimation[3]);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (fragmentStack.size() > 0) {
			final CmsgCommonBaseFragment function = fragmentStack.peek();
			if (function != null) {
				// Only the top fragment receives the result, not the earlier fragments on the
				// stack.
				function.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}
}
