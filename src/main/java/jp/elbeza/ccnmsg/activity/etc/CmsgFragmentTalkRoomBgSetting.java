/*
 * Lets the user set a talk room's background, either with a design from a chooser sub-fragment or
 * with a photo taken or picked. The chooser opens as soon as the activity is created, and its OK
 * result goes straight into the host activity's result. The photo path is a chain of activity
 * results. Camera or gallery leads to a crop screen that writes to the shared temporary image.
 * That leads to a list dialog of bubble color themes. The choice there saves the image as the
 * custom background and stores the theme index in default shared preferences.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.activity.CmsgImageCropActivity;
import jp.elbeza.ccnmsg.activity.dialog.CmsgNotificationDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.SimpleListDialog;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.R;

/**
 * Image Setting & Chooser and Color Chooser
 */
public class CmsgFragmentTalkRoomBgSetting extends CmsgCommonBaseFragment {

    /**
     * Request code the color list dialog replies with; onActivityResult routes it to the step that
     * saves the cropped image.
     */
    private static final int REQUEST_CODE_SELECT_LIST_ITEM = 532;

    /**
     * Talk room id from the "ba_tid" argument. When null, the saving step uses the preference key
     * without a room suffix and shows a confirmation dialog.
     */
    private String talk_tid = null;

    public static CmsgFragmentTalkRoomBgSetting newInstance() {
        CmsgFragmentTalkRoomBgSetting fragment = new CmsgFragmentTalkRoomBgSetting();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments talk_tid stays null, and the chooser is also given a null id.
        Bundle bundle = getArguments();
        if (bundle != null) {
            talk_tid = bundle.getString("ba_tid");
        }

        // Add default fragment.
        Bundle b = new Bundle();
        b.putString("ba_tid", talk_tid);
        // On RESULT_OK the chooser's bundle becomes the extras of this activity's result and the
        // fragment finishes; any other result code leaves this screen open.
        startFragmentForResult(new CmsgFragmentTalkRoomBgChooser(), b,
                new OnFragmentResultListener() {

                    @Override
                    public void onFragmentResult(int codeResult, Bundle returnData) {
                        if (codeResult == Activity.RESULT_OK) {
                            Intent intent = new Intent();
                            intent.putExtras(returnData);
                            getActivity().setResult(codeResult, intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.scr_n_hid_talk_bg_setting;
    }

    @Override
    protected void handleButtons(View v, int id) {
        switch (id) {
            case R.id.i_btn_camera:
                requestForTakePicture();
                break;

            case R.id.i_btn_gallery:
                requestForPictureFromAlbum();
                break;

            // Reopens the chooser; unlike the first one, an OK result here only sets the activity
            // result and does not finish.
            case R.id.i_btn_select_design: {
                Bundle b = new Bundle();
                b.putString("ba_tid", talk_tid);
                startFragmentForResult(new CmsgFragmentTalkRoomBgChooser(), b,
                        new OnFragmentResultListener() {

                            @Override
                            public void onFragmentResult(int codeResult, Bundle returnData) {
                                if (codeResult == Activity.RESULT_OK) {
                                    Intent intent = new Intent();
                                    intent.putExtras(returnData);
                                    getActivity().setResult(codeResult, intent);
                                }
                            }
                        });
            }
            break;
        }
    }

    private void requestForTakePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size picture to the shared temporary URI, which the 37675
        // branch later hands to the crop screen.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, COCO_Variables.getTemporaryImageUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);

        startActivityForResult(intent, 37675);
        // Paired with removeTemporaryUnlock, which onActivityResult calls first on every result.
        CmsgBaseClass.unlockTemporarily();
    }

    private void requestForPictureFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, 37677);
        CmsgBaseClass.unlockTemporarily();
    }

    private void requestForCropPicture(Uri srcImageUri) {
        Rect frame = new Rect();
        // The visible window area gives the crop output size.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        Intent intent = new Intent(getActivity(), CmsgImageCropActivity.class);
        intent.putExtra("ba_in_uri", srcImageUri);
        // Crop output goes to the same temporary URI the camera used, so the saving step reads one
        // fixed file.
        intent.putExtra("ba_out_uri", COCO_Variables
                .getTemporaryImageUri());

        int width = frame.width();
        int height = frame.height();

        // Output is always portrait-oriented.
        if (width > height) {
            // A 1920x1080 landscape frame becomes width 1080, height 1920; a frame already
            // portrait is left as is.
            int swap = width;
            width = height;
            height = swap;
        }

        intent.putExtra("ba_out_width", width);
        intent.putExtra("ba_out_height", height);
        intent.putExtra("ba_edit_msg", getString(R.string.l_common_save));

        startActivityForResult(intent, 37679);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Undone before the early return, so cancelled results clear it too.
        CmsgBaseClass.removeTemporaryUnlock();
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_LIST_ITEM: {
                // Index of the chosen color theme among the names the dialog showed, or -1 when
                // the extra is missing.
                int which = data.getIntExtra("bundle_param_which", -1);
                CocoDirector.getInstance().saveTalkRoomCustomBg(talk_tid,
                        COCO_Variables.getTemporaryImageFile());
                // Deleted right after the save call above reads it, so these two lines must keep
                // this order.
                COCO_Variables.removeTemporaryImageFile();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = pref.edit();
                if (talk_tid == null) {
                    editor.putInt("jp.elbeza.ccnmsg.pref.talk_gcbg_tc", which).commit();
                    CmsgNotificationDialogFragment.showMe(getChildFragmentManager(),
                            R.string.m_chat_bg_chooser_custom_applied);
                } else {
                    // The room id is appended to the key, so each room keeps its own text color
                    // index.
                    editor.putInt("jp.elbeza.ccnmsg.pref.talk_rcbg_tc" + talk_tid, which)
                            .commit();
                }
                editor.commit();
                getActivity().setResult(Activity.RESULT_OK);
            }
            break;
            case 37675: {
                // The camera result carries no data URI; the photo is read from the temporary URI
                // passed as EXTRA_OUTPUT.
                requestForCropPicture(COCO_Variables.getTemporaryImageUri());
            }
            break;
            case 37677: {
                // The gallery returns the picked content URI in the result data.
                requestForCropPicture(data.getData());
            }
            break;

            case 37679: {
                String title = getString(R.string.m_chat_bg_chooser_select_text_color);
                String[] themeColorNames = CmsgTalkRoomUiSetting.getInstance()
                        .getBubbleColorThemeNames(getActivity());
                // The reply comes back to onActivityResult with REQUEST_CODE_SELECT_LIST_ITEM and
                // the chosen index.
                SimpleListDialog.showMe(getChildFragmentManager(), this, REQUEST_CODE_SELECT_LIST_ITEM,
                        title, themeColorNames);
            }
            break;
        }
    }

}
