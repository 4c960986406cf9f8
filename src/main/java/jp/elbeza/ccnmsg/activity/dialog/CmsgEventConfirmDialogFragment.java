/*
 * Shows an event confirmation dialog in which OK records a friend-invite completion and sends an
 * event registration to the server, while any other click just closes it. onOkButtonClick
 * increments a counter in default SharedPreferences, builds one RegistrationItem with the current
 * time and the stored event key, converts it with Gson into a JSONArray and starts an EventThread.
 * The thread's Handler gets the result; on failure the item is appended to a JSON list of missed
 * items kept in the same preferences. findMe, hideMe and showMe manage the dialog by fragment tag,
 * replacing any copy already shown.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import jp.elbeza.ccnmsg.service.ResultMessage;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.event.EventThread;
import jp.elbeza.pocketcolony.R;

import org.json.JSONArray;
import org.json.JSONException;

public class CmsgEventConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = CmsgEventConfirmDialogFragment.class.getSimpleName();

    private static final String DIALOG_TAG = CmsgEventConfirmDialogFragment.class.getSimpleName();

    public static CmsgEventConfirmDialogFragment findMe(@NonNull final FragmentManager fragmentManager){
        // Returns the fragment under DIALOG_TAG only if it is this dialog type; otherwise null.
        final Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
        if(fragment != null && fragment instanceof CmsgEventConfirmDialogFragment){
            return (CmsgEventConfirmDialogFragment)fragment;
        }else{
            return null;
        }
    }

    public static void hideMe(@NonNull final FragmentManager fragmentManager){
        final CmsgEventConfirmDialogFragment dialogFragment = findMe(fragmentManager);
        if(dialogFragment != null){
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public static void showMe(@NonNull final FragmentManager fragmentManager){
        // Any copy already shown is dismissed before the new one is added under the same tag.
        hideMe(fragmentManager);
        newInstance().show(fragmentManager, DIALOG_TAG);
    }

    public static CmsgEventConfirmDialogFragment newInstance() {
        return new CmsgEventConfirmDialogFragment();
    }

    // -------------------------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        // A plain Dialog with no title, a transparent background and full-screen flags, around the
        // dialog_fragment_event_confirm layout.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_fragment_event_confirm);
        dialog.findViewById(R.id.ok_button).setOnClickListener(this);
        dialog.findViewById(R.id.cancel_button).setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only OK has extra work; every click, cancel included, then dismisses the dialog.
        switch (v.getId()) {
            case R.id.ok_button:
                onOkButtonClick();
                break;
        }

        dismissAllowingStateLoss();
    }

    // -------------------------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------------------------

    /**
     * OKボタンをクリックしたときの処理
     *
     */
    private void onOkButtonClick(){
        // SharedPreferenceを取得
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // 友達を招待した回数を取得この値が0の場合は友達を招待していない
        int counter = sharedPreferences.getInt("jp.elbeza.ccnmsg.pref.event_invite_friend_counter", 0);
        // 完了した回数とみなすためにひとつインクリメント
        counter++;

        // 友達を招待したことを記録する
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The counter is committed before anything is sent, so it counts OK presses whether or not
        // the server later accepts them.
        editor.putInt("jp.elbeza.ccnmsg.pref.event_invite_friend_counter", counter);
        editor.commit();

        // イベントキーの取得
        String eventKey = sharedPreferences.getString("jp.elbeza.ccnmsg.pref.event_key", "");

        // 送信するデータを作成
        final EventThread.RegistrationItem item = new EventThread.RegistrationItem();
        // Epoch milliseconds at the moment OK is pressed; the event key above is an empty string
        // when none is stored.
        item.time = Calendar.getInstance().getTimeInMillis();
        item.eventKey = eventKey;
        String obfuscation_mac = getObfuscationMacAddress();
        item.info = obfuscation_mac;

        EventThread.RegistrationItem[] items = new EventThread.RegistrationItem[1];
        items[0] = item;

        Gson gson = new Gson();
        // Gson turns the one-element array into JSON array text, which is parsed again into an
        // org.json JSONArray for addParam; if that parse fails, jsonArray stays null.
        String json = gson.toJson(items);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 送信処理
        EventThread thread = new EventThread(EventThread.Module.REGISTRATION, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // msg.obj is expected to be a ResultMessage that carries the CocoResultModel for
                // this request.
                final ResultMessage resultMessage = (ResultMessage)msg.obj;
                final CocoResultModel result = resultMessage.result;

                // 送信失敗時は送信に失敗した内容を保存する
                if(!result.isSuccess()){
                    // 保存済みのリストを取得
                    String oldMissedItemsJson = sharedPreferences.getString("jp.elbeza.ccnmsg.pref.event_missed_items", "");

                    // 情報ログの更新
                    try {
                        // The stored list is read, the new item appended and the whole list
                        // written back, so failures build up in order; two failed sends leave a
                        // two-element array.
                        Gson gson = new Gson();

                        List<EventThread.RegistrationItem> currentItems = new ArrayList<>();
                        // An empty or missing stored value starts a new list; malformed JSON
                        // throws JsonSyntaxException, and then this item is not saved.
                        if(!TextUtils.isEmpty(oldMissedItemsJson)){
                            currentItems = new ArrayList<>(Arrays.asList(gson.fromJson(oldMissedItemsJson, EventThread.RegistrationItem[].class)));
                        }
                        currentItems.add(item);
                        String newMissedItemsJson = gson.toJson(currentItems);

                        // 保存
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("jp.elbeza.ccnmsg.pref.event_missed_items", newMissedItemsJson);
                        editor.commit();

                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        // The JSON array goes under the key that EventThread's EVENT_LIST param defines.
        thread.addParam(EventThread.Param.EVENT_LIST.getKey(), jsonArray);
        thread.start();
    }

    /**
     * MACアドレスを取得する
     */
    private String getMacAddress(){
        // Checks interfaces in enumeration order and returns the first named interface's hardware
        // address as lowercase hex with no separators; returns "" when none qualifies or listing
        // fails.
        String address = "";

        try{
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            if(nifs != null) {
                //ネットワークインターフェースを順に確認
                for (NetworkInterface ni : Collections.list(nifs)) {
                    // Interfaces with an empty or null name are skipped.
                    if(TextUtils.isEmpty(ni.getName()))continue;

                    //MACアドレスを取得してみる
                    final byte[] macAddressBytes = ni.getHardwareAddress();
                    // Interfaces that report no hardware address are skipped.
                    if(macAddressBytes == null)continue;

                    address = "";
                    final StringBuilder addr = new StringBuilder();
                    for(byte b : macAddressBytes) {
                        // The Formatter adds 256 to a negative byte, so each byte becomes exactly
                        // two hex digits; bytes 0x0A and 0xFF give "0aff".
                        addr.append(String.format("%02x", b));
                    }
                    address = addr.toString();

                    //テキストの結合だけして終了
                    break;
                }
            }
        } catch (SocketException e1) {
            e1.printStackTrace();
        }

        return address;
    }

    /**
     * MACアドレスの取得は行うが、常に空文字を返す
     */
    private String getObfuscationMacAddress(){
        getMacAddress();
        return "";
    }
}
