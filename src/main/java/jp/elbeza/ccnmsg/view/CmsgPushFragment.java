/*
 * Shows push notices one at a time, from a static queue, as short-lived dialogs at the top of the
 * screen. showQuestTask builds a fragment per notice and queues it, dropping non-push notices when
 * the stored preference is off. showNextQuestTask hides the current notice, attaches the head of
 * the queue to its activity and makes it current. Once its dialog is created, each fragment posts
 * a runnable that advances the queue after two seconds; the close button and the back key advance
 * it at once. A dismiss requested while the fragment is not resumed is deferred to onResume.
 */
package jp.elbeza.ccnmsg.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.fcm.PushMetaData;
import jp.elbeza.pocketcolony.service.quest.QuestTaskM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class CmsgPushFragment extends DialogFragment
{
	/**
	 * Runs the auto-advance runnable. It is created on the thread that constructs the fragment,
	 * which therefore needs a Looper, such as the main thread.
	 */
	private Handler _handler = new Handler();
	/**
	 * Set when dismiss is called while the fragment is not resumed; onResume consumes it.
	 */
	private boolean _dismissFlag = false;
	/**
	 * Supplies the dialog title and the portrait image URL.
	 */
	private PushMetaData mPush_meta = null;

	public Activity mActivity;
	public QuestTaskM mTaskData = null;
	protected IconImageCacheManager cacheManager;

	/**
	 * Must be called before the fragment is shown, because onCreateDialog reads the task, metadata
	 * and cache manager set here. Returns true in every case.
	 */
	public boolean initWith( Activity activity, QuestTaskM task, PushMetaData push_meta )
	{
		this.mActivity = activity;
		this.mTaskData = task;
		this.mPush_meta = push_meta;

		cacheManager = new IconImageCacheManager(activity);

		return true;
	}

	/**
	 * Scale from a 640 px wide design to the screen width, e.g. 0.5 on a 320 px wide screen; every
	 * size in makePushDialog is multiplied by it.
	 */
	double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

	@Override
	public void onResume()
	{
		DebugManager.printLog("--------- QuestTaskNoticeFragment::onResume --------");
		// 非表示中に保留されたdismiss要求をここで処理
		if (_dismissFlag)
		{
			_dismissFlag = false;
			dismiss();
			// Clears the current slot only if it still points here, so a later showQuestTask
			// starts the queue again.
			if (g_currentView == this)
			{
				g_currentView = null;
			}
		}

		super.onResume();
	}

	@Override
	public void onPause()
	{
		DebugManager.printLog("----- QuestTaskNoticeFragment::onPause ----- ");
		// dismiss either closes the dialog now or, if the fragment is not resumed, defers it to
		// the next onResume.
		dismiss();
		super.onPause();
	}

	@Override
	public void dismiss()
	{
		DebugManager.printLog("------ QuestTaskNoticeFragment::dismiss -----");
		// Outside the resumed state the request is only recorded; onResume performs it.
		if (isResumed())
		{
			super.dismiss();
		}
		else
		{
			_dismissFlag = true;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		DebugManager.printLog("------ QuestTaskNoticeFragment::onDismiss -----");
		// The check matters because showNextQuestTask may already have made another notice current
		// before this dismissal arrives.
		if (g_currentView == this)
		{
			g_currentView = null;
		}
		// Drops a pending auto-advance so a dismissed notice does not advance the queue a second
		// time.
		_handler.removeCallbacks(_autoShowNextHandler);
		super.onDismiss(dialog);
	}

	@Override
	public void onStop()
	{
		DebugManager.printLog("------ QuestTaskNoticeFragment::onStop -----");
		super.onStop();
	}

	/**
	 * Advances the queue, which also hides this fragment through startHide.
	 */
	private Runnable _autoShowNextHandler = new Runnable()
	{
		@Override
		public void run()
		{
			DebugManager.printLog("----- QuestTaskNoticeFragment::_autoShowNextHandler.run() ----");
			CmsgPushFragment.showNextQuestTask();
		}
	};

	/**
	 * The notice on screen, or null when none; while it is null, showQuestTask starts display
	 * right away.
	 */
	private static CmsgPushFragment g_currentView;
	/**
	 * Notices waiting to be shown, oldest first; created on the first showQuestTask.
	 */
	private static ArrayList<CmsgPushFragment> g_stackList;

	public static void showQuestTask( Activity activity, QuestTaskM task, PushMetaData push_meta )
	{
		if( g_stackList == null )
		{
			g_stackList = new ArrayList<CmsgPushFragment>();
		}

		// A null task is queued without the preference check; onCreateDialog then builds no dialog
		// and only schedules the advance.
		if( task != null )
		{
			boolean isQuestTaskPush = task.ispush;
			if( !isQuestTaskPush )
			{
				// Non-push notices are dropped when the stored preference is false; it defaults to
				// true.
				if( !ResourcesUtil.loadBoolPreference("pk_notification_quest_status_flag", true) )
				{
					return;
				}
			}
		}
		CmsgPushFragment instance = new CmsgPushFragment();
		instance.initWith(activity, task,push_meta);
		g_stackList.add(instance);

		// Display starts only when idle; otherwise the notice waits until the current one advances
		// the queue.
		if( g_currentView == null )
		{
			showNextQuestTask();
		}
	}

	public static void showNextQuestTask()
	{
		// Hides the current notice and clears the slot so the next one can become current.
		if( g_currentView != null )
		{
			g_currentView.startHide();
			g_currentView = null;
		}

		if( g_stackList == null || g_stackList.size() == 0 )
		{
			return;
		}

		CmsgPushFragment current = g_stackList.get(0);
		// If the activity is finishing, the notice is dequeued without being shown and the next
		// one is tried.
		if( !current.mActivity.isFinishing() )
		{
			FragmentTransaction ft = current.mActivity.getFragmentManager().beginTransaction();
			ft.add(current, "showTask");
			// commitAllowingStateLoss lets the notice be attached even after the activity has
			// saved its state.
			ft.commitAllowingStateLoss();
			g_currentView = current;
		}
		// The head is removed whether it was shown or skipped.
		g_stackList.remove(0);
		// A skipped head leaves the slot null, so this recursion tries the next one until a notice
		// is shown or the queue is empty.
		if( g_currentView == null )
		{
			showNextQuestTask();
		}
	}

	/**
	 * Schedules the auto-advance. onCreateDialog calls it for every notice, including those that
	 * build no dialog.
	 */
	public void startShowup()
	{
		// 自動で閉じる
		_handler.postDelayed(_autoShowNextHandler, 2 * 1000);
	}

	public void startHide()
	{
		dismiss();
	}

	@Override
	public Dialog onCreateDialog( Bundle bundle )
	{
		// Without a task no dialog is built, but the advance is still scheduled so the queue keeps
		// moving.
		if (mTaskData == null)
		{
			startShowup();
			return null;
		}

		Dialog dialog = null;
		// Only push tasks get a dialog; other tasks leave it null and rely on the timer alone.
		if( mTaskData.ispush )
		{
			dialog = makePushDialog();
		}
		startShowup();

		if( dialog != null )
		{
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
				{
					// Only ACTION_UP is handled, so one back press advances once. Clearing every
					// pending message first stops the timer from advancing a second time.
					if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					{
						_handler.removeCallbacksAndMessages(null);
						CmsgPushFragment.showNextQuestTask();
						return true;
					}
					return false;
				}
			});
		}

		return dialog;
	}

	private Dialog makePushDialog()
	{
		Dialog dialog = new Dialog(getActivity(), R.style.quest_task_theme);

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// In setFlags the mask decides which bits change. NOT_TOUCH_MODAL, present in both, lets
		// touches outside the dialog reach the window behind.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );

		dialog.setContentView(R.layout.dialog_cmsg_push);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.TOP;
		// Dimming is flagged but its amount is zero, so the content behind stays fully visible.
		layoutParams.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(layoutParams);

		LinearLayout alertLayout = (LinearLayout) dialog.findViewById(R.id.i_lay_common_alert);
		LinearLayout titleLayout = (LinearLayout) dialog.findViewById(R.id.i_lay_title);
		TextView titleView = (TextView) dialog.findViewById(R.id.i_txt_common_title);
		final TextView i_txt_common_msg = (TextView) dialog.findViewById(R.id.i_txt_common_msg);

		// Design pixels times mFactorSW; e.g. 600x160 becomes 300x80 on a 320 px wide screen.
		LayoutUtil.setSize(LayoutType.FRAME, alertLayout, (int)(mFactorSW*600), (int)(mFactorSW*160));
		LayoutUtil.setHeight(LayoutType.LINEAR, titleLayout, (int)(mFactorSW*60));

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*26));
		titleView.setText(mPush_meta.title);

		i_txt_common_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*20));
		i_txt_common_msg.setText(mTaskData.message);
		final CmsgCircleImageView portraitView = (CmsgCircleImageView) dialog.findViewById(R.id.i_img_portrait);
		portraitView.setVisibility(View.VISIBLE);

		{
			portraitView.setImageBitmap(null);
			int imageResId = R.drawable.img_n_no_photo;
			Bitmap bitmap = null;
			// Requests the portrait by URL at 30x30. When null comes back, the placeholder image
			// is shown instead.
			bitmap =  cacheManager.getImageBitmapFromUrlInSize(mPush_meta.pimg_url, portraitView, 30, 30, true);
			if( bitmap != null )
			{
				portraitView.setImageBitmap(bitmap);
			}
			else
			{
				portraitView.setImageResource(imageResId);
			}
		}

		LayoutUtil.setSize(LayoutType.LINEAR, portraitView, (int)(mFactorSW*50), (int)(mFactorSW*50));

		// 本文が2行を超える場合は2行目の末尾を省略記号に置き換える
		i_txt_common_msg.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				if (i_txt_common_msg.getLineCount() > 2)
				{
					// getLineEnd(1) is the offset just past the second line. Two characters are
					// cut before the ellipsis, e.g. a second line ending at offset 40 keeps 38
					// characters.
					int newLength = i_txt_common_msg.getLayout().getLineEnd(1);
					String newText =  i_txt_common_msg.getText().subSequence(0, newLength - 2) + "…";
					i_txt_common_msg.setText(newText);
				}

				// Removed after the first layout so the truncation runs once; the layout caused by
				// the setText above no longer reaches this listener.
				removeGlobalOnLayoutListener(i_txt_common_msg.getViewTreeObserver(), this);
			}
		});

		Button button = (Button) dialog.findViewById(R.id.close_button);
		LayoutUtil.setSize(LayoutType.FRAME, button, (int)(mFactorSW*610), (int)(mFactorSW*87));
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancels the timer and advances the queue, which dismisses this notice.
				_handler.removeCallbacksAndMessages(null);
				CmsgPushFragment.showNextQuestTask();
			}
		});

		//表示
		alertLayout.setVisibility(View.VISIBLE);

		return dialog;
	}

	/**
	 * APIレベルに応じたメソッドでOnGlobalLayoutListenerを解除する。
	 */
	@SuppressWarnings("deprecation")
	public static void removeGlobalOnLayoutListener( ViewTreeObserver observer, OnGlobalLayoutListener listener )
	{
		// A null observer is ignored.
		if (observer == null)
		{
			return;
		}

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			observer.removeGlobalOnLayoutListener(listener);
		}
		else
		{
			observer.removeOnGlobalLayoutListener(listener);
		}
	}

}
