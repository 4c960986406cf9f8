/*
 * Shows the device's contact email addresses as a checkable list and turns the checked ones into
 * an invitation email handed to the system's send action. initList reads the invitation texts and
 * invite code from the incoming bundle, fills contactlist from the contacts provider and installs
 * ContactAdapter. The adapter writes each checkbox change back into the matching Contact, and
 * handleButtons later reads those flags to build the recipient list, subject and body. In one-time
 * mode the mail app is started for a result, and onActivityResult passes that result back and
 * closes this screen.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.regex.Matcher;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;
import jp.elbeza.pocketcolony.view.CommonListBottomCenterButtonView;

public class ContactMailHandler extends AbstractBaseListUIHandler {
	/**
	 * Equal to 1/640, so sizes are given in units of a 640-pixel-wide screen; for example, 24
	 * units on a 720-pixel screen is 720 * 0.0015625 * 24 = 27 px.
	 */
	public static final double FONT_RATE = 0.0015625D;
	/**
	 * Shared by the adapter, which sets the checked flags, and handleButtons, which reads them;
	 * stays null until initList runs, and the adapter reports zero rows until then.
	 */
	private List<Contact> contactlist;
	private EventM.InvitaionGuideTextResultData emodel;
	private boolean isOnetimeMail;
	private EventM.InvitaionMyCodeResultData mInvitaionMyCodeResultData;
	
	public void finalize() {  }
	
	/**
	 * Margins and divider height scale with screen width; the divider uses integer math, so 640 px
	 * gives 2 and 480 px gives 960 / 640 = 1.
	 */
	public View getBody(View layout) {//レイアウト設定
		CommonListBodyView layoutbody = new CommonListBodyView(getActivity(), AbstractBaseListUIHandler.ListId.EMAIL_LIST, mRmpManager);
		layoutbody.setBgBottomVisibility(View.GONE);
		layoutbody.setBackgroundColor(Color.parseColor("#E1CCFF"));
		layoutbody.addView(layout);
		int sw = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
		int x = (int) (sw * 0.0588D);
		int y = (int) (sw * 0.0410D);
		params.setMargins(x, y, x, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		layout.setLayoutParams(params);
		// The cast assumes the layout passed in is the ListView itself.
		ListView lv = (ListView) layout;
		lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		int ss = sw * 2 / 640;
		lv.setDividerHeight(ss);
		return layoutbody;
	}

	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) ContactMailHandler.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public int getCount() {
			if (contactlist == null) {
				return 0;
			}
			return contactlist.size();
		}

		public Contact getItem(int position) {
			if (contactlist == null) {
				return null;
			}
			return contactlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows skip LayoutAdapter because the sizes were already applied when the row was
		 * first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = null;

			if (convertView == null) {
				row = inflater.inflate(R.layout.itm_contact_mail, parent, false);
				row = LayoutAdapter(row);
			} else {
				row = convertView;
			}
			Contact contact = getItem(position);
			
			TextView tv1 = (TextView) row.findViewById(R.id.tv_name);
			tv1.setText(contact.name);
			
			TextView tv2 = (TextView) row.findViewById(R.id.tv_mail);
			tv2.setText(contact.email);
			
			CheckBox cb = (CheckBox) row.findViewById(R.id.cb_chk);
			// A new listener is set before setChecked, so the change fired by setChecked reaches
			// this position's Contact; with the order reversed, a recycled row's old listener
			// would copy this value into the previously shown contact.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Contact c = ContactMailHandler.this.contactlist.get(position);
					c.checked = isChecked;
				}
			});
			cb.setChecked(contact.checked);

			return row;
		}

		/**
		 * Row height, text size and checkbox size all scale with screen width; at 640 px the row
		 * is 85 px tall and the checkbox 52 px square.
		 */
		private View LayoutAdapter(View mainLayout) {
			int sw = PC_Variables.getDisplayMetrics(null).screenWidth;
			
			ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
			params.height = (int)((double)sw * 0.1339D);
			mainLayout.setLayoutParams(params);
			
			TextView tv = (TextView) mainLayout.findViewById(R.id.tv_name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)sw * FONT_RATE * 24));
			TextView tv2 =(TextView) mainLayout.findViewById(R.id.tv_mail);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)sw * FONT_RATE * 24));
			CheckBox cb = (CheckBox) mainLayout.findViewById(R.id.cb_chk);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cb.getLayoutParams();
			lp.width = lp.height = (int)((double)sw * 0.0813D);
			cb.setLayoutParams(lp);
			
			return mainLayout;
		}
	}

	public View getHeader() {//タイトルバー読込
		// The throwaway LinearLayout only supplies layout params for the inflated root; with
		// attachToRoot false the header is not added to it.
		return fitLayoutHeader(LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_contact, new LinearLayout(getBaseContext()), false));
	}

	public Bitmap getTitleBitmap() {//タイトルバー設定
		return null;
	}

	public View getFooter() {//ボタンバー読込設定
		CommonListBottomCenterButtonView footer = new CommonListBottomCenterButtonView(getActivity());
		footer.setCenterButtonById(R.drawable.btn_friendinvite_x);
		footer.setBackgroundColor(Color.parseColor("#E1CCFF"));
		return footer;
	}

	public View getBottom() {
		return null;
	}

	public View getTop(){
		return null;
	}
	
	/**
	 * The slide-in animation set here is reversed in onBackPressed.
	 */
	public void initList(ListView lv, Bundle bundle) { //データ設定
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		setBackgroundColor(0xFFF7F3F0);
		boolean one_time_mail = bundle.getBoolean("onetime_mail", false);
		this.isOnetimeMail = one_time_mail;
		this.emodel = ((EventM.InvitaionGuideTextResultData) bundle.getSerializable("invate_data"));
		this.mInvitaionMyCodeResultData=((EventM.InvitaionMyCodeResultData) bundle.getSerializable("mycode_data"));
		this.contactlist = new ArrayList<Contact>();

		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		String[] projection = { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA };

		String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// Only columns 1 (display name) and 2 (address) are read below; the provider returns one
		// row per email address, so a contact with two addresses appears twice, sorted by name in
		// locale order.
		Cursor c = getActivity().managedQuery(uri, projection, null, null, sortOrder);
		if (c.moveToFirst()) {
			do {
				Contact contact = new Contact();
				contact.name = c.getString(1);
				contact.email = c.getString(2);
				contactlist.add(contact);
			} while (c.moveToNext());
		}

		// With no addresses no adapter is installed; the hidden empty view is added next to the
		// list, and the ListView shows it because it has no rows.
		if (contactlist.size() > 0) {
			setNewListData(new ContactAdapter());
		} else {
			RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, new LinearLayout(getBaseContext()), false);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			emptyView.setVisibility(View.GONE);
			fitLayoutEmptyView(emptyView);
			((ViewGroup) lv.getParent()).addView(emptyView);
			lv.setEmptyView(emptyView);
		}
	}
	

	void fitLayoutEmptyView(View emptyView) {
		ImageView img = (ImageView) emptyView.findViewById(R.id.img_cryingboy);
		// Sizes are given in the same design units as the rest of the screen and multiplied by
		// mFactorSW.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, img, (int) (mFactorSW * 215.0), (int) (mFactorSW * 216.0));
		
		TextView msg = (TextView) emptyView.findViewById(R.id.i_txt_message);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, msg, (int) (mFactorSW * 40.0), (int) (mFactorSW * 40.0), (int) (mFactorSW * 40.0), 0);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 23.0));
		msg.setText(R.string.l_friend_invitation_empty);
		msg.setGravity(Gravity.CENTER);
	}

	private View fitLayoutHeader(View header) {
		int sw = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout iLayTitle = (FrameLayout) header.findViewById(R.id.i_lay_title);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iLayTitle.getLayoutParams();
		// Every header size is a fixed fraction of screen width; for example, the title bar height
		// at 640 px is (int) 121.98 = 121.
		lp.height = (int) (sw * 0.1906);
		iLayTitle.setLayoutParams(lp);

		Button iBtnBack = (Button) header.findViewById(R.id.i_btn_backe);
		lp = (FrameLayout.LayoutParams) iBtnBack.getLayoutParams();
		lp.width = (int) (sw * 0.1094);
		lp.height = (int) (sw * 0.1156);
		lp.setMargins((int) (sw * 0.0281), (int) (sw * 0.0156), 0, 0);
		iBtnBack.setLayoutParams(lp);

		ImageView iImgTitle = (ImageView) header.findViewById(R.id.i_img_title);
		lp = (FrameLayout.LayoutParams) iImgTitle.getLayoutParams();
		lp.width = (int) (sw * 0.5438);
		lp.height = (int) (sw * 0.1063);
		lp.setMargins(0, (int) (sw * 0.0078), 0, 0);
		iImgTitle.setLayoutParams(lp);

		Button iBtnClose = (Button) header.findViewById(R.id.i_btn_close);
		lp = (FrameLayout.LayoutParams) iBtnClose.getLayoutParams();
		lp.width = (int) (sw * 0.1125);
		lp.height = (int) (sw * 0.1219);
		lp.setMargins(0, (int) (sw * 0.0156), (int) (sw * 0.0297), 0);
		iBtnClose.setLayoutParams(lp);

		return header;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.printLog("debug03", " setting list onResume(");
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public boolean handleButtons(View view) {
		// Always returns true, so every button is treated as handled here.
		if (view.getId() == R.id.i_btn_backe) {
			onBackPressed();
		} else if (view.getId() == R.id.i_btn_bottom_center) {
			List<String> list = new ArrayList<String>();
			// Recipients keep contact-list order, and only rows whose checkbox was ticked are
			// included.
			for (Contact contact : this.contactlist) {
				if (contact.checked) {
					list.add(contact.email);
				}				
			}			
			// quoteReplacement makes any '$' or '\' in the nickname literal instead of being read
			// as a group reference.
			String subject = this.emodel.title.replaceAll("%@", Matcher.quoteReplacement(PocketColonyDirector.getInstance().getMyUserProfile().nickname));
			PocketColonyDirector core = PocketColonyDirector.getInstance();
			String body = null;
			
			// The newer body is used only when the server enables the new invitation link and
			// sends a base URL, for example base + "?c=" + code + "&p=mail" plus the debug-phase
			// suffix.
			if(core.getStartUpNoAuth().menusetting.newinvitationlink && core.getStartUpNoAuth().versioninfo.invitationUrl != null){
				String nickname = PocketColonyDirector.getInstance().getMyUserProfile().nickname;
				String url = core.getStartUpNoAuth().versioninfo.invitationUrl + "?c=" + mInvitaionMyCodeResultData.mycode + "&p=mail" + core.getDebugPhaseString(true);
				// Each "%@" becomes "%s" and is filled in order from nine fixed values: nickname,
				// code, URL, the nickname four times, then code and URL again. A template with
				// fewer placeholders ignores the extra values, but a tenth one makes String.format
				// throw.
				body = String.format(emodel.mailbody_v2.replaceAll("%@", "%s"), nickname,mInvitaionMyCodeResultData.mycode,url,nickname,nickname,nickname,nickname,mInvitaionMyCodeResultData.mycode,url);
				DebugManager.printLog("handleButtons : text : "+body);
			}else{
				// The name placeholder "%@さん" must be replaced first; otherwise the second call
				// would fill it with the invite code.
				body = this.emodel.mailbody.replaceAll("%@さん", Matcher.quoteReplacement(PocketColonyDirector.getInstance().getMyUserProfile().nickname + "さん")).replaceAll("%@",this.mInvitaionMyCodeResultData.mycode);
			}
			Intent email = new Intent("android.intent.action.SEND");
			email.setType("plain/text");
			email.putExtra("android.intent.extra.EMAIL", list.toArray(new String[0]));
			email.putExtra("android.intent.extra.SUBJECT", subject);
			email.putExtra("android.intent.extra.TEXT", body);
			// In one-time mode the mail app's result is awaited so this screen can pass it on and
			// close.
			if (this.isOnetimeMail)
				startActivityForResult(email, REQ_CODE_MAIL_CONTACT);
			else
				startActivity(email);
		} else if (view.getId() == R.id.i_btn_close) {
			onClosePressed();
		}
		return true;
	}
	

	private static final int REQ_CODE_MAIL_CONTACT = 37758;
	/**
	 * Only the mail request is handled here: its result code becomes this screen's result and the
	 * screen finishes. Other request codes go to the superclass.
	 */
	public boolean onActivityResult(int reqeustCode, int resultCode, Intent data) {
		switch (reqeustCode) {
		case REQ_CODE_MAIL_CONTACT:
			DebugManager.printLog("REQ_CODE_MAIL_CONTACT ... result:"+String.valueOf(resultCode));
			setResult(resultCode);
			finish();
			return true;
		}
		return super.onActivityResult(reqeustCode, resultCode, data);
	}

	public boolean onBackPressed() {
		// A result of 0 equals Activity.RESULT_CANCELED, so callers see going back as a cancel.
		setResult(0);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		return true;
	}

	
	/**
	 * checked starts false, so no contact is preselected, and it is the only field the adapter
	 * changes after loading.
	 */
	public class Contact {
		public String name;
		public String email;
		public boolean checked;
	}

	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... params) {
	}

}
