/*
 * Lists every phone number in the device contacts as checkable rows and sends an SMS invitation to
 * the checked ones. initList reads the invitation text and the user's own code from the bundle. It
 * then queries the phone rows, sorted by display name, into contactlist and gives the list an
 * adapter, or attaches an empty view when no rows come back. The adapter's checkboxes write
 * checked flags back into contactlist, and handleButtons reads those flags to build one sms:
 * address that joins the numbers with semicolons. Body, header and row sizes are fractions of the
 * screen width.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;
import jp.elbeza.pocketcolony.view.CommonListBottomCenterButtonView;

/**
 * 連絡先から電話番号を選んでSMSで招待するUIです。<br>
 * このUIでは共通テンプレートを使用しています。
 */
public class ContactPhoneHandler extends AbstractBaseListUIHandler {

	/**
	 * Invitation text data from the bundle. Its smsinvitemsg, when not empty, is the SMS body
	 * template.
	 */
	private EventM.InvitaionGuideTextResultData emodel;
	/**
	 * Holds mycode, which goes into the invitation link when the new invitation link is enabled.
	 */
	private EventM.InvitaionMyCodeResultData mInvitaionMyCodeResultData;
	/**
	 * One entry per phone row of the query, in query order. The adapter positions and the checked
	 * flags both index into this list.
	 */
	private List<Contact> contactlist;

	/**
	 * Scales sizes given for a 640-pixel-wide layout to the real screen width.
	 */
	public static final double FONT_RATE = 1.0/640;

	@Override
	public View getBody(View child) {

		CommonListBodyView body = new CommonListBodyView(
				getActivity(), ListId.PHONENUMBER_LIST, mRmpManager);
		body.setBgBottomVisibility(View.GONE);
		body.setBackgroundColor(Color.parseColor("#E1CCFF"));
		body.addView(child);

		int iScreenW = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) child.getLayoutParams();
		// Side margins are 5.88% and top margin is 4.1% of the screen width. At 640 px that is
		// (int)37.632 = 37 and (int)26.24 = 26.
		param.setMargins((int) (iScreenW*0.0588), (int) (iScreenW*0.041), (int) (iScreenW*0.0588), 0);
		param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		child.setLayoutParams(param);

		ListView lsvContact = (ListView) child;
		lsvContact.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Integer arithmetic truncates. At 720 px this is 1440/640 = 2 px.
		lsvContact.setDividerHeight(iScreenW*2/640);

		return body;
	}

	@Override
	public View getHeader() {
		View header = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.hdr_contact,
				new LinearLayout(this.getBaseContext()), false);
		return fitLayoutHeader(header);
	}


	@Override
	public View getFooter() {
		CommonListBottomCenterButtonView footer = new CommonListBottomCenterButtonView(
				getActivity());
		footer.setCenterButtonById(R.drawable.btn_friendinvite_x);
		footer.setBackgroundColor(Color.parseColor("#E1CCFF"));
		return footer;
	}

	@Override
	public Bitmap getTitleBitmap() {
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
		DebugManager.printLog("----------- initList -------------");
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		this.setBackgroundColor(0xFFF7F3F0);

		// The two bundle keys are read without a null check, so the caller must supply both.
		// handleButtons dereferences these fields when sending.
		emodel = (EventM.InvitaionGuideTextResultData) bundle.getSerializable("invate_data");
		mInvitaionMyCodeResultData = (EventM.InvitaionMyCodeResultData) bundle.getSerializable("mycode_data");

		contactlist = new ArrayList<Contact>();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] proj = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
		};
		// The indexes read below follow this projection: 1 is NUMBER and 2 is DISPLAY_NAME. A
		// contact with several numbers yields one row, and so one Contact, per number.
		Cursor cursor = getActivity().managedQuery(uri, proj, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" COLLATE LOCALIZED ASC");

		// moveToFirst is false for an empty result, so contactlist stays empty and the else branch
		// below runs.
		if (cursor.moveToFirst()) {
			do {
				Contact tmp = new Contact();
				tmp.phonenumber = cursor.getString(1);
				tmp.name = cursor.getString(2);
				contactlist.add(tmp);
			} while (cursor.moveToNext());
		}

		if (contactlist.size() > 0) {

			ContactAdapter adapter = new ContactAdapter();
			setNewListData(adapter);

		} else {

			// The empty view starts hidden. ListView.setEmptyView then shows or hides it by
			// whether the adapter is empty, so the list must already have a parent ViewGroup to
			// add it to.
			RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(
					this.getBaseContext()).inflate(R.layout.emp_icon_text,
							new LinearLayout(this.getBaseContext()), false);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			emptyView.setVisibility(View.GONE);
			fitLayoutEmptyView((View) emptyView);

			((ViewGroup) list.getParent()).addView(emptyView);
			list.setEmptyView(emptyView);
		}
	}

	@Override
	public void finalize() {}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {}

	@Override
	public boolean handleButtons(View v) {
		// The back button in the header set up by getHeader.
		if (v.getId() == R.id.i_btn_backe) {
			onBackPressed();

		} else if (v.getId() == R.id.i_btn_bottom_center) {

			StringBuilder tmpphone = new StringBuilder();
			// Only rows whose checkbox the adapter has set contribute. Each number is followed by
			// ";".
			for (Contact contact : contactlist) {
				if (contact.checked) {
					tmpphone.append(contact.phonenumber);
					tmpphone.append(";");
				}
			}

			int len = tmpphone.length();
			if (len > 0) {
				// Drops the trailing ";". For example, checked numbers 111 and 222 give "111;222;"
				// (length 8), which becomes "111;222". When nothing is checked, len is 0 and no
				// intent is sent.
				String uriStr = tmpphone.substring(0, len - 1);
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("sms:" + uriStr));

				PocketColonyDirector director = PocketColonyDirector.getInstance();
				// By default the link is the market URL.
				String messeage = director.getStartUpNoAuth().versioninfo.marketUrl;

				if (director.getStartUpNoAuth().menusetting.newinvitationlink &&
						director.getStartUpNoAuth().versioninfo.invitationUrl != null) {

					// The invitation URL replaces the market URL only when the newinvitationlink
					// setting is on and the URL is non-null. It carries the user's code, the sms
					// channel and the debug phase suffix.
					messeage = director.getStartUpNoAuth().versioninfo.invitationUrl + 
							"?c=" + mInvitaionMyCodeResultData.mycode +
							"&p=sms" +
							director.getDebugPhaseString(true);
				}

				// An empty or null custom message falls back to the string resource formatted with
				// the link. Otherwise every "%@" in the custom message is replaced by the link.
				messeage = TextUtils.isEmpty(emodel.smsinvitemsg) ?
						getString(R.string.m_invate_08, messeage) :
							emodel.smsinvitemsg.replace("%@", messeage);

                it.putExtra("sms_body", messeage);
				try {
					// Thrown when no installed app handles ACTION_SENDTO for an sms: URI.
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					// SMSを送れるアプリが見つからない場合はメッセージを出す
					e.printStackTrace();
					// The dialog is shown only while the handler still has an activity.
					if(getActivity() != null) {
						showDialog(58764, NotificationDialog.makeBundle("",getString(R.string.application_not_found)));
					}
				}
			}
		}
		// Returns true for every button, including ids it does not handle.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {}

	/**
	 * Sizes the title bar, back button, title image and close button as fractions of the screen
	 * width. For example, at 640 px the title height is (int)121.98 = 121.
	 */
	private View fitLayoutHeader(View rootView) {
		int iScreenW = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout layTitle = (FrameLayout) rootView.findViewById(R.id.i_lay_title);
		FrameLayout.LayoutParams lparamtitle = (FrameLayout.LayoutParams)layTitle.getLayoutParams();
		lparamtitle.height = (int) (0.1906 * iScreenW);
		layTitle.setLayoutParams(lparamtitle);

		Button btnBack = (Button) rootView.findViewById(R.id.i_btn_backe);
		FrameLayout.LayoutParams lparambtnBack = (FrameLayout.LayoutParams)btnBack.getLayoutParams();
		lparambtnBack.width = (int) (0.1094 * iScreenW);
		lparambtnBack.height = (int) (0.1156 * iScreenW);
		lparambtnBack.setMargins((int) (0.0281 * iScreenW), (int) (0.0156 * iScreenW), 0, 0);
		btnBack.setLayoutParams(lparambtnBack);

		ImageView imgTitle = (ImageView) rootView.findViewById(R.id.i_img_title);
		FrameLayout.LayoutParams lparamimgTitle = (FrameLayout.LayoutParams)imgTitle.getLayoutParams();
		lparamimgTitle.width = (int) (0.5438 * iScreenW);
		lparamimgTitle.height = (int) (0.1063 * iScreenW);
		lparamimgTitle.setMargins(0, (int) (0.0078 * iScreenW), 0, 0);
		imgTitle.setLayoutParams(lparamimgTitle);

		Button btnClose = (Button) rootView.findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams lparambtnClose = (FrameLayout.LayoutParams)btnClose.getLayoutParams();
		lparambtnClose.width = (int) (0.1125 * iScreenW);
		lparambtnClose.height = (int) (0.1219 * iScreenW);
		lparambtnClose.setMargins(0, (int) (0.0156 * iScreenW), (int) (0.0297 * iScreenW), 0);
		btnClose.setLayoutParams(lparambtnClose);

		return rootView;
	}



	/**
	 * Sizes the empty-state icon, message margins and text by mFactorSW, then sets the no-contacts
	 * message centered.
	 */
	void fitLayoutEmptyView(View contentview) {
		ImageView emptyIcon = (ImageView) contentview.findViewById(R.id.img_cryingboy);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, emptyIcon, (int) (215 * mFactorSW), (int) (216 * mFactorSW));

		TextView emptyTxt = (TextView) contentview.findViewById(R.id.i_txt_message);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, emptyTxt, (int) (40 * mFactorSW), (int) (40 * mFactorSW),
				(int) (40 * mFactorSW), 0);
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
		emptyTxt.setText(R.string.l_friend_invitation_empty);
		emptyTxt.setGravity(Gravity.CENTER);
	}

	/**
	 * One phone row. checked is kept here rather than in the view, so it survives row recycling.
	 */
	public class Contact {
		public String name;
		public String phonenumber;
		public boolean checked;
	}

	public class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ContactAdapter() {
			// Reuses the activity's inflater for all rows.
			this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Guards against a null list by reporting zero rows.
			return contactlist == null ? 0 : contactlist.size();
		}

		@Override
		public Contact getItem(int position) {
			return contactlist == null ? null : contactlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because contactlist is not reordered after loading.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DebugManager.printLog("----------- getView position="+position+" ---------");

			// Only newly inflated rows are sized. Recycled views already carry the sizes from
			// fitLayoutAdapter.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itm_contact_phone, parent, false);
				convertView = fitLayoutAdapter(convertView);
			}

			Contact data = this.getItem(position);

			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(data.name);

			TextView tvPhonenumber = (TextView) convertView.findViewById(R.id.tv_phonenumber);
			tvPhonenumber.setText(data.phonenumber);

			CheckBox cbChk = (CheckBox) convertView.findViewById(R.id.cb_chk);
			// The listener is replaced before setChecked below. If it were not, setChecked on a
			// recycled view would fire the previous row's listener and change that row's flag.
			// With the new listener in place, setChecked only writes this row's own value back.
			cbChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					contactlist.get(position).checked = isChecked;
				}
			});
			cbChk.setChecked(data.checked);

			return convertView;
		}

		private View fitLayoutAdapter(View convertView) {
			int iScreenW = PC_Variables.getDisplayMetrics(null).screenWidth;

			ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
			// Row height is 13.39% of the screen width. At 640 px that is (int)85.69 = 85.
			layoutParams.height = (int) (0.1339 * iScreenW);
			convertView.setLayoutParams(layoutParams);

			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			// Text is 24 px on a 640-wide design. At 1080 px it is (int)40.5 = 40.
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE * iScreenW * 24));

			TextView tvPhonenumber = (TextView) convertView.findViewById(R.id.tv_phonenumber);
			tvPhonenumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE * iScreenW * 24));

			CheckBox cbChk = (CheckBox) convertView.findViewById(R.id.cb_chk);
			LinearLayout.LayoutParams chkParams = (LinearLayout.LayoutParams) cbChk.getLayoutParams();
			// The square checkbox side is (int)(0.0813 × width), which is 52 px at 640.
			chkParams.width = chkParams.height = (int) (0.0813 * iScreenW);
			cbChk.setLayoutParams(chkParams);

			return convertView;
		}
	}

}
