/*
 * Base activity that the app's screens extend. It supplies shared lifecycle handling, a
 * managed-dialog system, a loading popup, block and unfollow actions, profile opening and a bridge
 * to native layer callbacks. Dialogs are requested by numeric id through showDialog:
 * onCreateDialog first asks AbstractCommonDialog for one and otherwise builds a built-in popup,
 * onPrepareDialog fills it from the Bundle arguments, and button presses come back through
 * handlePopupButtons. Common dialogs sit on dialogStack from prepare until dismiss, so the topmost
 * one sees each press first. Opening a profile takes two steps: fetchAndOpenProfileDialog stores
 * the dialog id and data, and the native layer's download-complete action later shows it, which
 * needs registerLayerActionListener to have been called.
 */
package jp.elbeza.pocketcolony.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Stack;

import jp.elbeza.cap.CapSDK;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.Manifest;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.ProfileDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.sub.ConnectCheckActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.RequestThread;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;
import jp.elbeza.pocketcolony.utility.block.BlockThreadUtil;

public class AbsoluteActivity extends FragmentActivity implements IAbsoluteActivity {

    private boolean finishFlag = false;
    /**
     * Read from the "ba_act_close" intent extra and defaults to true. Together with finishFlag it
     * decides whether onCreate finishes the activity at once.
     */
    protected boolean actcloseFlag = true;

    /**
     * Static, so every instance shares it. Any activity's onUserLeaveHint sets it, and any
     * onResume or onRestart clears it.
     */
    private static boolean userLeaveFlag;
    /**
     * Listens only for ACTION_APP_CLOSE. It is registered from onCreate until the first onPause,
     * and again from each onResume until the next onPause.
     */
    private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;
    /**
     * Id of the built-in loading popup. showLoading shows and hides it, and onPrepareDialog keeps
     * a reference to it in the dialog field.
     */
    private static final int LOADING_DIALOG = 28760;
    /**
     * When true, OK on the billing-success popup (id 28777) only dismisses the popup and skips
     * closeActivity.
     */
    protected boolean isShowDonaShopWarnDialog = false;
    /**
     * Set through setChildContext. The notification popups check it to decide whether their
     * buttons also finish this activity, and clear it when they do. Popup 28779 can be cancelled
     * only while it is null.
     */
    private Context mContext = null;


    /**
     * One listener shared by every AbstractCommonDialog this activity creates. It routes their
     * clicks and events into handlePopupButtons and handleDialogEvent, which subclasses can
     * override.
     */
    private AbstractCommonDialog.OnCommonDialogListener mCommonDialogListener = new AbstractCommonDialog.OnCommonDialogListener() {

        @Override
        public void onButtonClick(View view, int dialogId, Object args) {
            // The dialog's own id travels with the click, so a single handler can serve every
            // dialog.
            handlePopupButtons(view,dialogId,args);

        }


        @Override
        public void onDialogEvent(DialogEvent event, int dialogId, Object object) {
            handleDialogEvent(event, dialogId, object);

        }
    };

    /**
     * Common dialogs currently shown, with the newest on top. onPrepareDialog pushes each one as
     * it is shown and the dismiss listener pops one. Pushes and pops must stay paired, or
     * handlePopupButtons will consult the wrong dialog.
     */
    private Stack<AbstractCommonDialog> dialogStack = new Stack<AbstractCommonDialog>();

    public static final int DLG_POP_INFO = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugManager.printLog("----!!!!------ onCreate absolute ---------------");
        // Extras may be absent; actcloseFlag then keeps its default of true.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            actcloseFlag = b.getBoolean("ba_act_close",true);
        }

        if(finishFlag && actcloseFlag){
            finish();
            return;
        }
        // With RECEIVER_NOT_EXPORTED, only broadcasts from inside this app with action "CHEADER_E"
        // reach the receiver. Below API 33 the manifest's signature permission, which only this app
        // holds, does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }

        // Built with this activity as its argument. exitApplication sends its intent through the
        // same LocalBroadcastManager, so any registered instance in the process can receive it.
        mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver( this );
        IntentFilter filter = new IntentFilter();
        filter.addAction( AppClosingBroadcastReceiver.ACTION_APP_CLOSE );
        LocalBroadcastManager.getInstance(this).registerReceiver( mAppClosingBroadcastReceiver, filter );
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugManager.printError("#### NOTICE!! : AbsoluteActivity::onStart ####");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugManager.printError("#### NOTICE!! : AbsoluteActivity::onStop ####");
    }

    @Override
    protected void onDestroy() {
        // Removes the system-level registration that onCreate made for the "CHEADER_E" receiver.
        unregisterReceiver(cheaderErrReceiver);

        super.onDestroy();

        // onPause has usually removed this receiver already. LocalBroadcastManager returns quietly
        // for a receiver it does not hold, so this second call is harmless.
        LocalBroadcastManager.getInstance(this).unregisterReceiver( mAppClosingBroadcastReceiver );
    }

    @Override
    protected void onPause() {
        super.onPause();

        DebugManager.printLog("----!!!!------ onPause absolute ---------------");

        // Background music pauses whenever an activity of this type pauses, and onResume starts it
        // again.
        SoundHelper.pauseBgm();

        // From here until onResume this activity no longer receives the app-close broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver( mAppClosingBroadcastReceiver );
    }

    /**
     * Checks the network on every screen except ConnectCheckActivity, then starts a maintenance
     * check. Native code is told ON_ENTER_FOREGROUND_AFTER_MAINTENANCE_CHECK, with an empty value,
     * only when the check reports no maintenance. CapSDK is notified whatever the check's result.
     */
    @Override
    public void onApplicationEnterForeground(){
        if( !(this instanceof ConnectCheckActivity) )
            Util.checkNetworkStatus(this);

        Util.checkMaintenance(this, new jp.elbeza.pocketcolony.utility.Util.maintenanceCompleteListener() {
            @Override
            public void onCompleteAction(boolean isMaintenance) {
                if (!isMaintenance) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.ON_ENTER_FOREGROUND_AFTER_MAINTENANCE_CHECK.value(), "");
                }
            }
        }, null);

        CapSDK.onApplicationWillEnterForeground();
    }


    @Override
    protected void onResume() {
        super.onResume();
        DebugManager.printLog("----!!!!------ onResume absolute ---------------");

        // Clears the "pk_goto_background" preference on every resume, so it stays set only while
        // no activity of this type is in the foreground.
        ResourcesUtil.removePreference("pk_goto_background");
        // Any resumed activity resets the shared flag, whichever instance set it.
        userLeaveFlag = false;

        // Listens again for the app-close broadcast after a pause.
        if (mAppClosingBroadcastReceiver != null) {
            // After onCreate the receiver is still registered, because no onPause has run yet.
            // Unregistering first stops a second registration, which LocalBroadcastManager would
            // keep as a duplicate record and deliver to twice.
            LocalBroadcastManager.getInstance(this).unregisterReceiver( mAppClosingBroadcastReceiver );
            LocalBroadcastManager.getInstance(this).registerReceiver( mAppClosingBroadcastReceiver, new IntentFilter( AppClosingBroadcastReceiver.ACTION_APP_CLOSE ) );
        }

        SoundHelper.resumeBgm();
    }


    /**
     * The popups treat this context only as a flag: when it is non-null, their buttons also finish
     * this activity.
     */
    public void setChildContext(final Context context) { mContext = context; }

    @Override
    protected void onUserLeaveHint() {
        DebugManager.printLog("----!!!!------ onUserLeaveHint absolute ---------------");
        // Raised before the system moves the app away. onRestart and onResume lower it again.
        userLeaveFlag = true;
        super.onUserLeaveHint();
    }

    @Override
    protected void onRestart() {
        DebugManager.printLog("----!!!!------ onRestart absolute ---------------");
        if (userLeaveFlag)
            userLeaveFlag = false;
        super.onRestart();
    }
    /**
     * Empty hook. The billing-success popup (id 28777) calls it when closed, unless
     * isShowDonaShopWarnDialog is set.
     */
    protected void closeActivity(int dialogId) {

    }

    /**
     * Sends the intent from AppClosingBroadcastReceiver.createAppClosingSenderIntent through the
     * local broadcast manager. Every receiver in this process whose filter matches it gets the
     * intent, including this activity's own while registered.
     */
    public void exitApplication() {
        LocalBroadcastManager.getInstance(this).sendBroadcast( AppClosingBroadcastReceiver.createAppClosingSenderIntent());
    }

    /**
     * The base handler only plays the common button sound effect, with true as the second
     * argument. Subclasses that override it add the real click handling.
     */
    public void handleButtons(final View v) {
        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

    }

    /**
     * Empty. It receives every DialogEvent that the common dialogs report through
     * mCommonDialogListener.
     */
    protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event,final int dialogId,final Object args) {

    }


    /**
     * The topmost common dialog on dialogStack gets the click first, and a true return consumes
     * it. Otherwise the dialog id picks an action below. Most cases act only on the positive
     * button, and ids without a case are ignored.
     */
    protected void handlePopupButtons(final View v,final int dialogId, final Object args) {
        if (dialogStack.size() > 0 && dialogStack.peek().handlePopupButtons(v, dialogId, args))
            return;

        switch(dialogId){
            // Both ids block the user whose id arrives as an Integer in args. isGift is true only
            // for 48761.
            case 48761:
            case 48785:{
                if (v.getId() == R.id.i_btn_positive)
                    modifyBlock((Integer) args, dialogId == 48761);
                break;
            }

            // The same pairing applies to the completion call: isGift is true only for 48784.
            case 48784:
            case 48786:{
                if (v.getId() == R.id.i_btn_positive)
                    modifyCompleteBlock((Integer) args, dialogId == 48784);
                break;
            }

            case 48782:{
                if (v.getId() == R.id.i_btn_positive)
                    unfollow((Integer) args);
                break;
            }
            // Either id closes the app through the broadcast, whichever button was pressed.
            case 37700:
            case 37688:{
                exitApplication();
                break;
            }
            // Opens a list screen chosen by the director's current tab, without checking which
            // button was pressed. A tab other than these three does nothing.
            case 48763:{
                if (PocketColonyDirector.getInstance().getCurrentTab() == 37705) {
                    Intent i = new Intent(AbsoluteActivity.this, CommonListActivity.class);
                    i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.VISITOR_LIST);
                    i.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                    i.putExtra("ba_from_profile", true);
                    startActivity(i);
                } else if (PocketColonyDirector.getInstance().getCurrentTab() == 37706) {
                    Intent i = new Intent(AbsoluteActivity.this, CommonListActivity.class);
                    i.putExtra("ba_from_profile", true);
                    i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
                    i.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                    startActivity(i);

                } else if (PocketColonyDirector.getInstance().getCurrentTab() == 37707) {
                    Intent i = new Intent(AbsoluteActivity.this, CommonListActivity.class);
                    i.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
                    // The friends list takes the current friend sub-tab instead of a list type.
                    i.putExtra("ba_from_block", true);
                    i.putExtra("ba_current_tab", PocketColonyDirector.getInstance().getCurrentFriendTab());
                    startActivity(i);
                }
                break;
            }
            case 48774:{
                if(v.getId() == R.id.i_btn_positive){
                    // Closes dialog 58768, the id fetchAndOpenProfileDialog uses, before the
                    // handoff. args must hold an Integer, because it is unboxed to an int.
                    dismissDialog(58768);
                    showStyleBook((int)args);
                }
                break;
            }
            case 48771:{
                if(v.getId() == R.id.i_btn_positive){
                    dismissDialog(58768);
                    showCalendar((int)args);
                }
                break;
            }

            case 48772:
                if(v.getId() == R.id.i_btn_positive){
                    dismissDialog(58768);
                    // For this id, args is a Bundle that carries "mid" and "invitecode".
                    Bundle userdata = (Bundle)args;
                    showQuestProgressInfo(userdata.getInt("mid"),userdata.getString("invitecode"));
                }
                break;
            case 48773:
                if(v.getId() == R.id.i_btn_positive){
                    dismissDialog(58768);
                    // For this id, args is a Bundle that carries "mid" and "nickname".
                    Bundle userdata = (Bundle)args;
                    showItemList(userdata.getInt("mid"),userdata.getString("nickname"));
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle args) {
        // Common dialogs take priority. The built-in popups below are built only when createDialog
        // returns null for this id.
        AbstractCommonDialog dlg = AbstractCommonDialog.createDialog(this, dialogId,mCommonDialogListener);

        if (dlg != null) {
            // The activity caches a managed dialog and reuses it, so this listener fires on every
            // dismiss. Each time it pops the entry that onPrepareDialog pushed and calls that
            // entry's finalize. Any exception, such as an empty stack, is swallowed so
            // onDismissDialog still runs.
            dlg.setOnDismissListener(dialog -> {
                try {
                    dialogStack.pop().finalize();
                } catch (Exception e) {
                    // do nothing
                }
                AbsoluteActivity.this.onDismissDialog(dialogId);
            });
            return dlg;
        } else {
            DebugManager.printLog("----- onCreateDialog ... id:" + dialogId + " -----");
        }

        Dialog d;
        // The loading popup is transparent, has no title and cannot be cancelled. Its text is set
        // later, in onPrepareDialog.
        if (dialogId == LOADING_DIALOG) {
            d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.pop_loading);
            d.setCancelable(false);
        } else if (dialogId == 28777) {
            d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.pop_billing_success);
            d.setCancelable(false);

            Button btnOk = (Button)d.findViewById(R.id.i_btn_ok);
            // Sizes follow a 640-pixel-wide design. On a 1080-pixel screen the ratio is 1.6875, so
            // the background becomes 826 x 518 and the button 435 x 131 after truncation.
            double ratio = (double)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, d.findViewById(R.id.i_lay_bg), (int)(490 * ratio) ,(int)(307 * ratio));
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btnOk,   (int)(258 * ratio) ,(int)(78 * ratio));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, btnOk,-100000, -100000,-100000, (int)(40 * ratio));

            getBaseContext();

            btnOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // dialogId is always 28777 inside this branch, so only
                    // isShowDonaShopWarnDialog decides whether closeActivity runs.
                    if (dialogId == 28777 && !isShowDonaShopWarnDialog)
                        closeActivity(dialogId);

                }
            });

        } else {
            // All other ids use the shared notification layout. An id that matches none of the
            // branches below is handed to the framework instead.
            d = new Dialog(this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            d.setContentView(R.layout.pop_notification);
            d.setCancelable(false);

            Button negativeBtn = (Button)d.findViewById(R.id.i_btn_negative);
            Button positiveBtn = (Button)d.findViewById(R.id.i_btn_positive);
            ImageView canbleBtn = (ImageView)d.findViewById(R.id.i_btn_dialog_close);

            // Popup 28779 can be closed with back only when no child context is set.
            if (dialogId == 28779 && mContext == null) {
                d.setCancelable(true);
            }
            // Applies the first scaling now. onPrepareDialog scales the listed ids again each time
            // they are shown.
            fitLayoutDialog(d);

            // Id 10000 is the popup cheaderErrReceiver shows. It has a single confirm button, and
            // both that button and the close icon exit the app.
            if (dialogId == 10000) {
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setText(R.string.l_confirm);

                negativeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitApplication();
                        d.dismiss();
                    }
                });

                canbleBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitApplication();
                        d.dismiss();
                    }
                });

            } else if (dialogId == 28770) {
                // Popup 28770 has one confirm button sized 258 x 78 at the 640-pixel design width.
                // Both it and the close icon retry the charge action, then finish the activity
                // only when mContext is set.
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setText(R.string.l_confirm);
                double ratio = (double)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, negativeBtn,   (int)(258 * ratio) ,(int)(78 * ratio));

                negativeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        BillingUtility.retryDonaChargeAction(AbsoluteActivity.this);
                        d.dismiss();
                        if (mContext != null) {
                            finish();
                            mContext = null;
                        }
                    }
                });

                canbleBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        BillingUtility.retryDonaChargeAction(AbsoluteActivity.this);
                        d.dismiss();
                        if (mContext != null) {
                            finish();
                            mContext = null;
                        }
                    }
                });

            } else if (dialogId == 28778) {
                // Popup 28778: both the close button and the close icon finish this activity
                // whether or not mContext is set, and clear mContext afterwards.
                positiveBtn.setVisibility(View.GONE);

                negativeBtn.setText(R.string.l_close);
                negativeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        finish();
                        if (mContext != null) {
                            mContext = null;
                        }
                    }
                });

                canbleBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        if (mContext != null) {
                            mContext = null;
                        }
                    }
                });
            } else if (dialogId == 28771) {
                // Popup 28771 has two buttons, cancel on the left and confirm on the right.
                // Confirm retries the charge with the Purchase stored under "data". Cancel and the
                // close icon report false to the pending retry listener, then show a toast.
                positiveBtn.setText(R.string.l_confirm);
                negativeBtn.setText(R.string.l_cancel_2);
                FrameLayout.LayoutParams negativeParams = (FrameLayout.LayoutParams)negativeBtn.getLayoutParams();
                negativeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                negativeBtn.setLayoutParams(negativeParams);
                FrameLayout.LayoutParams positiveParams = (FrameLayout.LayoutParams)positiveBtn.getLayoutParams();
                positiveParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                positiveBtn.setLayoutParams(positiveParams);
                positiveBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // args is the Bundle given when this dialog was first created, captured by
                        // the listener. Later showDialog calls with other Bundles do not change
                        // which Purchase is retried.
                        BillingUtility.retryDonaCharge(AbsoluteActivity.this, (Purchase) args.getSerializable("data"), BillingUtility.retryDonaChargeListener);
                        d.dismiss();
                    }
                });
                negativeBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Notifying the static listener and then nulling it means it gets the
                        // false result at most once.
                        if (BillingUtility.retryDonaChargeListener != null) {
                            BillingUtility.retryDonaChargeListener.onRetryDonaChargeFinished(false);
                            BillingUtility.retryDonaChargeListener = null;
                        }
                        if (mContext != null) {
                            finish();
                            mContext = null;
                        }
                        d.dismiss();
						/* Toast */
                        Toast.makeText(AbsoluteActivity.this, R.string.m_retry_dona_charge_when_app_launch, Toast.LENGTH_LONG).show();

                    }
                });

                canbleBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (BillingUtility.retryDonaChargeListener != null) {
                            BillingUtility.retryDonaChargeListener.onRetryDonaChargeFinished(false);
                            BillingUtility.retryDonaChargeListener = null;
                        }
                        if (mContext != null) {
                            finish();
                            mContext = null;
                        }
                        d.dismiss();
						/* Toast */
                        Toast.makeText(AbsoluteActivity.this, R.string.m_retry_dona_charge_when_app_launch, Toast.LENGTH_LONG).show();

                    }
                });

            } else if (dialogId == 28772 ||
                    dialogId == 28773 ||
                    dialogId == 28774 ||
                    dialogId == 28775 ||
                    dialogId == 28776 ||
                    dialogId == 28779) {

                // Ids 28772 to 28776 and 28779 share a single confirm button with the positive
                // background. That button and the close icon finish the activity only when
                // mContext is set.
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setText(R.string.l_confirm);
                negativeBtn.setBackgroundResource(R.drawable.btn_pop_positive_228_x);

                negativeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mContext != null) {
                            finish();
                            mContext = null;
                        }
                        d.dismiss();
                    }
                });

                canbleBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mContext != null) {
                            finish();
                            mContext = null;
                        }
                        d.dismiss();
                    }
                });

            } else {
                // An unmatched id goes to the framework implementation.
                return super.onCreateDialog(dialogId, args);
            }
        }
        return d;
    }

    /**
     * Scales the notification layout's margins, text sizes and paddings by screen width over 640.
     * On a 720-pixel screen the ratio is 1.125, giving title text of 33 pixels and message and
     * button text of 31.
     */
    private void fitLayoutDialog(Dialog d){
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
        View bgPopup = d.findViewById(R.id.bg_popup);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, bgPopup, (int) (12 * ratio), (int) (18 * ratio), (int) (12 * ratio), (int) (12 * ratio));

        View title = (TextView)d.findViewById(R.id.i_txt_title);
        ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * ratio));

        TextView message = (TextView)d.findViewById(R.id.i_txt_noti_desc);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));
        message.setPadding(0, (int) (5 * ratio), 0, (int) (5 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, message, 0, (int) (20 * ratio), 0, (int) (20 * ratio));
        View ntd = d.findViewById(R.id.i_btn_negative);
        ntd.setPadding(0, 0, 0, (int) (12 * ratio));
        ((Button) ntd).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));

        View ptv = d.findViewById(R.id.i_btn_positive);
        ptv.setPadding(0, 0, 0, (int) (12 * ratio));
        ((Button) ptv).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));

        View cbv = d.findViewById(R.id.i_btn_dialog_close);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, cbv, (int) (72 * ratio), (int) (78 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, cbv, -100000, -100000, (int) (-1 * ratio), (int) (-20 * ratio));
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog d, Bundle args) {
        // A common dialog is pushed each time it is shown, then filled from args. This push pairs
        // with the pop in the dismiss listener set in onCreateDialog.
        if (d instanceof AbstractCommonDialog) {
            dialogStack.push((AbstractCommonDialog)d);
            ((AbstractCommonDialog)d).prepare(args);

        } else if (dialogId == LOADING_DIALOG) {
            // Locks on this activity, the same lock showLoading holds when it clears the field.
            synchronized (this) {
                dialog = d;
            }
            // args must contain "msg"; showLoading always supplies it.
            String msg = args.getString("msg");
            ((TextView)(dialog.findViewById(R.id.i_txt_message))).setText(msg);
            return;
        }
        // The common-dialog branch does not return, so it also reaches these checks. A common
        // dialog whose id matches none of them ends at the framework's onPrepareDialog.
        if (dialogId == 28777) {

            double ratio = (double)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, d.findViewById(R.id.i_lay_bg), (int)(490 * ratio) ,(int)(307 * ratio));
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, d.findViewById(R.id.i_btn_ok),   (int)(258 * ratio) ,(int)(78 * ratio));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, d.findViewById(R.id.i_btn_ok),-100000, -100000,-100000, (int)(40 * ratio));

            // A balance of 0, or a missing key, leaves the director's total unchanged.
            int donaBalance = args.getInt("ba_dona_balance", 0);
            if (donaBalance != 0)
                PocketColonyDirector.getInstance().setTotalDona(donaBalance);

        } else if (dialogId == 10000
                || dialogId == 28770
                || dialogId == 28771
                || dialogId == 28772
                || dialogId == 28773
                || dialogId == 28774
                || dialogId == 28775
                || dialogId == 28776
                || dialogId == 28778
                || dialogId == 28779
                ) {

            // Scales again on every show, with title and message sizes of 26 and 27 instead of
            // fitLayoutDialog's 30 and 28. Title and message text come from the "title" and
            // "message" entries in args.
            double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
            View bgPopup = d.findViewById(R.id.bg_popup);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, bgPopup, (int) (12 * ratio), (int) (18 * ratio), (int) (12 * ratio),(int) (12 * ratio));

            View title = (TextView) d.findViewById(R.id.i_txt_title);
            ((TextView) title).setText(args.getString("title"));
            ((TextView) title).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * ratio));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, title, -100000, (int) (64 * ratio));

            TextView message = (TextView) d.findViewById(R.id.i_txt_noti_desc);
            message.setText(args.getString("message"));
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (27 * ratio));
            message.setPadding(0, (int) (5 * ratio), 0, (int) (5 * ratio));

            Button negativeBtn = (Button) d.findViewById(R.id.i_btn_negative);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, negativeBtn, (int) (228 * ratio), (int) (80 * ratio));
            negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));
            negativeBtn.setPadding(0, 0, 0, (int) (12 * ratio));

            Button positiveBtn = (Button) d.findViewById(R.id.i_btn_positive);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,positiveBtn,  (int) (228 * ratio) ,(int) (80 * ratio));
            positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * ratio));
            positiveBtn.setPadding(0, 0, 0, (int) (12 * ratio));

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_ml),  (int) (22 * ratio) ,-100000);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_mr),  (int) (22 * ratio) ,-100000);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_ml_sub),  (int) (22 * ratio) ,-100000);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_mr_sub),  (int) (22 * ratio) ,-100000);

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_lb),  (int) (22 * ratio) ,(int) (34 * ratio));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_mb),  -100000 ,(int) (34 * ratio));
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,d.findViewById(R.id.bg_popup_rb),  (int) (22 * ratio) ,(int) (34 * ratio));

            View cbv = d.findViewById(R.id.i_btn_dialog_close);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, cbv, (int) (72 * ratio), (int) (78 * ratio));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, cbv, -100000, -100000, (int) (-1 * ratio), (int) (-20 * ratio));
        } else {
            super.onPrepareDialog(dialogId, d, args);
        }
    }

    /**
     * Holds the loading popup while it exists. showLoading changes its text instead of showing it
     * again.
     */
    private Dialog dialog;
    /**
     * Id and arguments stored by fetchAndOpenProfileDialog. onRequestUiAction shows them when
     * native code reports ON_PROFILE_DOWNLOAD_COMPLETE.
     */
    protected int dialogId = 0;
    protected Bundle dialogDatas = null;

    /**
     * When visible is true, this shows the loading popup or, if it already exists, only replaces
     * its message; nothing is shown while finishing. When visible is false, it dismisses the popup
     * only if it is showing, then drops the reference so the next show prepares it afresh.
     */
    @Override
    public void showLoading(boolean visible, final String msg) {
        if (visible) {
            if (dialog != null) {
                ((TextView)(dialog.findViewById(R.id.i_txt_message))).setText(msg);
                return;
            }

            Bundle msgbun = new Bundle();
            msgbun.putString("msg", msg);
            if(!isFinishing())
                showDialog(LOADING_DIALOG, msgbun);
        } else {
            synchronized (this) {
                if (this.dialog != null && this.dialog.isShowing()) {
                    dismissDialog(LOADING_DIALOG);
                    this.dialog = null;
                }
            }
        }
    }


    /**
     * Logs only here. handlePopupButtons calls it after closing profile dialog 58768.
     */
    @Override
    public void showStyleBook(int id) {
        DebugManager.printLog("showStyleBook in AbsoluteActivity");
    }


    /**
     * Logs only. It is reached the same way as showStyleBook, for popup button 48771.
     */
    @Override
    public void showCalendar(int id) {
        DebugManager.printLog("showCalendar in AbsoluteActivity");
    }

    @Override
    public void showOfficialModelProfile(int id) {
        DebugManager.printLog("showOfficialModel in AbsoluteActivity");
    }

    /**
     * Logs only. It is reached from popup 48772 with the Bundle's "mid" and "invitecode".
     */
    @Override
    public void showQuestProgressInfo(int mid, String invitecode) {
        DebugManager.printLog("showQuestProgressInfo in AbsoluteActivity");
    }

    /**
     * Logs only. It is reached from popup 48773 with the Bundle's "mid" and "nickname".
     */
    @Override
    public void showItemList(int mid, String nickname) {
        DebugManager.printLog("showItemList in AbsoluteActivity");
    }


    @Override
    public void loadToMoveToPlanet(int nPlanetID, String invitecode) {
    }

    @Override
    public void loadToMoveToPlanetRandom() {
    }

    /**
     * Starts the profile fetch, then shows the loading popup. The callback does the rest on the UI
     * thread: it hides the loading popup, stores the profile in the director and in dialogDatas
     * under id 58768, then asks native code to download the tree thumbnail. The dialog appears
     * later, from onRequestUiAction. On failure, error popup 58764 appears unless the activity is
     * finishing.
     */
    @Override
    public void fetchAndOpenProfileDialog(final int userid, final boolean visitRoom) {
        PocketColonyDirector.getInstance().fetchRoomUserProfileData(userid, new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel model, Object object) {

                AbsoluteActivity.this.runOnUiThread(() -> {
                    showLoading(false, "");

                    if (model.isSuccess()) {
                        ProfileM m = (ProfileM) object;

                        PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(userid));
                        // modelphase is copied only when the result carries user info; otherwise
                        // the profile keeps its own value.
                        if(model.getUserInfo() != null)
                            m.modelphase = model.getUserInfo().getModelphase();
                        PocketColonyDirector.getInstance().setProfileModel(m);

                        dialogDatas = new Bundle();
                        dialogDatas.putSerializable("profile", m);
                        dialogDatas.putBoolean("toRoom", visitRoom);
                        dialogDatas.putInt("userdata", 58768);
                        dialogDatas.putSerializable("userdata2",new ProfileDialog.UserColonianIdSet(userid));
                        // Kept for onRequestUiAction, which shows the dialog only after the native
                        // thumbnail download completes.
                        dialogId = 58768;

                        JNIInterface.nDownloadTreeThumb(0, PocketColonyDirector.getInstance().makeStringWithObjValue(m));

                    } else if(!isFinishing()) {
                            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
                                    getString(R.string.m_load_profile_fail)));
                    }
                });
            }
        });

        showLoading(true, getString(R.string.m_loading_profile));
    }


    /**
     * Empty hook. Every common dialog's dismiss listener calls it with that dialog's id.
     */
    @Override
    public void onDismissDialog(int dialogId) {

    }

    @Override
    public void onDismissCommonDialog() {
    }

    @Override
    public void onApplicationEnterBackground() {

    }

    @Override
    public void updateUserPointUI() {
    }

    @Override
    public void showFollowList(int userid) {
    }

    @Override
    public void showFollowerList(int userid) {
    }


    @Override
    public void checkCommonMessage() {
    }

    /**
     * Builds a BlockM with an empty string and true for its last two fields, and passes it to
     * BlockThreadUtil.completeBlock. Unlike modifyBlock, it does not update the director's
     * colonian set.
     */
    private void modifyCompleteBlock(final int userId, final boolean isGift) {
        BlockM m = new BlockM(userId, isGift, "", true);
        BlockThreadUtil.completeBlock(this, m);
    }

    /**
     * Records the target user in the director before handing the BlockM to BlockThreadUtil.block.
     */
    private void modifyBlock(final int userId, final boolean isGift) {
        PocketColonyDirector.getInstance().setColonianSet(new ProfileDialog.UserColonianIdSet(userId));
        BlockM m = new BlockM(userId, isGift, "", true);
        BlockThreadUtil.block(this, m);
    }

    private void unfollow(final int userId) {
        BlockThreadUtil.unfollow(this,userId);
    }

    /**
     * Native interface instance owned by this activity. registerLayerActionListener attaches
     * layerStateListener to it.
     */
    protected JNIInterface mAvatarLayerInterface = new JNIInterface();

    /**
     * Receives callbacks from native code. Only onLayerAction and the two request callbacks do any
     * work. onLayerAction reaches the UI through runOnUiThread, which runs at once when already on
     * the UI thread and posts otherwise.
     */
    private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {
        @Override
        public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID action,final Object... args) {
            AbsoluteActivity.this.runOnUiThread(() -> onRequestUiAction(action, args));
        }

        @Override
        public void onCppRequest(final String task, final String url, final int requestID,final String requestParams, final boolean isPost, final boolean doDelegator) {
            // Each native request gets a new RequestThread carrying every parameter, and
            // runDelegator is called on it directly.
            new RequestThread(AbsoluteActivity.this, task, url, requestID, requestParams, isPost, doDelegator).runDelegator();
        }

        @Override
        public void onCppRequestDownload(String task, String url, final int requestID) {
            // The url doubles as the path reported back. On success the loading popup is hidden
            // and native code receives the url as UTF-8 bytes under the same request id. On
            // failure only a server-error popup appears, and native code gets no reply from here.
            String targetPath = url;
            ImageCacheManager.getInstance(AbsoluteActivity.this).downloadAndSaveFromUrl(task, targetPath ,new ImageCacheManager.OnImageDownloadingListener() {

                @Override
                public void onDownLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                    showLoading(false, "");
                    JNIInterface.receiveDownload(requestID,targetPath.getBytes(Charset.forName("UTF-8")));
                }

                @Override
                public void onLoadingFailed(String path, View view, FailReason e) {
                    Bundle bundle = NotificationDialog.makeBundle("", AbsoluteActivity.this.getString(R.string.m_common_server_error));
                    showDialog(58764, bundle);
                }
            });
        }

        @Override
        public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI type, byte[] bytes, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onCppRequestDownloadColonyThumb(int requestID, String filepath, String url, int reqtype) {

        }
    };


    /**
     * Returns false without registering only when mAvatarLayerInterface is null. It must run
     * before any flow that waits on layer actions, such as opening a profile.
     */
    protected boolean registerLayerActionListener() {
        if (mAvatarLayerInterface == null)
            return false;
        mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
        return true;
    }

    /**
     * Runs on the UI thread by way of layerStateListener. Only the four actions below are handled;
     * any other action is just logged.
     */
    protected void onRequestUiAction(final ColonyInterfaceDef.ALSL_ACTION_ID action,final Object... args) {
        DebugManager.printLog("---------- onRequestUiAction　action = "+action+" ------------");

        switch (action) {
            case ON_CHECK_NETWORK_START:
                checkMaintenance();
                break;
            case ON_CHECK_DISK_START:
                openDiskNotEnoughPopup();
                break;

            case ON_PROFILE_DOWNLOAD_COMPLETE:
                // Shows the last dialogId and dialogDatas stored by fetchAndOpenProfileDialog,
                // unless the activity is finishing.
                if (!isFinishing())
                    showDialog(dialogId, dialogDatas);
                break;

            case END_AUTO_WARP_PLANET: {
                DebugManager.printLog("----------- END_AUTO_WARP_PLANET -----------");
            }
            break;

        }
    }


    /**
     * Shows popup 58764 with the resource-download title and the low-disk message, plus the extra
     * values 1 and 37718. Nothing is shown while finishing.
     */
    public void openDiskNotEnoughPopup() {

        if(!isFinishing()) {
            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.m_rsc_download),
                    getString(R.string.l_disk_space_not_enough2), 1, 37718));
        }
    }

    public void checkMaintenance() {
        // Native code is told the network is back only when the status check passes. A failed
        // check sends nothing from here.
        if (Util.checkNetworkStatus(getBaseContext(), true)) {
            JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
        }
    }

    // Loads the image from downloaded resources, then external storage, then bundled assets
    @Override
    public void setBackgroundAssetFilename(View view, String assetFileName) {
        // Memory caching is off, so each call decodes the file again. loadImageSync blocks the
        // calling thread until the bitmap is ready.
        DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder().cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();
        ImageLoader imsDown = ImageLoader.getInstance();

        String downloadResourceDir = FileUtil.getDownloadRscDir();
        String externalResourceDir = FileUtil.getExternalRscDir();
        String downloadPath = downloadResourceDir + assetFileName;
        File file = new File(downloadPath);
        String externalPath = externalResourceDir + assetFileName;
        File external = new File(externalPath);

        DebugManager.printLog("--------- fpath = " + downloadPath + " -----------");
        DebugManager.printLog("--------- externalPath = " + externalPath + " -----------");

        // Starts with the bundled asset path. A downloaded file overrides it, and an external file
        // is used only when no downloaded file exists.
        String fpath = "assets://" + assetFileName;
        if (file.exists()) {
            DebugManager.printLog("---------- download resource file found ---------");
            fpath = "file://" + downloadPath;
        } else if (external.exists()) {
            DebugManager.printLog("---------- sd file found ---------");
            fpath = "file://" + externalPath;
        } else
            DebugManager.printLog("---------- sd file not found ---------");

        // A null bitmap leaves the view's current background in place, because
        // setBackgroundImageOnView returns early.
        Bitmap largeBitmap = imsDown.loadImageSync(fpath, options);
        setBackgroundImageOnView(view, largeBitmap);
    }
    private void setBackgroundImageOnView(View view, Bitmap image) {
        if (image == null)
            return;
        final Resources res = getResources();

        // Util.hasJellyBean chooses View.setBackground. Older platforms fall back to the
        // deprecated setBackgroundDrawable.
        if (Util.hasJellyBean()) {
            setBackgroundImageOnViewOverJellybean(res, view, image);

        } else {
            setBackgroundImageOnViewUnderHoneyComb(res, view, image);
        }
    }
    @SuppressWarnings("deprecation")
    private void setBackgroundImageOnViewUnderHoneyComb(Resources res, View view, Bitmap image) {
        view.setBackgroundDrawable(new BitmapDrawable(res, image));
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundImageOnViewOverJellybean(Resources res, View view, Bitmap image) {
        view.setBackground(new BitmapDrawable(res, image));
    }

    /**
     * 브라우저 열기
     */
    public void openWebDialog(final String inUrl) {
        DebugManager.printLog("-------- openWebDialog -------");
        // The url reaches dialog 58807 under the "url" key. Creating and preparing the dialog go
        // through onCreateDialog and onPrepareDialog.
        Bundle bundle = new Bundle();
        bundle.putString("url", inUrl);

        showDialog(58807, bundle);
    }

    /**
     * Always returns true. FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an AvatarActivity
     * already in the task and removes the activities above it. This activity then finishes as
     * well.
     */
    public boolean openInnerLink(String link) {
        DebugManager.printLog("-------- openInnerLink -------");
        InnerLinkM inneriLinkM = new InnerLinkM(link);
        Intent i = new Intent(this, AvatarActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("ba_screen_id", PC_Variables.ScreenId.INNER_LINK);
        i.putExtra("ba_inner_link", inneriLinkM);
        startActivity(i);
        finish();
        return true;
    }

    /**
     * On "CHEADER_E" it logs the intent. It stops there when ServiceLocator's isReviewVersion
     * returns true. Otherwise it shows popup 10000 with the error title and the intent's "msg"
     * extra; that popup's buttons exit the app.
     */
    private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DebugManager.printObject(intent, new String[]{"recevie cheader error : "});
            if(ServiceLocator.getInstance().isReviewVersion())
                return;
            // No popup is shown once the activity is finishing.
            if (!isFinishing()) {
                showDialog(10000, NotificationDialog.makeBundle(getString(R.string.l_error), intent.getStringExtra("msg")));
            }
        }
    };
}
