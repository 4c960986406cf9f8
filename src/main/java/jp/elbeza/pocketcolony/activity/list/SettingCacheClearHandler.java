/*
 * Shows the cache-clear settings screen and, after confirmation, deletes downloaded resources and
 * makes the app exit. The button press goes to confirmCacheClear, which shows either a notice or a
 * confirmation tagged 37777. A positive press on that confirmation reaches handlePopupButtons,
 * which shows progress and runs cacheClear. cacheClear deletes files, hands off to the service
 * locator and native layer, then finishes with RESULT_OK and ba_cache_clear set to true.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class SettingCacheClearHandler extends AbstractBaseListUIHandler {
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_cache_clear);
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getBody(View listView) {

		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		FrameLayout body = (FrameLayout)layoutInflater.inflate(R.layout.bdy_setting_cache_clear, new FrameLayout(getBaseContext()), false);
		fitLayout(body);

		return body;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public void initList(ListView listView, Bundle data) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public boolean handleButtons(View v) {
		boolean handled = false;

		switch (v.getId()) {
		case R.id.i_btn_cache_clear:
			confirmCacheClear();
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}

	@Override
	public void finalize() {
	}

	/**
	 * Sizes are design units scaled by mFactorSW; with mFactorSW 2.0 the clear button is 1050 by
	 * 182 px with an 80 px top margin.
	 */
	private void fitLayout(FrameLayout body) {
		TextView txtTips1 = (TextView)body.findViewById(R.id.i_txt_tips1);
		txtTips1.setTextSize(0, (int)(mFactorSW * 32));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtTips1, 0, (int)(mFactorSW * 20), 0, 0);

		TextView txtTips2 = (TextView)body.findViewById(R.id.i_txt_tips2);
		txtTips2.setTextSize(0, (int)(mFactorSW * 22));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtTips2, 0, (int)(mFactorSW * 20), 0, 0);

		Button btnCacheClear = (Button)body.findViewById(R.id.i_btn_cache_clear);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, btnCacheClear, 0, (int)(mFactorSW * 40), 0, 0, (int)(mFactorSW * 525), (int)(mFactorSW * 91));

		TextView txtTips3 = (TextView)body.findViewById(R.id.i_txt_tips3);
		txtTips3.setTextSize(0, (int)(mFactorSW * 26));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, txtTips3, 0, (int)(mFactorSW * 40), 0, 0, (int)(mFactorSW * 600), (int)(mFactorSW * 100));
	}

	private void confirmCacheClear() {
    	// When the stored pk_id_source preference equals "NR", only a one-button notice is shown
    	// and nothing is deleted. Any other value gets a two-button confirmation whose buttons are
    	// labelled cancel and confirm-OK.
    	String userId = ResourcesUtil.loadStringPreference("pk_id_source", "");
    	if("NR".equals(userId)) {
    		showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_setting_cache_clear_non_regster), 1));
    	} else {
    		Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_setting_cache_clear_confirm), 2, 37777);
    		bundle.putStringArray("buttonNames", new String[] {getString(R.string.l_cancel), getString(R.string.l_setting_cache_clear_confirm_ok)});
    		showDialog(58764, bundle);
    	}
    }

    private void cacheClear() {
    	try {
    		String downloadRscDir = FileUtil.getDownloadRscDir();
    		File rootFolder = new File(downloadRscDir);
    		// Only top-level .manifest and .png files are deleted in this pass; subdirectories are
    		// skipped here and left to removeDirWithWhiteList. If the folder is missing, listFiles
    		// returns null and the resulting exception is caught below.
    		for(File file : rootFolder.listFiles()) {

    			if(file.isDirectory()) continue;

    			String fileName = file.getName();
    			if(fileName == null) continue;
    			if(fileName.endsWith(".manifest") || fileName.endsWith(".png")) {
    				DebugManager.printLog("------------- " + fileName + " --------------");
    				file.delete();
    			}
    		}

    		// The camera preview, screenshot and thumb folders and piclist.txt are passed to
    		// removeDirWithWhiteList as its whitelist, as paths relative to the resource root.
    		ArrayList<String> whiteList = new ArrayList<String>();
			whiteList.add("ja/image2/camera/preview");
			whiteList.add("ja/image2/camera/screenshot");
			whiteList.add("ja/image2/camera/thumb");
			whiteList.add("ja/image2/camera/piclist.txt");
			FileUtil.removeDirWithWhiteList(rootFolder, whiteList);

			String fullZipPath = rootFolder + "" + "fullzip/";
    		File fullZipFolder = new File(fullZipPath);
    		if(fullZipFolder.exists() && fullZipFolder.isDirectory()) {
    			FileUtil.removeDir(fullZipFolder);
    		}
    	} catch(Exception e) {
    		// Any failure while deleting is printed and swallowed, so the resource reset, native
    		// exit flag and activity result below still run.
    		e.printStackTrace();
    	}

    	// Runs after file deletion whether or not it succeeded. The native layer is then told to
    	// exit for a cache clear before the result is returned to the caller.
    	ServiceLocator.getInstance().deleteAllResourceAndExitWithoutLogout();

		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DO_EXIT_FOR_CACHE_CLEAR.value(), "");

	    Intent res = new Intent();
	    res.putExtra("ba_cache_clear", true);
	    setResult(Activity.RESULT_OK, res);
	    finish();
    }

    @Override
    public boolean handlePopupButtons(View v, int requestCode, Object obj) {
    	// Only the positive button of the 37777 confirmation starts the clear; every press, that
    	// one included, is still passed to the superclass handler.
    	if(requestCode == 37777 && v.getId() == R.id.i_btn_positive) {
			showLoading(true, "");
    		cacheClear();
    	}

    	return super.handlePopupButtons(v, requestCode, obj);
    }
}
