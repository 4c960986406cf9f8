/*
 * Asks the user to confirm creating an open talk room in a yes/no AlertDialog whose message is a
 * string resource id passed in the arguments. showMe dismisses any dialog already under the same
 * tag before showing a new one, so repeated calls replace the dialog rather than stacking it. On
 * yes, the open talk id stored in default SharedPreferences is used to send an invite request for
 * the current user's own key. When that request succeeds, the thread is refreshed from the server,
 * a created flag is stored and a broadcast announces the room. Every dismissal stores false under
 * the confirm_first_time preference.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.pocketcolony.R;

import org.json.JSONArray;

public class CmsgConfirmCreateOpenTalkRoomDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    
    private static final String TAG = CmsgConfirmCreateOpenTalkRoomDialogFragment.class.getSimpleName();
    
    // -------------------------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------------------------
    
    private static final String DIALOG_TAG = CmsgConfirmCreateOpenTalkRoomDialogFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the message resource id for onCreate to read
     * back.
     */
    private static final String ARG_PARAM_MESSAGE_RESOURCE_ID = "arg_param_message_resource_id";
    
    // -------------------------------------------------------------------------------------------
    // Static Methods
    // -------------------------------------------------------------------------------------------
    
    public static CmsgConfirmCreateOpenTalkRoomDialogFragment findMe(@NonNull final FragmentManager fragmentManager){
        // A fragment under DIALOG_TAG that is not this dialog type is treated as absent and yields
        // null.
        final Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
        if(fragment != null && fragment instanceof CmsgConfirmCreateOpenTalkRoomDialogFragment){
            return (CmsgConfirmCreateOpenTalkRoomDialogFragment)fragment;
        }else{
            return null;
        }
    }
    public static void hideMe(@NonNull final FragmentManager fragmentManager){
        final CmsgConfirmCreateOpenTalkRoomDialogFragment dialogFragment = findMe(fragmentManager);
        if(dialogFragment != null){
            // Dismissing with state loss allowed lets this run even after the host has saved its
            // state.
            dialogFragment.dismissAllowingStateLoss();
        }
    }
    public static void showMe(@NonNull final FragmentManager fragmentManager, int messageResourceId){
        hideMe(fragmentManager);
        // Any copy already shown is dismissed first, and the new one is added under the same tag
        // so that findMe can locate it.
        newInstance(messageResourceId).show(fragmentManager, DIALOG_TAG);
    }
    
    public static CmsgConfirmCreateOpenTalkRoomDialogFragment newInstance(int messageResourceId) {
        final Bundle args = new Bundle();
        // Keeping the id in the arguments lets it survive recreation, when onCreate reads it
        // again.
        args.putInt(ARG_PARAM_MESSAGE_RESOURCE_ID, messageResourceId);
        
        CmsgConfirmCreateOpenTalkRoomDialogFragment instance = new CmsgConfirmCreateOpenTalkRoomDialogFragment();
        instance.setArguments(args);
        return instance;
    }
    
    // -------------------------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------------------------
    
    private int mMessageResourceId;
    
    // -------------------------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // A missing key gives 0, which onCreateDialog treats as having no message.
            mMessageResourceId = args.getInt(ARG_PARAM_MESSAGE_RESOURCE_ID, 0);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both buttons route to onClick below, and the AlertDialog dismisses itself after either
        // click.
        builder.setPositiveButton(R.string.talk_opentalk_confirm_yes, this);
        builder.setNegativeButton(R.string.talk_opentalk_confirm_no, this);
    
        // メッセージの表示
        final int messageResourceId = mMessageResourceId;
        // An id of 0 or less leaves the dialog with only its two buttons and no message.
        if(messageResourceId > 0){
            builder.setMessage(messageResourceId);
        }
        
        return builder.create();
    }
    
    // -------------------------------------------------------------------------------------------
    // Interface - DialogInterface.OnClickListener
    // -------------------------------------------------------------------------------------------
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other button values fall through and do nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onPositiveButtonClick();
                break;
            
            case DialogInterface.BUTTON_NEGATIVE:
                onNegativeButtonClick();
                break;
        }
    }
    
    // -------------------------------------------------------------------------------------------
    // Event Handlers
    // -------------------------------------------------------------------------------------------
    
    private void onPositiveButtonClick(){
    
        // This context is captured by the asynchronous completion callback, which uses it to
        // refresh the thread and send the broadcast.
        final Context context = getActivity();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        String tid = sharedPreferences.getString("jp.elbeza.ccnmsg.pref.open_talk_id", "");
        // With an empty or missing open talk id no request is sent, and the dialog just closes.
        if(!TextUtils.isEmpty(tid)){
            // 明示的にオープントークスレッドに自分を招待する
            String myUserKey = CocoDirector.getInstance().getMyUserkey();
            final List<String> senderList = new ArrayList<>();
            senderList.add(myUserKey);
            // The senders parameter is a JSON array, here with one entry: the current user's key.
            JSONArray senderJsonArray = new JSONArray(senderList);
            
            // Invites the user to the stored thread id; the listener runs when the request
            // completes.
            TalkThread thread = new TalkThread("/rpc/talk/thread/invite");
            thread.addParam("tid", tid);
            thread.addParam("senders", senderJsonArray);
            thread.setCompleteListener(new CmsgCompleteListener() {
                @Override
                public void onComplete(CocoResultModel result, Object param) {
                    // On failure nothing is stored or broadcast, so the created flag stays as it
                    // was.
                    if (result.isSuccess()) {
                        // より新しいスレッド情報をサーバから取得する
                        CocoDirector.checkThreadFromServer(context, null, null, tid);
                        
                        // オープントークの作成フラグを立てる
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("jp.elbeza.ccnmsg.pref.open_talk_created", true);
                        // commit writes synchronously, so the flag is already stored when the
                        // broadcast below goes out.
                        editor.commit();
                        
                        // オープントークのトークルーム作成完了を通知
                        Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast_create_open_talk_room");
                        // Receivers of this action hear about the room only after the invite has
                        // succeeded and the flag has been saved.
                        context.sendBroadcast(intent);
                    }
                }
            });
            thread.start();
        }
        
    }
    private void onNegativeButtonClick(){
        // Dismissal triggers onDismiss, which sets the preference whichever button was pressed.
        dismiss();
    }
    
    // -------------------------------------------------------------------------------------------
    // Override
    // -------------------------------------------------------------------------------------------
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        //一回でもこのダイアログが出たよフラグ のセット
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sp.edit();
        // Stored as false on every dismissal, whether by either button or by cancelling.
        editor.putBoolean("jp.elbeza.ccnmsg.pref.confirm_first_time", false);
        editor.commit();
        
        super.onDismiss(dialog);
    }
}
