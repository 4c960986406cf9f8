/*
 * Runs block, complete-block, unfollow and report requests for a user from an Activity. Block,
 * complete-block and unfollow report the outcome in a notification dialog. Each method shows the
 * activity's loading indicator and starts a background request with a callback. For the first
 * three, the callback moves to the UI thread, hides the indicator and then opens a dialog under
 * one fixed dialog id; a report only hides the indicator. When a request starts from a profile,
 * the shared PocketColonyDirector supplies the nickname and an open ProfileDialog is refreshed.
 */
package jp.elbeza.pocketcolony.utility.block;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.services.core.misc.Utilities;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.ProfileDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.block.BlockThread;
import jp.elbeza.pocketcolony.service.block.ReportM;
import jp.elbeza.pocketcolony.service.cgm.CGMThread;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;

public class BlockThreadUtil {
    /**
     * Blocks or unblocks m.mid, chosen by m.block; the same flag picks the loading text, the
     * request and, later, the dialog strings.
     */
    public static void block(final Activity activity, final BlockM m) {
        PocketColonyListener listener = new PocketColonyListener(activity, false) {

            @Override
            protected void onComplete(JsonResultModel model, Object object) {
                // onComplete is not assumed to run on the UI thread, so view and dialog work is
                // posted there, and the loading indicator is hidden before the dialog opens.
                activity.runOnUiThread(() -> {
                    BlockThreadUtil.showLoading(activity, false, "");

                    if (model.success) {
                        String message_user = null;
                        String message = null;
                        // Stays 0 unless the call came from a profile; 0 selects the makeBundle
                        // overload that takes no tracking id.
                        int tracking_id = 0;
                        if (m.fromprofile) {
                            PocketColonyDirector director = PocketColonyDirector.getInstance();

                            // Updates the block control of an open ProfileDialog to match m.block
                            // without reloading the profile.
                            if (director.profileDialog != null && director.profileDialog instanceof ProfileDialog) {
                                ((ProfileDialog) director.profileDialog).changeBlockView(m.block);
                            }

                            // The nickname comes from the loaded profile model when there is one,
                            // otherwise from the room user's profile.
                            if (director.getProfileModel() != null) {
                                message_user = director.getProfileModel().nickname;
                            } else {
                                message_user = director.getRoomUserProfile().nickname;
                            }
                            // Example: blocking from a profile gives 0x0000BE7B, which is
                            // positive, so the four-argument makeBundle carries it; unblocking
                            // gives 0x0000BE7D.
                            tracking_id = (m.block) ? 0x0000BE7B : 0x0000BE7D;

                        } else {
                            // Outside a profile the caller's nickname is used and tracking_id
                            // stays 0.
                            message_user = m.nickname;
                        }

                        if (m.block) {
                            String title = activity.getString(R.string.l_want_to_doblock_user);
                            message = activity.getString(R.string.m_user_blocked, message_user);

                            BlockThreadUtil.showDialog(activity, 58764,
                                (tracking_id > 0) ? NotificationDialog.makeBundle(title, message, 1, tracking_id) : NotificationDialog.makeBundle(title, message, 1));
                        } else {
                            String title2 = activity.getString(R.string.l_remove_block);
                            message = activity.getString(R.string.m_block_removed, message_user);

                            BlockThreadUtil.showDialog(activity, 58764,
                                (tracking_id > 0) ? NotificationDialog.makeBundle(title2, message, 1, tracking_id) : NotificationDialog.makeBundle(title2, message, 1));
                        }
                    } else {
                        // On failure the server result becomes the message, shown with an empty
                        // title through the two-argument makeBundle.
                        String message = ErrorMessageUtil.makeErrorMessage(model);
                        BlockThreadUtil.showDialog(activity, 58764, NotificationDialog.makeBundle("", message));
                    }
                });
            }
        };

        if (m.block) {
            showLoading(activity, true, activity.getString(R.string.m_friend_blocking));
            BlockThread.doBlock(m.mid, listener);
        } else {
            showLoading(activity, true, activity.getString(R.string.m_friend_removing_block));
            BlockThread.unBlock(m.mid, listener);
        }
    }

    /**
     * Same flow as block, but for the complete-block state: it calls doCompleteBlock or
     * unCompleteBlock, uses the complete-block strings and its own pair of tracking ids,
     * 0x0000BE93 when blocking and 0x0000BE94 when removing.
     */
    public static void completeBlock(final Activity activity, final BlockM m) {
        PocketColonyListener listener = new PocketColonyListener(activity, false) {

            @Override
            protected void onComplete(JsonResultModel model, Object object) {
                activity.runOnUiThread(() -> {
                    BlockThreadUtil.showLoading(activity, false, "");

                    if (model.success) {
                        String message_user = null;
                        String message = null;
                        int tracking_id = 0;
                        if (m.fromprofile) {
                            PocketColonyDirector director = PocketColonyDirector.getInstance();

                            if (director.profileDialog != null && director.profileDialog instanceof ProfileDialog) {
                                ((ProfileDialog) director.profileDialog).changeBlockView(m.block);
                            }

                            if (director.getProfileModel() != null) {
                                message_user = director.getProfileModel().nickname;
                            } else {
                                message_user = director.getRoomUserProfile().nickname;
                            }
                            tracking_id = (m.block) ? 0x0000BE93 : 0x0000BE94;
                        } else {
                            message_user = m.nickname;
                        }

                        if (m.block) {
                            String title = activity.getString(R.string.l_want_to_docompleteblock_user);
                            message = activity.getString(R.string.m_user_completeblocked, message_user);

                            BlockThreadUtil.showDialog(activity, 58764,
                                (tracking_id > 0) ? NotificationDialog.makeBundle(title, message, 1, tracking_id) : NotificationDialog.makeBundle(title, message, 1));
                        } else {
                            String title2 = activity.getString(R.string.l_remove_complete_block);
                            message = activity.getString(R.string.m_block_completeblock_removed, message_user);

                            BlockThreadUtil.showDialog(activity, 58764,
                                (tracking_id > 0) ? NotificationDialog.makeBundle(title2, message, 1, tracking_id) : NotificationDialog.makeBundle(title2, message, 1));
                        }
                    } else {
                        String message = ErrorMessageUtil.makeErrorMessage(model);
                        BlockThreadUtil.showDialog(activity, 58764, NotificationDialog.makeBundle("", message));
                    }
                });
            }
        };

        if (m.block) {
            showLoading(activity, true, activity.getString(R.string.m_friend_complete_blocking));
            BlockThread.doCompleteBlock(m.mid, listener);
        } else {
            showLoading(activity, true, activity.getString(R.string.m_friend_removing_complete_block));
            BlockThread.unCompleteBlock(m.mid, listener);
        }
    }

    /**
     * Unfollows mid; on success it calls onDidUnfollow on an open ProfileDialog whatever screen
     * started the call, and its dialog never carries a tracking id.
     */
    public static void unfollow(final Activity activity, final int mid) {
        PocketColonyListener pl = new PocketColonyListener(activity, false) {

            @Override
            protected void onComplete(JsonResultModel model, Object object) {
                // This callback posts through Unity's Utilities.runOnUiThread instead of the
                // activity, and hides the indicator with a null message.
                Utilities.runOnUiThread(() -> {
                    BlockThreadUtil.showLoading(activity, false, null);

                    // Both branches set title and message so one showDialog call serves success
                    // and failure; failure gets an empty title.
                    final String title;
                    final String message;
                    if (model.isSuccess()) {
                        PocketColonyDirector director = PocketColonyDirector.getInstance();

                        if (director.profileDialog != null && director.profileDialog instanceof ProfileDialog) {
                            ((ProfileDialog) director.profileDialog).onDidUnfollow();
                        }

                        title = activity.getString(R.string.l_remove_friend);
                        message = activity.getString(R.string.m_friend_removed2);
                    } else {
                        message = ErrorMessageUtil.makeErrorMessage(model);
                        title = "";
                    }
                    BlockThreadUtil.showDialog(activity, 58764, NotificationDialog.makeBundle(title, message));
                });
            }
        };
        // Here the request starts before the loading indicator is shown, the reverse of the order
        // in block and completeBlock.
        FriendThread.unFollow(mid, pl);

        showLoading(activity, true, activity.getString(R.string.m_friend_removing));
    }

    /**
     * Sends reportM's type, parent id, child id and target mid to /rpc/cgm/report on a CGMThread;
     * the completion callback only hides the indicator, so no result message is shown.
     */
    public static void doReport(final Activity activity, ReportM reportM) {
        CGMThread thread = new CGMThread("/rpc/cgm/report");

        thread.addParam("type", reportM.type);
        thread.addParam("parentid", reportM.parentid);
        thread.addParam("childid", reportM.childid);
        thread.addParam("targetmid", reportM.mid);
        thread.setCompleteListener(model -> {
            showLoading(activity, false, "");
        });

        thread.start();

        showLoading(activity, true, "");
    }

    /**
     * The cast means an activity that does not implement IAbsoluteActivity fails here with a
     * ClassCastException; start true shows the indicator with message, false hides it.
     */
    private static void showLoading(final Activity activity, boolean start, String message) {
        ((IAbsoluteActivity) activity).showLoading(start, message);
    }

    /**
     * Activity.showDialog hands the bundle to the activity's onCreateDialog/onPrepareDialog for
     * this id; it is skipped while the activity is finishing, and the result is true either way.
     */
    private static boolean showDialog(final Activity activity, int id, Bundle bundle) {
        if (!activity.isFinishing()) activity.showDialog(id, bundle);
        return true;
    }
}
