/*
 * Shows in-game notices (quest task progress, push messages, concierge alerts and gacha gift
 * alerts) one at a time, as dialog fragments pinned to the top of the screen. The static queue
 * g_stackList and the static g_currentView are shared by every instance. showQuestTask appends a
 * notice, and showNextQuestTask hides the current one and adds the queue head through a
 * FragmentTransaction. When the head builds its dialog it starts a 2000 ms timer that calls
 * showNextQuestTask again; its close button or the back key cancels that timer and advances at
 * once. initWith must run before a fragment is queued, because the queue and the builders read
 * mActivity and mTaskData from it.
 */
package jp.elbeza.pocketcolony.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.service.quest.QuestTaskM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

/**
 * Each instance is one queued notice; the static members below form the single queue that all
 * instances share.
 */
public class QuestTaskNoticeFragment extends DialogFragment {

    /**
     * The notice most recently added to a FragmentManager; null means nothing is showing, so
     * showQuestTask must start the queue itself. It is cleared in showNextQuestTask, in onDismiss
     * and in onResume.
     */
    private static QuestTaskNoticeFragment g_currentView;
    /**
     * FIFO of notices that have not been shown yet, created lazily by showQuestTask. It is static,
     * so queued entries, and the activities they hold, outlive any one screen.
     */
    private static ArrayList<QuestTaskNoticeFragment> g_stackList;
    /**
     * Set by initWith. showNextQuestTask uses it to check isFinishing and to get the
     * FragmentManager, and three builders cast it to IAbsoluteActivity to load asset backgrounds.
     */
    public Activity mActivity;

    /**
     * Stays null on an instance that was created through the no-argument constructor without
     * initWith; onCreateDialog checks for this before building anything.
     */
    public QuestTaskM mTaskData = null;
    /**
     * Posts the auto-advance timer; removeCallbacksAndMessages(null) in the close and back
     * handlers clears everything posted on it.
     */
    private Handler _handler = new Handler();
    /**
     * Set by dismiss when the fragment is not resumed; onResume reads it to finish the dismissal.
     */
    private boolean _dismissFlag = false;
    /**
     * Scale from a 640-pixel-wide design to the real screen width, applied to every size below;
     * e.g. on a 1080 px screen it is 1.6875, so a 620-unit banner becomes (int)(620*1.6875) = 1046
     * px.
     */
    double mFactorSW;

    public QuestTaskNoticeFragment() {
        // Division by 640.0 keeps the factor fractional; an integer divisor would round 1080/640
        // down to 1.
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/640.0;
    }

    /**
     * Fetched lazily by whichever builder first needs an image, then reused by the later image
     * loads in the same builder.
     */
    protected ImageCacheManager iconImageManager;

    /**
     * Must be called before the fragment is queued; it only stores its arguments and always
     * returns true.
     */
    public boolean initWith(Activity _activity, QuestTaskM data) {
        mActivity = _activity;
        mTaskData = data;

        return true;
    }

    @Override
    public void onResume() {
        DebugManager.printLog("--------- QuestTaskNoticeFragment::onResume --------");
        // This completes a dismissal requested while the fragment was not resumed. g_currentView
        // is cleared here too if it still holds this notice, so the next showQuestTask call can
        // start the queue again.
        if (_dismissFlag) {
            // The flag is cleared before dismiss() so that, now that the fragment is resumed, the
            // call dismisses directly instead of setting the flag again.
            _dismissFlag = false;
            dismiss();
            if (g_currentView == this) {
                g_currentView = null;
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        DebugManager.printLog("----- QuestTaskNoticeFragment::onPause ----- ");
        // Leaving the screen closes the notice; if dismiss finds the fragment no longer resumed,
        // the flag makes the next onResume close it.
        dismiss();
        super.onPause();
    }

    @Override
    public void dismiss() {
        DebugManager.printLog("------ QuestTaskNoticeFragment::dismiss -----");
        // A resumed fragment is dismissed at once; otherwise the request is stored in _dismissFlag
        // and onResume carries it out.
        if (isResumed()) {
            super.dismiss();
        } else {
            _dismissFlag = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugManager.printLog("------ QuestTaskNoticeFragment::onDismiss -----");
        // showNextQuestTask may already have made a newer notice current before this callback
        // arrives, so only a reference to this instance is cleared.
        if (g_currentView == this) {
            g_currentView = null;
        }
        // Drops this notice's pending timer so a closed notice cannot advance the queue a second
        // time.
        _handler.removeCallbacks(_autoShowNextHandler);
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        DebugManager.printLog("------ QuestTaskNoticeFragment::onStop -----");
        super.onStop();
    }


    /**
     * Queues a notice and starts showing only when none is current. Later notices wait until the
     * current one is closed or its timer fires. Push notices are always queued. Quest notices are
     * queued only while the preference is true, which defaults to true. A null task is not queued.
     */
    public static void showQuestTask(Activity activity, QuestTaskM task) {
        if (g_stackList == null) {
            g_stackList = new ArrayList<>();
        }
        // Starts true so that push notices always pass; only quest notices consult the preference.
        boolean flag = true;
        if (task!=null) {
            if (!task.ispush) {
                flag = ResourcesUtil.loadBoolPreference(
                        "pk_notification_quest_status_flag", true);
            }
        }
        // A null task or a disabled quest notice returns before anything is created or queued.
        if (task == null || !flag) return;
        QuestTaskNoticeFragment showView = new QuestTaskNoticeFragment();
        showView.initWith(activity, task);
        // Appended at the end, so notices appear in the order they were reported.
        g_stackList.add(showView);

        // Only an idle queue is started here; while a notice is current, the new one waits for the
        // timer, close button or back key of the current one.
        if (g_currentView == null) {
            showNextQuestTask();
        }
    }

    /**
     * Hides the current notice and shows the head of the queue. The head always leaves the queue;
     * it becomes g_currentView when it is added, and when its activity is finishing it is dropped
     * and the next one is tried. With an empty or never-created queue, this only hides the current
     * notice.
     */
    public static void showNextQuestTask() {
        // The current notice is hidden and forgotten before the head is examined, so at most one
        // notice is current at a time.
        if (g_currentView != null) {
            g_currentView.startHide();
            g_currentView = null;
        }

        if (g_stackList != null && g_stackList.size() != 0) {
            QuestTaskNoticeFragment showView = g_stackList.get(0);
            // A notice whose activity is finishing is never added; it is dropped below and the
            // next one is tried.
            if (!showView.mActivity.isFinishing()) {
                FragmentTransaction ft = showView.mActivity.getFragmentManager().beginTransaction();
                ft.add(showView, "showTask");
                // commitAllowingStateLoss lets the notice be added even after the activity has
                // saved its state, at the cost that such a transaction can be lost on restore.
                ft.commitAllowingStateLoss();
                g_currentView = showView;
            }
            // The head leaves the queue whether or not it was shown.
            g_stackList.remove(0);
            // Recursion walks past skipped entries; e.g. with a queue of [A whose activity is
            // finishing, B], A is removed without being shown, the recursive call shows B, and the
            // queue ends empty.
            if (g_currentView == null) {
                showNextQuestTask();
            }
        }
    }


    /**
     * Schedules the switch to the next queued notice after a delay.
     */
    public void startShowup() {
        // About 2000 ms after the dialog is built, the runnable calls showNextQuestTask, which
        // hides this notice and shows the next queued one, or only hides this one if the queue is
        // empty.
        _handler.postDelayed(_autoShowNextHandler, 2000);
    }

    public void startHide() {
        dismiss();
    }

    /**
     * Kept in a field so onDismiss can remove this exact callback from the handler.
     */
    private Runnable _autoShowNextHandler = new Runnable() {
        @Override
        public void run() {
            DebugManager.printLog("----- QuestTaskNoticeFragment::_autoShowNextHandler.run() ----");
            QuestTaskNoticeFragment.showNextQuestTask();
        }
    };

    /**
     * Builds the dialog matching the kind of notice held in mTaskData.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without task data (a notice the system re-created with its activity) no dialog is built
        // and no auto-advance timer is started: the fragment shows none and removes itself.
        if (mTaskData==null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }

        Dialog dialog = null;
        // Push notices pick a layout by flag, with npc taking precedence: npc gives the concierge
        // alert, otherwise gachagift gives the gacha gift alert, otherwise the plain push banner;
        // notices that are not push get the quest task list.
        if (mTaskData.ispush) {
            if (mTaskData.npc) {
                dialog = makeConciergeNotificationDialog();
            } else if (mTaskData.gachagift) {
                dialog = makeGachaGiftNotificationDialog();
            } else {
                dialog = makePushDialog();
            }
        } else {
            dialog = makeQuestTaskDialog();
        }
        // The timer starts as soon as the dialog is built, before it is shown, so the 2000 ms
        // count includes the time spent showing it.
        startShowup();

        if (dialog != null) {
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Only the key-up advances, so one press moves the queue once;
                            // returning true consumes the up event so the dialog's own back
                            // handling does not also cancel it.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                // cancel quest task timer
                                QuestTaskNoticeFragment.this._handler.removeCallbacksAndMessages(null);
                                QuestTaskNoticeFragment.showNextQuestTask();
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        return dialog;
    }

    private Dialog makeQuestTaskDialog(){

        // Every builder sets up its window the same way: no title, pinned to the top, a
        // transparent background and no visible dim.
        Dialog dialog = new Dialog(getActivity(), R.style.quest_task_theme);
        String title = mTaskData.title;

        // requestFeature has to come before setContentView, because window features can't be
        // requested once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // setFlags only changes the bits in the mask, FLAG_LAYOUT_IN_SCREEN and
        // FLAG_NOT_TOUCH_MODAL: the first ends cleared and the second set, and FLAG_FULLSCREEN is
        // left as it was. Not-touch-modal lets touches outside the banner reach the screen behind
        // it.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.notice_quest_r3_tasks);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dim flag is enabled, but dimAmount 0 below makes the dimming invisible.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.dimAmount=0;
        dialog.getWindow().setAttributes(lp);

        LinearLayout dialogBg = (LinearLayout) dialog.findViewById(R.id.quest_task_bg);
        Button dialogClose = (Button) dialog.findViewById(R.id.close_button);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, dialogBg,
                (int) (620 * mFactorSW),
                (int) (181 * mFactorSW));
        // The close button is given the same 620×181 design size as the background.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, dialogClose,
                (int) (620 * mFactorSW),
                (int) (181 * mFactorSW));

        TextView view = (TextView) dialog.findViewById(R.id.title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view,
                (int) (580 * mFactorSW),
                (int) (60 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view, (int) (0 * mFactorSW), (int) (4 * mFactorSW));
        view.setText(title);

        // Row views are inflated through the application context's inflater.
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout taskList = (LinearLayout) dialog.findViewById(R.id.task_list);
        // Each task becomes one row inflated into this list, so the list grows with
        // mTaskData.tasks; an empty task list leaves only the title.
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, taskList, 0, (int) (1 * mFactorSW));
        for (int i=0;i<mTaskData.tasks.size();i++) {

            QuestTaskM.Task task = mTaskData.tasks.get(i);
            String taskName = task.name;
            int reqNum = task.need;
            int hasNum = task.got;
            boolean isFirst = task.cleared;

            // Inflated without a parent and added before its margin is set, using the LINEAR
            // layout type of the list it now sits in.
            RelativeLayout taskItem = (RelativeLayout) inflater.inflate(R.layout.notice_quest_r3_tasks_item, null);
            taskList.addView(taskItem);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, taskItem, (int) (16 * mFactorSW), 0, 0, 0);

            ImageView bgMarker = (ImageView) taskItem.findViewById(R.id.bg_marker);
            TextView label = (TextView) taskItem.findViewById(R.id.task_name);
            ImageView badge = (ImageView) taskItem.findViewById(R.id.check_icon);

            label.setHeight((int) (54 * mFactorSW));
            label.setWidth((int) (500 * mFactorSW));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mFactorSW));

            // The marker sits behind the label and is shown only for completed tasks.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, bgMarker, (int)(30*mFactorSW),(int)(15*mFactorSW),(int)(500*mFactorSW),(int)(25*mFactorSW));


            // A task counts as done once got reaches need; e.g. 3/3 or 4/3 gets the clear badge,
            // 2/3 gets the ongoing badge with a different badge height and label offset.
            if (hasNum >= reqNum) {
                LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, label, (int) (5*mFactorSW), (int) (0*mFactorSW));
                badge.setBackgroundResource(R.drawable.quest_task_clear);
                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, badge,
                        (int) (5 * mFactorSW),
                        (int) (15 * mFactorSW),
                        (int) (23 * mFactorSW),
                        (int) (18 * mFactorSW));
                bgMarker.setVisibility(View.VISIBLE);

                // Done tasks with the cleared flag also get a highlight text colour and a 2000 ms
                // fade-in of the marker.
                if (isFirst) {
                    label.setTextColor(Color.rgb(237, 52, 96));
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bgMarker, "alpha", 0f, 1f);
                    fadeIn.setDuration(2000);
                    fadeIn.start();
                }
            } else {
                LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, label, (int) (7*mFactorSW), (int) (0*mFactorSW));
                badge.setBackgroundResource(R.drawable.quest_task_ongoing);
                LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, badge,
                        (int) (5 * mFactorSW),
                        (int) (13 * mFactorSW),
                        (int) (23 * mFactorSW),
                        (int) (22 * mFactorSW));
                bgMarker.setVisibility(View.INVISIBLE);
            }
            // Label format is name plus full-width parentheses, e.g. a task with got 2 and need 5
            // reads "name（2/5）".
            label.setText(taskName + "（" + hasNum + "/" + reqNum + "）");
        }
        // Closing cancels the auto-advance timer first so the queue is not advanced a second time,
        // then moves to the next notice.
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestTaskNoticeFragment.this._handler.removeCallbacksAndMessages(null);
                QuestTaskNoticeFragment.showNextQuestTask();
            }
        });

        return dialog;
    }

    private Dialog makeConciergeNotificationDialog(){

        Dialog dialog = new Dialog(getActivity(), R.style.quest_task_theme);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.notice_concierge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.dimAmount=0;
        dialog.getWindow().setAttributes(lp);

        LinearLayout i_lay_concierge_alert = (LinearLayout) dialog.findViewById(R.id.i_lay_concierge_alert);
        final TextView i_txt_common_alert = (TextView) dialog.findViewById(R.id.i_txt_concierge_alert);

        FrameLayout bgBase = (FrameLayout) dialog.findViewById(R.id.i_lay_concierge_bg);
        // Background and close button share the same 585×120 design size.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, bgBase, 0, 0, (int)(585*mFactorSW), (int)(120*mFactorSW));
        ((IAbsoluteActivity)mActivity).setBackgroundAssetFilename(bgBase,
                PC_ItemFolderPolicy.getImagePathConciergeNotification("alert"));

        ImageView creatureView = (ImageView) dialog.findViewById(R.id.i_img_concierge_face);
        // Image loading uses the activity taken from initWith; all three image-loading builders
        // create the manager the same lazy way.
        if (iconImageManager == null) iconImageManager = ImageCacheManager.getInstance(mActivity);
        iconImageManager.findFromLocalWithoutCache(
                PC_ItemFolderPolicy.getImagePathConciergeNotification("alert_npc"), creatureView, null);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, creatureView,(int) (119*mFactorSW),(int) (124*mFactorSW));
        // The face image sits inside the frame with a 50-unit right margin and a 4-unit bottom
        // margin, going by the parameter order of setMargin shown elsewhere.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, creatureView, 0, 0, (int)(50* mFactorSW),(int) (4 * mFactorSW));

        i_txt_common_alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, i_txt_common_alert,(int) (50* mFactorSW), 0, (int) (360* mFactorSW),(int)(120*mFactorSW));
        i_txt_common_alert.setText(mTaskData.message);


        // Truncate the message to two lines with an ellipsis once laid out
        i_txt_common_alert.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (i_txt_common_alert.getLineCount() > 2) {
                    // getLineEnd(1) is the offset just past the second line; two characters are
                    // dropped to make room for the ellipsis, e.g. a second line ending at 40 keeps
                    // characters 0 to 37 followed by "…".
                    int lineEndIndex =  i_txt_common_alert.getLayout().getLineEnd(1);
                    String text =  i_txt_common_alert.getText().subSequence(0,lineEndIndex-2)+"…";
                    i_txt_common_alert.setText(text);
                }
                // Removed after its first pass, so the relayout caused by setText does not trigger
                // truncation again.
                QuestTaskNoticeFragment.removeGlobalOnLayoutListener(i_txt_common_alert.getViewTreeObserver(), this);
            }
        });

        Button btn = (Button) dialog.findViewById(R.id.close_button);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn, (int)(585*mFactorSW),(int)(120*mFactorSW));
        // Same close behaviour as the other notices: cancel the timer, then advance the queue.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestTaskNoticeFragment.this._handler.removeCallbacksAndMessages(null);
                QuestTaskNoticeFragment.showNextQuestTask();
            }
        });


        // The alert container is made visible once all its children are sized and filled.
        i_lay_concierge_alert.setVisibility(LinearLayout.VISIBLE);

        return dialog;
    }

    private Dialog makeGachaGiftNotificationDialog(){

        Dialog dialog = new Dialog(getActivity(), R.style.quest_task_theme);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.notice_gachagift);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.dimAmount=0;
        dialog.getWindow().setAttributes(lp);

        LinearLayout i_lay_gachagift_alert = (LinearLayout) dialog.findViewById(R.id.i_lay_gachagift_alert);
        TextView i_txt_gachagift_title = (TextView) dialog.findViewById(R.id.i_txt_gachagift_title);
        TextView i_txt_gachagift_message = (TextView) dialog.findViewById(R.id.i_txt_gachagift_message);

        FrameLayout bgBase = (FrameLayout) dialog.findViewById(R.id.i_lay_gachagift_bg);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bgBase, 0, 0, (int)(612* mFactorSW),(int)(182* mFactorSW));
        ((IAbsoluteActivity)mActivity).setBackgroundAssetFilename(bgBase,
                PC_ItemFolderPolicy.getImagePathGachaGiftFrame(mTaskData.eventno, mTaskData.frameno));

        FrameLayout view = (FrameLayout) dialog.findViewById(R.id.i_lay_thumbnail);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view,(int) (128* mFactorSW),(int) (128* mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view, 0, 0, (int)(20* mFactorSW),(int) (4 * mFactorSW));

        ImageView creatureView = (ImageView) dialog.findViewById(R.id.i_img_thumb);
        if (iconImageManager == null) iconImageManager = ImageCacheManager.getInstance(mActivity);
        // Frame number 2 selects the "vip" thumbnail set; any other value selects "normal".
        String frame = mTaskData.frameno==2?"vip":"normal";
        iconImageManager.findFromLocalWithoutCache(
                PC_ItemFolderPolicy.getImagePathGachaGiftThumb(mTaskData.eventno, frame, mTaskData.imgno),
                creatureView, null);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, creatureView,(int) (128* mFactorSW),(int) (128* mFactorSW));

        i_txt_gachagift_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, i_txt_gachagift_title, (int) (20* mFactorSW), 30, (int) (560* mFactorSW),(int)(120*mFactorSW));
        i_txt_gachagift_title.setText(mTaskData.title);

        i_txt_gachagift_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));
        // The title and message share the same width and height and differ in their vertical
        // position.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, i_txt_gachagift_message, (int) (20* mFactorSW), (int) (80* mFactorSW), (int) (560* mFactorSW),(int)(120*mFactorSW));
        i_txt_gachagift_message.setText(mTaskData.message);


        Button btn = (Button) dialog.findViewById(R.id.close_button);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn,(int) (612* mFactorSW),(int) (182* mFactorSW));
        // Same close behaviour as the other notices: cancel the timer, then advance the queue.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestTaskNoticeFragment.this._handler.removeCallbacksAndMessages(null);
                QuestTaskNoticeFragment.showNextQuestTask();
            }
        });

        i_lay_gachagift_alert.setVisibility(LinearLayout.VISIBLE);

        return dialog;
    }

    private Dialog makePushDialog(){
        Dialog dialog = new Dialog(getActivity(), R.style.quest_task_theme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setContentView(R.layout.notice_push);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.dimAmount=0;
        dialog.getWindow().setAttributes(lp);

        LinearLayout i_lay_common_alert = (LinearLayout) dialog.findViewById(R.id.i_lay_common_alert);
        final TextView i_txt_common_alert = (TextView) dialog.findViewById(R.id.i_txt_common_alert);

        FrameLayout bgBase = (FrameLayout) dialog.findViewById(R.id.i_lay_btn_common_alert);
        // The left part of the banner is an asset background with an icon loaded on top of it.
        String img1 = PC_ItemFolderPolicy.getImagePathCommonNotification("btn_tomologleft_white");
        ((IAbsoluteActivity)mActivity).setBackgroundAssetFilename(bgBase, img1);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bgBase, (int)(137* mFactorSW), (int)(87* mFactorSW));
        ImageView iconView = (ImageView) dialog.findViewById(R.id.i_img_btn_common_alert);
        if (iconImageManager == null) iconImageManager = ImageCacheManager.getInstance(mActivity);
        iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathCommonNotification("img_oshirasetomolog"), iconView, null);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iconView,(int) (77* mFactorSW),(int) (67* mFactorSW));

        ImageView imgBg = (ImageView) dialog.findViewById(R.id.i_lay_common_alert_right_bg);
        if(iconImageManager != null){
            iconImageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathCommonNotification("btn_tomologright"), imgBg, null);
        }
        // The right-hand background is shifted two design units left.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, imgBg, (int) (-2* mFactorSW), 0, (int) (483* mFactorSW),(int)(87* mFactorSW));

        i_txt_common_alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
        // The text area matches the 87-unit height of the banner, which limits how many lines fit
        // before the truncation below applies.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, i_txt_common_alert, (int) (473* mFactorSW),(int)(87* mFactorSW));
        i_txt_common_alert.setText(mTaskData.message);


        // Truncate the message to two lines with an ellipsis once laid out
        i_txt_common_alert.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (i_txt_common_alert.getLineCount() > 2) {
                    int lineEndIndex =  i_txt_common_alert.getLayout().getLineEnd(1);
                    // Same two-line cut as the concierge alert: the text ends two characters
                    // before the end of the second line, followed by "…".
                    String text =  i_txt_common_alert.getText().subSequence(0,lineEndIndex-2)+"…";
                    i_txt_common_alert.setText(text);
                }
                QuestTaskNoticeFragment.removeGlobalOnLayoutListener(i_txt_common_alert.getViewTreeObserver(), this);
            }
        });

        Button btn = (Button) dialog.findViewById(R.id.close_button);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn, (int)(610* mFactorSW), (int)(87* mFactorSW));
        // Same close behaviour as the other notices: cancel the timer, then advance the queue.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestTaskNoticeFragment.this._handler.removeCallbacksAndMessages(null);
                QuestTaskNoticeFragment.showNextQuestTask();
            }
        });

        i_lay_common_alert.setVisibility(LinearLayout.VISIBLE);

        return dialog;
    }

    /**
     * Used by the truncation listeners to unregister themselves; a null observer is ignored.
     */
    @SuppressWarnings("deprecation")
    public static void removeGlobalOnLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener victim) {
        if (obs == null) {
            return;
        }
        // Below API 16 only the older method name exists; removeOnGlobalLayoutListener was added
        // in API 16.
        if (Build.VERSION.SDK_INT < 16)
            obs.removeGlobalOnLayoutListener(victim);
        else
            obs.removeOnGlobalLayoutListener(victim);
    }
}
