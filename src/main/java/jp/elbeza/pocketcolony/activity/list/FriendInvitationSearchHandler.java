/*
 * Shows a field for typing a friend's code plus the user's own code, and opens a result list for
 * the typed code. The constructor fixes a width scale factor. getBody inflates the body and keeps
 * the EditText, which fitLayout sizes and which handleButtons reads and clears. initList sets the
 * background and, when the bundle has ba_mycode, fills the code label. A search with empty text
 * shows a notification dialog instead of opening the results.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

/**
 * 友達をコードで検索するUIです。<br>
 * このUIでは共通テンプレートを使用しています。
 */
public class FriendInvitationSearchHandler extends AbstractBaseListUIHandler {

	/**
	 * The screen width divided by 640. At 1080 px this is 1.6875. All sizes in fitLayout are
	 * 640-based values multiplied by it.
	 */
	private double mFactorSW;

	/**
	 * Set in getBody. It must be assigned before fitLayout or handleButtons use it.
	 */
	private EditText edtSearchWord;

	public FriendInvitationSearchHandler() {
		// The cast to double keeps the fraction. Integer division would turn 1080/640 into 1.
		mFactorSW = 
				(double) (PC_Variables.getDisplayMetrics(null).screenWidth) / 640;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_title_namecodesearch);
	}

	@Override
	public View getBody(View child) {
		this.mBtnHeaderBack.setVisibility(View.VISIBLE);
		LinearLayout base = new LinearLayout(this.getBaseContext());
		FrameLayout body = (FrameLayout)LayoutInflater.from(this
				.getBaseContext()).inflate(R.layout.bdy_friend_invitaion_search, base, false);

		edtSearchWord = (EditText) body.findViewById(R.id.i_edt_friend_search);

		return fitLayout(body);
	}


	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public void initList(ListView list, Bundle bundle) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		this.setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathFriendInvitation("bg_friend_invitation"));

		if(bundle != null){
			if (bundle.containsKey("ba_mycode")) {
				TextView txtmycode = (TextView)findViewById(R.id.i_txt_mycode);
				// The code is formatted into the l_mycode string. A bundle without the key leaves
				// the label unchanged.
				txtmycode.setText(getString(R.string.l_mycode, bundle.getString("ba_mycode")));
			}
		}
	}

	@Override
	public void finalize() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean handleButtons(View v) {

		if (v.getId() == R.id.i_btn_friend_search) {
			// Whitespace-only text is not empty, so it still starts a search.
			if (!TextUtils.isEmpty(edtSearchWord.getText().toString())) {
				Intent it = new Intent(this.getBaseContext(), CommonListActivity.class);
				it.putExtra("comlistid", ListId.FRIEND_INVITATION_SEARCH_RESULT_LIST);
				it.putExtra("comlisttype", ListType.TYPE_LIST);
				// The search text travels under the key ba_type to the result list screen.
				it.putExtra("ba_type", edtSearchWord.getText().toString());
				startActivity(it);
				// Cleared so the field is empty when the user comes back from the results.
				edtSearchWord.setText("");
				return true;
			} else {
				// Falls through to return false after the dialog.
				showDialog(58764, NotificationDialog.makeBundle("",getString(R.string.m_friend_search_code_empty)));
			}
		}

		// False both for an empty search and for any other button id.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	private View fitLayout(View body) {

		//ＩＤを入力するバー
		mRmpManager.addBackgroundBitmap(edtSearchWord, R.drawable.bgi_input_search);
		// The search bar is 546×90 on the 640 design. At 1080 px that is 921×151.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, edtSearchWord,
				-100000, (int) (50 * mFactorSW),
				(int) (546 * mFactorSW), (int) (90 * mFactorSW));
		// Text sizes are truncated to whole pixels. At 1080 px, 24 becomes 40.
		edtSearchWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

		//検索ボタン
		LayoutUtil.setPositionAndSize(
				LayoutUtil.LayoutType.FRAME,
				body.findViewById(R.id.i_btn_friend_search),
				-100000,
				(int) (190 * mFactorSW),
				(int) (548 * mFactorSW),
				(int) (94 * mFactorSW));

		mRmpManager.addBackgroundBitmap(body.findViewById(R.id.i_txt_mycode), R.drawable.bgi_input_mycode_brown);

		//コード
		TextView txtCode = (TextView) body.findViewById(R.id.i_txt_mycode); 

		// The code label is 534×64 on the 640 design. Both it and the search button are scaled by
		// the same mFactorSW as the search bar.
		LayoutUtil.setMarginAndSize(
				LayoutUtil.LayoutType.FRAME,
				txtCode,
				-100000,
				-100000,
				-100000,
				(int) (50 * mFactorSW),
				(int) (534 * mFactorSW),
				(int) (64 * mFactorSW));
		txtCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));


		return body;
	}

}
