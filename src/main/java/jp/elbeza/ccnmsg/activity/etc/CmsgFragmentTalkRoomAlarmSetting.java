/*
 * Lets the user change one talk room's notification settings: an alarm type chosen from four radio
 * buttons and a sound effect picked from a list dialog. The room record is loaded from the talk
 * list database when the fragment's activity is created. Its stored type and tone become the
 * baseline that checkSaveButtonStatus compares the current choices against. Button clicks update
 * currentSelectedType and currentSelectedTone. Saving sends both to the server on a TalkThread
 * and, on success, hands them back to the calling activity as its result and closes.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.activity.dialog.SimpleCheckListDialog;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.PushSettingData;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.ccnmsg.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.R;

public class CmsgFragmentTalkRoomAlarmSetting extends CmsgCommonBaseFragment {

    /**
     * Room record loaded from the database; its alarm index and btype are the baseline the Save
     * button is judged against.
     */
    private TalkModels.TalkRoomModel        setting;

    private SoundEffectManager       mSoundEffectManager;

    private String[] soundEffectNames;
    /**
     * Position of the confirmed tone within soundEffectNames; temp_sound_selection holds the row
     * being previewed until the dialog confirms it.
     */
    private int soundEffectIndex;
    private int temp_sound_selection;

    /**
     * Unsaved choices: a tone code and an alarm index 0–3, where 3 is the no-notify button.
     */
    private String      currentSelectedTone;
    private int         currentSelectedType;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        /*
         * Bundle
         * ba_tid : talk room id
         * */
		super.onActivityCreated(savedInstanceState);

        Bundle params = getArguments();
        if(params  == null)
            return;

        mSoundEffectManager = new SoundEffectManager(getActivity(), false);

        String talk_id     = params.getString("ba_tid");

        setting = CocoDirector.getInstance().getTalkListDbManager().getTalkData(talk_id);

        PushSettingData push_settings =  CocoDirector.getPushSettingData(getActivity());

        // A room without its own tone takes the app-wide push sound, so the list lookup and the
        // Save comparison start from that code.
        if(setting.btype == null) {
            setting.btype = push_settings.pushsound;
        }

        soundEffectNames = mSoundEffectManager.getSoundEffectsList();
        soundEffectIndex = mSoundEffectManager.getSoundEffectId(setting.btype);


        ((TextView)findViewById(R.id.i_txt_selected_tone)).setText(soundEffectNames[soundEffectIndex]);
        currentSelectedTone   = setting.btype;

        // Checking i_cbx_alarm_type_0 plus the index relies on the four radio button IDs being
        // consecutive, as does the subtraction in handleButtons; index 2 selects
        // i_cbx_alarm_type_2.
        currentSelectedType =  setting.getAlarmIndex();
        ((RadioGroup)findViewById(R.id.i_grp_alarm_type)).check(R.id.i_cbx_alarm_type_0 + currentSelectedType);

        // Starts disabled because nothing differs from the stored values yet.
        findViewById(R.id.i_btn_save).setEnabled(false);
    }

    @Override
    protected void handleButtons(View v, int id) {
        WaitingDialog wait_dialog;

        switch(id) {
            case R.id.i_btn_alarm_tone:
                // Previews start from the confirmed tone; taps only move temp_sound_selection, and
                // soundEffectIndex changes only when the first listener runs.
                temp_sound_selection = soundEffectIndex;
                SimpleCheckListDialog dialog =
                        new SimpleCheckListDialog(
                            getString(R.string.l_push_alarm_sound),
                            soundEffectNames,
                            soundEffectIndex,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Commits the previewed row and converts it back to a tone
                                    // code, the form sent to the server and compared with
                                    // setting.btype.
                                    soundEffectIndex = temp_sound_selection;
                                    currentSelectedTone = mSoundEffectManager.getSoundEffectCode(soundEffectIndex);
                                    ((TextView)findViewById(R.id.i_txt_selected_tone)).setText(soundEffectNames[soundEffectIndex]);

                                    checkSaveButtonStatus();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Records the tapped row as pending and plays it as a preview.
                                    temp_sound_selection = which;
                                    mSoundEffectManager.playSoundEffects(temp_sound_selection);
                                }
                            });

                dialog.show(getFragmentManager(), null);

                break;

            case R.id.i_cbx_alarm_type_0:
            case R.id.i_cbx_alarm_type_1:
            case R.id.i_cbx_alarm_type_2:
                // Because the radio IDs are consecutive, subtracting the first gives 0, 1 or 2.
                currentSelectedType = id - R.id.i_cbx_alarm_type_0;
                findViewById(R.id.i_btn_alarm_tone).setEnabled(true);
                break;

            case R.id.i_cbx_alarm_type_3: // no notify
                currentSelectedType = 3;
                // With this type the tone button is disabled, though currentSelectedTone keeps its
                // value and is still sent on save.
                findViewById(R.id.i_btn_alarm_tone).setEnabled(false);
                break;

            case R.id.i_btn_save:
				wait_dialog = WaitingDialog.newInstance(getString(R.string.m_common_wait_for_new_talk_room)) ;
                wait_dialog.show(getFragmentManager(), null);

                TalkThread sync_thread = new TalkThread("/rpc/talk/thread/config");

				sync_thread.addParam("tid", setting.tid);
				// ptype is the server's alarm-type value mapped from index 0–3; rtime is resent
				// unchanged from the stored room.
				sync_thread.addParam("ptype", TalkModels.TalkRoomModel.getAlarmType(currentSelectedType));
				sync_thread.addParam("btype", currentSelectedTone);
                sync_thread.addParam("rtime", setting.rtime);
				sync_thread.setCompleteListener(new CmsgCompleteListener(){
					@Override
					public void onComplete(CocoResultModel result, Object cb_param) {
                        // The waiting dialog is dismissed on any result; on failure the screen
                        // stays open with the choices intact.
                        wait_dialog.dismiss();

						if(result.isSuccess()){

                            Intent intent = new Intent();
                            // Returns the same values that were sent, so the caller can update
                            // without reloading the room.
                            intent.putExtra("ba_ptype", TalkModels.TalkRoomModel.getAlarmType(currentSelectedType));
                            intent.putExtra("ba_btype", currentSelectedTone);

                            getActivity().setResult(Activity.RESULT_OK, intent);
							finish();

						}
					}
				});

				sync_thread.start();

                break;

        }

        // Runs after every button, so the Save state follows radio changes at once; tone changes
        // are rechecked inside the dialog listener because they arrive later.
        checkSaveButtonStatus();
    }


    private void checkSaveButtonStatus(){

        boolean save_btn_status = true;

        // Enabled when the alarm type differs from the stored index or the tone differs from
        // setting.btype; for example, a stored index of 1 with current type 1 and an unchanged
        // tone leaves it disabled.
        if((setting.getAlarmIndex()       != currentSelectedType) ||
                (currentSelectedTone != null && !(currentSelectedTone.equals(setting.btype)))) {
            save_btn_status = true;
        } else {
            save_btn_status = false;
        }

        findViewById(R.id.i_btn_save).setEnabled(save_btn_status);
    }


    @Override
	protected int getLayoutResourceId() {
		return R.layout.scr_n_etc_talk_room_alarm_setting;
	}


}
