/*
 * Runs the child-lock passcode screen, which sets, removes or changes a four-digit passcode. The
 * launch Bundle picks one of three flows: lock, unlock or update. Each change to the input box
 * redraws its background for the current length, and a fourth character queues a delayed check on
 * phaseHandler. That check drives a small phase machine: verify the stored code, then enter the
 * new code, then enter it again. The last phase sends a ChildLockThread request, whose result is
 * handled on the UI thread before the activity finishes. The forgotten-passcode button opens
 * ResetPasscodeActivity, and its result comes back through onActivityResult and a notification
 * dialog.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.ResetPasscodeActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.childlock.ChildLockThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;

public class SettingChildLockPasscodeHandler extends AbstractBaseListUIHandler 
{
	/**
	 * Bundle keys read by initList; their boolean values select the lock, unlock or update flow.
	 */
	public static final String CODE_CHILD_LOCK = "child_lock";
	public static final String CODE_CHILD_UNLOCK = "child_unlock";
	public static final String CODE_CHILD_LOCK_UPDATE = "child_lock_update";

	/**
	 * Boolean extras expected in the result Intent of ResetPasscodeActivity, read in
	 * onActivityResult.
	 */
	public static final String DATA_KAY_B_RESET_SUCCESS = "b_reset_success";
	public static final String DATA_KAY_B_RESET_FAIL = "b_reset_fail";

	/**
	 * Draws the input box's background bitmaps; getBody clears any old instance before making a
	 * new one.
	 */
	private RmpManager rmpManager = null;
	
	/**
	 * First and second entries of a new passcode; the second is what onSuccessLockPasscode stores
	 * as the current passcode.
	 */
	private String strPasscode01 = "";
	private String strPasscode02 = "";
	
	/**
	 * Flow flags. initList sets at most one of them; if none is set, currentMode stays 0
	 * (PHASE_INIT_PASSCODE) and init sets no title text.
	 */
	private boolean isLock = false;
	private boolean isUnLock = false;
	private boolean isLockUpdate = false;
	
	/**
	 * Phases of the state machine in currentMode, advanced by goNextPhase and reset to input when
	 * the two entries differ.
	 */
	private final int PHASE_INIT_PASSCODE = 0;
	private final int PHASE_INPUT_PASSCODE = 1;
	private final int PHASE_REINPUT_PASSCODE = 2;
	private int currentMode;
	
	/**
	 * Request codes: RESET_PASSCODE marks the ResetPasscodeActivity launch, and the other two are
	 * passed to notification dialogs so handlePopupButtons can tell which dialog closed.
	 */
	private final int REQ_CODE_RESET_PASSCODE			= 1002;
	private final int REQ_CODE_RESET_SUCCESS			= 1006;
	private final int REQ_CODE_RESET_FAIL				= 1008;
	
	private EditText edtPasscode;
	private TextView txtTitle;
	private TextView txtDesc;
	
	/**
	 * Count of wrong entries of the stored passcode; from the fifth miss on, the forget button is
	 * shown instead of the counter text.
	 */
	private int inputCount = 0;

	/**
	 * Message codes for phaseHandler: CLEAR_TIME runs checkPasscode, SOFTINPUT_SHOW raises the
	 * keyboard.
	 */
	private final int EDITBOX_CLEAR_TIME = 1;
	private final int EDITBOX_SOFTINPUT_SHOW = 2;
	
	private InputMethodManager imm;

	/**
	 * Delays checks and keyboard display so they run after the current input event, on the thread
	 * that built this handler.
	 */
	private Handler phaseHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			if	(msg.what == EDITBOX_CLEAR_TIME)
				checkPasscode();
			else if	(msg.what == EDITBOX_SOFTINPUT_SHOW)
				showInput();
		}
	};
	
	@Override
	public Bitmap getTitleBitmap() 
	{	
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_childrock);
	}

	@Override
	public View getTop()
	{
		return null;
	}
	
	@Override
	public View getBottom()
	{
		return null;
	}

	@Override
	public View getHeader()
	{
		return null;
	}

	/**
	 * Inflates the passcode body and binds edtPasscode, txtTitle and txtDesc, which init and the
	 * phase methods use later, so this must run before initList. All sizes are scaled by
	 * mFactorSW; for example, with a factor of 1.5 the box is 711 by 160 pixels.
	 */
	@Override
	public View getBody(View view) 
	{
		setBackgroundColor(0xFFFEE0EA);
		
		// Clears the previous RmpManager so bitmaps from an earlier getBody call are not kept.
		if	( rmpManager != null ) { rmpManager.clear(); rmpManager = null; }
		rmpManager = new RmpManager(getBaseContext(), getActivity().getWindow());

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		FrameLayout bodyLayout = (FrameLayout)inflater.inflate(R.layout.bdy_setting_child_lock_passcode,new FrameLayout(getBaseContext()),false);
		
		edtPasscode = (EditText)bodyLayout.findViewById(R.id.i_edt_passcode);
		rmpManager.addBackgroundBitmap(edtPasscode, R.drawable.img_passinput_00);		

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, edtPasscode, -100000, (int)(10*mFactorSW), -100000, (int)(10*mFactorSW), (int)(474*mFactorSW), (int)(107*mFactorSW));

		txtTitle = (TextView)bodyLayout.findViewById(R.id.i_txt_passcode_title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*mFactorSW));
		txtDesc = (TextView)bodyLayout.findViewById(R.id.i_txt_passcode_desc);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25*mFactorSW)); 
		((TextView)bodyLayout.findViewById(R.id.i_txt_passcode_wrong)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25*mFactorSW));

		Button btnForget = (Button)bodyLayout.findViewById(R.id.i_btn_passcode_forget);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnForget, (int)(478*mFactorSW), (int)(74*mFactorSW));
		
		return bodyLayout;
	}
	
	@Override
	public View getFooter()
	{
		return null;
	}

	/**
	 * Gets the input method service that hideInput and showInput rely on, reads the flow flag,
	 * then calls init.
	 */
	@Override
	public void initList(ListView listView, Bundle arg) 
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
			
		imm = ((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
		
		if	( arg != null )
		{
			// The checks are chained with else-if, so only the first key present is read, even if
			// the Bundle carries more than one.
			if	( arg.containsKey(CODE_CHILD_LOCK) )
				isLock = arg.getBoolean(CODE_CHILD_LOCK, false);
			else if	( arg.containsKey(CODE_CHILD_UNLOCK) )
				isUnLock = arg.getBoolean(CODE_CHILD_UNLOCK, false);
			else if	( arg.containsKey(CODE_CHILD_LOCK_UPDATE) )
				isLockUpdate = arg.getBoolean(CODE_CHILD_LOCK_UPDATE, false);
		}
		
		init();
	}
	
	/**
	 * Lock starts directly at entering a new code, because there is no old one to verify. Unlock
	 * and update first ask for the stored passcode.
	 */
	private void init()
	{		
		if	( isLock )
		{
			currentMode = PHASE_INPUT_PASSCODE;
			txtTitle.setText(getString(R.string.l_setting_passcode_input));
			txtDesc.setText(getString(R.string.m_setting_passcode_input));	
		}
		else if	( isUnLock || isLockUpdate )
		{
			currentMode = PHASE_INIT_PASSCODE;
			txtTitle.setText(getString(R.string.l_setting_passcode_input));
			txtDesc.setText(getString(R.string.m_setting_passcode_update));	
		}
		
		setTextChangeListener();

		// Blocks copy and paste on the passcode box: older APIs get an emptied context menu, and
		// newer ones an action mode whose onCreateActionMode returns false, so it never starts.
		if	( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) 
		{	//below API 11: suppress the context menu
			edtPasscode.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu arg0, View arg1,ContextMenu.ContextMenuInfo arg2) {
					arg0.clear();
				}
			});
		}
		else 
		{
			edtPasscode.setCustomSelectionActionModeCallback(new ActionMode.Callback() {				
				@Override
				public void onDestroyActionMode(ActionMode mode) {				
				}				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}				
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}				
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
			});
		}
		
		// The keyboard is shown after 500 ms rather than at once, giving the body view time to be
		// attached.
		phaseHandler.sendEmptyMessageDelayed(EDITBOX_SOFTINPUT_SHOW, 500);
	}
		
	/**
	 * Moves to the next phase after a four-character entry has been accepted by checkPasscode.
	 */
	private void goNextPhase()
	{
		switch ( currentMode )
		{
			case PHASE_INIT_PASSCODE:
				// In unlock the verified code is all that is needed, so the request is sent at
				// once. In update the box is cleared for the new code, and clearing it redraws the
				// empty background through the text watcher.
				if	( isUnLock )
				{
					hideInput();
					sendChildUnlock();
				}
				else 
				{
					currentMode = PHASE_INPUT_PASSCODE;
					edtPasscode.setText("");
					txtTitle.setText(getString(R.string.l_setting_passcode_input));
					txtDesc.setText(getString(R.string.m_setting_passcode_input));
				}
				
				break;
			// The phase is moved to reinput before the first entry is saved, so the next four
			// characters are treated as the confirmation.
			case PHASE_INPUT_PASSCODE:
				currentMode = PHASE_REINPUT_PASSCODE;
				passcodeInputConfirm();
			
				break;
			case PHASE_REINPUT_PASSCODE:
				passcodeReinputConfirm();
				
				break;
		}
	}
	
	/**
	 * Runs 300 ms after the fourth character. Only the init phase compares the entry with the
	 * passcode kept in the start-up auth settings; the other phases hand straight to goNextPhase.
	 */
	private void checkPasscode()
	{
		switch ( currentMode )
		{
			case PHASE_INIT_PASSCODE:
				{
					String authpasscode = "";
		
					if	( PocketColonyDirector.getInstance().getStartUpAuth().settings != null )
						authpasscode = PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode;
					
					// If no passcode is stored, or settings is null, a four-character entry does
					// nothing and the screen stays in the init phase.
					if	( !TextUtils.isEmpty(authpasscode) )
					{	
						if	( authpasscode.equals(edtPasscode.getText().toString()) )
						{	
							goNextPhase();
							findViewById(R.id.i_txt_passcode_wrong).setVisibility(View.GONE);
						}
						else 
						{	//error:
							edtPasscode.setText("");
							findViewById(R.id.i_txt_passcode_wrong).setVisibility(View.VISIBLE);
							txtDesc.setText(getString(R.string.m_setting_passcode_wrong));	
							inputCount++;
							
							// The first four misses show a counter built from inputCount; on the
							// fifth, for example, the counter is hidden and i_btn_passcode_forget
							// appears.
							if	( inputCount < 5 )
								((TextView)findViewById(R.id.i_txt_passcode_wrong)).setText(getString(R.string.l_setting_passcode_wrong, inputCount));
							else 
							{
								findViewById(R.id.i_txt_passcode_wrong).setVisibility(View.GONE);
								findViewById(R.id.i_btn_passcode_forget).setVisibility(View.VISIBLE);
							}
						}
					}
				}
				
				break;
			case PHASE_INPUT_PASSCODE:
				goNextPhase();
				break;
			case PHASE_REINPUT_PASSCODE:
				goNextPhase();
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
	}
	
	/**
	 * The forget button hides the keyboard and opens ResetPasscodeActivity; its result arrives in
	 * onActivityResult under REQ_CODE_RESET_PASSCODE. The method returns false in every case.
	 */
	@Override
	public boolean handleButtons(View view) 
	{
		switch ( view.getId() )
		{
			case R.id.i_btn_passcode_forget:
				{
					hideInput();
					
					Intent intent = new Intent(getBaseContext(), ResetPasscodeActivity.class);
					startActivityForResult(intent, REQ_CODE_RESET_PASSCODE);					
				}
				
				break;
		}
				
		return false;
	}
	
	/**
	 * Handles notification dialog buttons. The not_protector button drops both entries and
	 * finishes without setting a result. The request code then decides the outcome: after a
	 * successful reset, RESULT_OK is returned with "b_reset" true; after a failure,
	 * RESULT_CANCELED is returned.
	 */
	@Override
	public boolean handlePopupButtons(View view, int requestCode, Object target) 
	{
		switch ( view.getId() )
		{
			case R.id.i_btn_passcode_not_protector:
				strPasscode01 = "";
				strPasscode02 = "";
				edtPasscode.setText("");
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
		}
		
		if	( requestCode == REQ_CODE_RESET_SUCCESS )
		{
			hideInput();
			
			Intent intent = new Intent();
			intent.putExtra("b_reset", true);			
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		else if	( requestCode == REQ_CODE_RESET_FAIL )
		{
			hideInput();
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		
		return super.handlePopupButtons(view, requestCode, target);
	}

	/**
	 * Hides the keyboard only when the input method is set and accepting text, so it is safe to
	 * call before initList or more than once.
	 */
	private void hideInput()
	{	
		if	( imm != null )
		{
			if	( imm.isAcceptingText() )
			{
				IBinder wToken = edtPasscode.getWindowToken();
				imm.hideSoftInputFromWindow(wToken, 0);	
			}
		}	
	}
	
	/**
	 * Uses imm without a null check; it is only reached through the delayed message posted by
	 * init, after initList has set imm.
	 */
	private void showInput()
	{
		imm.showSoftInput(edtPasscode, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Picks the background for lengths 0 to 4; any other length keeps the current bitmap.
	 */
	private void checkTextChanged()
	{
		switch ( edtPasscode.getText().toString().length() )
		{
			case 0: rmpManager.addBackgroundBitmap(edtPasscode, R.drawable.img_passinput_00); break;
			case 1: rmpManager.addBackgroundBitmap(edtPasscode, R.drawable.img_passinput_01); break;
			case 2: rmpManager.addBackgroundBitmap(edtPasscode, R.drawable.img_passinput_02); break;
			case 3: rmpManager.addBackgroundBitmap(edtPasscode, R.drawable.img_passinput_03); break;
			case 4: 
				rmpManager.addBackgroundBitmap(edtPasscode, R.drawable.img_passinput_04); 
				// Only length 4 starts a check; it runs 300 ms later, so the fourth filled slot is
				// drawn before the box may be cleared.
				phaseHandler.sendEmptyMessageDelayed(EDITBOX_CLEAR_TIME, 300);
				break;
		}
	}
	
	/**
	 * Every change, including setText("") from the phase methods, passes through checkTextChanged,
	 * which redraws the empty background after a reset.
	 */
	private void setTextChangeListener()
	{
		edtPasscode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				checkTextChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	public boolean onClosePressed() 
	{
		hideInput();
		closeActivity();
		return true;
	}
	
	/**
	 * Back hides the keyboard and finishes without setting a result.
	 */
	@Override
	public boolean onBackPressed()
	{
		hideInput();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);		
		return true;
	}
	
	/**
	 * RESULT_OK with b_reset_success shows a dialog tagged REQ_CODE_RESET_SUCCESS, which
	 * handlePopupButtons turns into RESULT_OK. A cancelled reset with b_reset_fail shows a dialog
	 * tagged REQ_CODE_RESET_FAIL. A cancelled reset with no data closes this screen as cancelled.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if	( resultCode == Activity.RESULT_OK )
		{
			if	( data != null )
			{
				if	( data.getBooleanExtra(DATA_KAY_B_RESET_SUCCESS, false) )
				{
					hideInput();
					
					Bundle params = NotificationDialog.makeBundle(getString(R.string.l_setting_passcode_reset), getString(R.string.m_setting_passcode_reset), 1, REQ_CODE_RESET_SUCCESS);
					params.putStringArray("buttonNames", new String[] { getString(R.string.l_close) });
					showDialog(58808, params);
				}
			}
		}
		else if	( resultCode == Activity.RESULT_CANCELED )
		{
			if	( requestCode == REQ_CODE_RESET_PASSCODE )
			{
				if	( data != null )
				{
					hideInput();
					
					if	( data.getBooleanExtra(DATA_KAY_B_RESET_FAIL, false) )
					{
						Bundle params = NotificationDialog.makeBundle("", getString(R.string.m_setting_passcode_reset_fail), 1, REQ_CODE_RESET_FAIL);
						params.putStringArray("buttonNames", new String[] { getString(R.string.l_close) });
						showDialog(58808, params);
					}
				}
				else 
				{
					setResult(Activity.RESULT_CANCELED);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
					
			}
		}
		
		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finalize()
	{
		hideInput();
	}
	
	/**
	 * Saves the first entry only when it has exactly four characters, then clears the box for the
	 * confirmation.
	 */
	private void passcodeInputConfirm()
	{
		if	( edtPasscode.getText().toString().length() == 4 )
		{
			strPasscode01 = edtPasscode.getText().toString();
			txtTitle.setText(getString(R.string.l_setting_passcode_reinput));
			txtDesc.setText(getString(R.string.m_setting_passcode_reinput));
			edtPasscode.setText("");
		}
	}
	
	/**
	 * Compares the confirmation with the first entry; the request is sent only on a match.
	 */
	private void passcodeReinputConfirm()
	{
		strPasscode02 = edtPasscode.getText().toString();

		if	( strPasscode01.equals(strPasscode02) )
		{
			hideInput();
			
			// Unlock never reaches this point, because goNextPhase sends its request straight from
			// the init phase.
			if	( isLock )
				sendChildLock();
			else if	( isLockUpdate )
				sendChildLockUpdate();
		}
		else 
		{	
			//error:
			strPasscode01 = "";
			strPasscode02 = "";
			edtPasscode.setText("");
			txtTitle.setText(getString(R.string.l_setting_passcode_input));
			txtDesc.setText(getString(R.string.m_setting_passcode_reinput_not_equal));	
			// On a mismatch both entries are dropped and the flow returns to the first entry.
			currentMode = PHASE_INPUT_PASSCODE;
		}
	}
	
	/**
	 * Sends the new passcode as the current box text, which equals strPasscode01 here, shows the
	 * loading view, and handles the result on the UI thread.
	 */
	private void sendChildLock()
	{
		ChildLockThread thread = new ChildLockThread("/rpc/childlock/lock");
		thread.addParam("passcode", edtPasscode.getText().toString());
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						showLoading(false, "");
						
						if	( result.success )
							onSuccessLockPasscode();
						else 
						{
							// A failed request shows an error dialog tagged REQ_CODE_RESET_FAIL,
							// which handlePopupButtons answers by finishing with RESULT_CANCELED.
							Bundle params = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, REQ_CODE_RESET_FAIL);
							showDialog(58764, params);
						}
					}
				});
			}
		});
		thread.start();
		showLoading(true, "");
	}
	
	/**
	 * Sends the verified current passcode to remove the lock; birth year and month are sent as 0.
	 */
	private void sendChildUnlock()
	{
		ChildLockThread thread = new ChildLockThread("/rpc/childlock/unlock");
		thread.addParam("passcode", edtPasscode.getText().toString());
		thread.addParam("birthyear", 0);
		thread.addParam("birthmonth", 0);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						showLoading(false, "");
						
						if	( result.success )
							onSuccessLockPasscode();
						else 
						{
							Bundle params = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, REQ_CODE_RESET_FAIL);
							showDialog(58764, params);
						}
					}
				});
			}
		});
		
		thread.start();
		showLoading(true, "");
	}
	
	/**
	 * Sends the stored passcode as oldpasscode and the confirmed new one as passcode. This reads
	 * settings without a null check; the init phase could only pass with a stored passcode, so
	 * settings is non-null here.
	 */
	private void sendChildLockUpdate()
	{
		ChildLockThread thread = new ChildLockThread("/rpc/childlock/changepasscode");
		
		thread.addParam("oldpasscode", PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode);
		thread.addParam("passcode", edtPasscode.getText().toString());
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {

				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						showLoading(false, "");
						
						if	( result.success )
							onSuccessLockPasscode();
						else 
						{
							Bundle params = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, REQ_CODE_RESET_FAIL);
							showDialog(58764, params);
						}
					}
				});
			}
		});
		
		thread.start();
		showLoading(true, "");
	}
	
	/**
	 * After a successful request, updates the passcode in the start-up auth settings so later
	 * checks in checkPasscode see the new value, then finishes with RESULT_OK.
	 */
	private void onSuccessLockPasscode()
	{
		// Lock and update store the confirmed entry; unlock stores an empty string, which makes
		// checkPasscode skip its comparison.
		if	( isLock || isLockUpdate )
			PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode = strPasscode02;
		else if	( isUnLock )
			PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode = "";
		
		strPasscode01 = "";
		strPasscode02 = "";
		edtPasscode.setText("");
		
		hideInput();
		
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID code, Object... args) 
	{
	}

}
