/*
 * A chat message row built entirely in code: a horizontal LinearLayout holding a round portrait
 * and a RelativeLayout with a nickname, a FrameLayout slot for an IBubbleContentView, a
 * time/status text, a read-count text and a resend button. The constructor builds this tree.
 * setContent then puts a content view into the slot, and setMessageData stores the message, passes
 * it to that content view, rearranges the row for sent, received or system-style messages, and
 * sets the fade. tick can be called again to keep fading messages with status "V" toward their
 * deadline. Click handlers route to the content view, the activity's edit and profile handling, or
 * a resend/delete dialog, and deletion goes through the activity's database manager and message
 * list.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting.BubbleColorTheme;
import jp.elbeza.ccnmsg.activity.talk.bubble.IBubbleContentView.BackgroundMode;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgReadInfo;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.AutoClickButton;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TalkBubble
 */
public class TT_TalkBubble extends LinearLayout implements IBubbleInterface {

	// member variable ----
	private CmsgTalkActivity activity;
	/**
	 * The view shown in the i_lay_content slot; null until setContent runs, and setMessageData and
	 * changeLayout rely on it being set by then.
	 */
	private IBubbleContentView content_view;
	/**
	 * Used only to load sender portrait thumbnails in changeLayout.
	 */
	private IconImageCacheManager cacheManager;

	/**
	 * True for one-to-one rooms. Sent messages then get a sent or viewed icon from the activity's
	 * target read time, and others' nicknames stay hidden. When false, a per-message read count is
	 * shown instead.
	 */
	private boolean isThreadType121 = false;

	// data ----
	private TalkMessageModel msg_data = null;

	/**
	 * Fields are stored before the view tree is built; the views are created with the activity's
	 * base context.
	 */
	public TT_TalkBubble(CmsgTalkActivity activity, IconImageCacheManager cacheManager, boolean isThreadType121) {
		super(activity.getBaseContext());
		this.activity = activity;
		this.cacheManager = cacheManager;
		this.isThreadType121 = isThreadType121;

		this.createBubbleView(activity.getBaseContext());
	}

	public IBubbleContentView getContentView() {
		if (content_view != null) {
			return content_view;
		} else {
			return null;
		}
	}

	/**
	 * Links the content back to this bubble and clears the slot first, so the slot holds one
	 * content view at a time. Call this before setMessageData, which attaches listeners to the
	 * content and reads its background mode.
	 */
	public void setContent(IBubbleContentView content) {
		content_view = content;
		content_view.setBubble(this);
		FrameLayout fl_content_view = (FrameLayout) this.findViewById(R.id.i_lay_content);
		if (fl_content_view.getChildCount() > 0) {
			fl_content_view.removeAllViews();
		}
		fl_content_view.addView((View) content_view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Returns -1 when no content has been set, so callers can tell an empty bubble from any type
	 * the content reports.
	 */
	public int getContentType() {
		if (content_view == null) {
			return -1;
		}

		return content_view.getType();
	}

	public CmsgTalkActivity getActivity() {
		return this.activity;
	}

	/**
	 * Null until setMessageData has given this bubble a message.
	 */
	public String getMessageId() {
		if (msg_data == null) {
			return null;
		}

		return msg_data.mid;
	}

	/**
	 * Fades only messages with status "V" that are not date separators and have ui_rtime of at
	 * least 1000. ui_rtime is treated as an absolute deadline in milliseconds. The bubble stays
	 * fully opaque while more than half of ui_total_rtime remains, then fades linearly to 0.
	 * Example: total 60000 and 15000 left gives 30000/60000 = 0.5 alpha. Every other case resets
	 * alpha to 1, which matters when the row is refilled with a new message.
	 */
	public void tick() {
		if (msg_data != null && msg_data.sta != null && msg_data.sta.equals("V") && !msg_data.ui_date_sep) {
			if (msg_data.ui_rtime >= 1000) {
				// Remaining time until the deadline; a deadline already passed is clamped to 0,
				// which gives alpha 0.
				long currtime = msg_data.ui_rtime - (System.currentTimeMillis());
				if (currtime < 0) {
					currtime = 0;
				}
				if (currtime > (msg_data.ui_total_rtime / 2)) {
					this.setBubbleAlpha(1.0f);
				} else {
					float total_time = msg_data.ui_total_rtime;
					// Doubling maps the second half of the time span onto the range 0 to 1. The
					// float operands avoid integer division.
					float r_time = currtime * 2;
					float a_time = r_time / total_time;
					this.setBubbleAlpha(a_time);
				}

			} else {
				this.setBubbleAlpha(1.0f);
			}
		} else {
			this.setBubbleAlpha(1.0f);
		}
	}

	/**
	 * When showWarnMsg is set, deletion runs only from the confirm dialog's button callback;
	 * otherwise it runs at once. focusToItem decides whether the in-memory list is also updated.
	 */
	public void deleteBubbleMessage(final boolean focusToItem, boolean showWarnMsg) {
		if (showWarnMsg) {
			String talkMessage;
			talkMessage = activity.getString(R.string.m_talk_want_to_delete_msg);
			new SimpleConfirmDialog(null, talkMessage,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							doDeleteMessage(focusToItem);
						}
					})
					.show(activity.getSupportFragmentManager(), null);
		} else {
			doDeleteMessage(focusToItem);
		}
	}

	/**
	 * isMine compares the current user's key with the sender key. The content view receives the
	 * data before changeLayout, and tick runs at the end so the first frame already has the right
	 * alpha. The listeners are attached to the content view on every call.
	 */
	public void setMessageData(TalkMessageModel data, BubbleColorTheme bt) {
		msg_data = data;
		boolean isMine = (CocoDirector.getInstance().getMyUserkey()).equals(msg_data.sndenc);

		if (content_view != null) {
			content_view.setContentData(this, data, bt, isMine);
		}
		changeLayout(msg_data, isMine, bt);

		this.tick();

		((View) content_view).setOnClickListener(content_clicker);
		((View) content_view).setOnLongClickListener(content_long_clicker);
	}

	/**
	 * Each child gets an id, so that the RelativeLayout rules can refer to siblings and
	 * changeLayout can find the views again with findViewById.
	 */
	@SuppressWarnings("deprecation")
	private void createBubbleView(Context context) {
		// TalkBubble는 LinearLayout의 Wrapper이다.
		int space01 = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_1);
		int space02 = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_2);
		int space05 = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_5);
		int space06 = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_6);
		int space10 = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
		int space12 = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_12);

		// add portrait
		this.setOrientation(LinearLayout.HORIZONTAL);
		CmsgCircleImageView portraitView = new CmsgCircleImageView(context);
		portraitView.setId(R.id.i_img_portrait);
		portraitView.setBorderColor(getResources().getColor(R.color.light_gray));
		portraitView.setBorderWidth(0);
		portraitView.setOnClickListener(portraitClicker);
		int portraitSize = getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
		LinearLayout.LayoutParams portraitLayoutParams = new LinearLayout.LayoutParams(portraitSize, portraitSize);
		portraitLayoutParams.leftMargin = space12;
		portraitLayoutParams.topMargin = space06;
		portraitLayoutParams.rightMargin = space06;
		portraitLayoutParams.bottomMargin = space06;
		this.addView(portraitView, portraitLayoutParams);

		// add content holder : contains nickname, contentView, status.
		RelativeLayout contentHolder = new RelativeLayout(context);
		contentHolder.setId(R.id.i_lay_content_holder);
		// A width of 0 with weight 1 makes the holder take all horizontal space the portrait
		// leaves.
		LinearLayout.LayoutParams contentHolderLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		contentHolderLayoutParams.weight = 1;
		contentHolderLayoutParams.topMargin = space06;
		contentHolderLayoutParams.bottomMargin = space06;

		this.addView(contentHolder, contentHolderLayoutParams);

		RelativeLayout.LayoutParams statusParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// add nickname view
		TextView tv_nickname = new TextView(context);
		tv_nickname.setId(R.id.i_txt_nickname);
		tv_nickname.setTextSize(12);
		tv_nickname.setGravity(Gravity.CENTER);
		tv_nickname.setSingleLine();

		RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The nickname is left-aligned with the content slot, which sits below it.
		nameParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.i_lay_content);

		contentHolder.addView(tv_nickname, nameParam);

		// add content view
		FrameLayout contentView = new FrameLayout(context);
		contentView.setId(R.id.i_lay_content);

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.i_txt_nickname);

		contentHolder.addView(contentView, contentLayoutParams);

		// add STATUS view
		TextView statusView = new TextView(context);
		statusView.setId(R.id.i_txt_status);
		statusView.setTextSize(12);
		statusView.setCompoundDrawablePadding(space01);
		statusView.setGravity(Gravity.CENTER);
		statusView.setSingleLine();

		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The time/status text goes under the content; changeLayout later adds left or right
		// alignment depending on the sender.
		statusParams.addRule(RelativeLayout.BELOW, R.id.i_lay_content);
		statusView.setPadding(1, 0, 0, 0);
		contentHolder.addView(statusView, statusParams);

		TextView readCntView = new TextView(context);
		readCntView.setId(R.id.i_txt_read_cnt);
		readCntView.setTextSize(12);
		readCntView.setCompoundDrawablePadding(space01);
		readCntView.setGravity(Gravity.CENTER);
		readCntView.setSingleLine();
		
		RelativeLayout.LayoutParams readCntParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		readCntParams.addRule(RelativeLayout.BELOW, R.id.i_lay_content);
		// The read count sits on the same row, just right of the status text.
		readCntParams.addRule(RelativeLayout.RIGHT_OF, R.id.i_txt_status);
		readCntView.setPadding(0, 0, 0, 0);
		contentHolder.addView(readCntView, readCntParams);

		AutoClickButton b = new AutoClickButton(context);
		b.setBackgroundResource(R.drawable.btn_n_talk_resend);
		b.setId(R.id.i_btn_send_failed);
		b.setOnClickListener(resendClicker);
		RelativeLayout.LayoutParams bi = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.cv_talk_send_fail_button_width), getResources().getDimensionPixelSize(R.dimen.cv_talk_send_fail_button_height));

		// The resend button occupies the status position under the content and is made visible
		// only for failed sent messages.
		bi.addRule(RelativeLayout.BELOW, R.id.i_lay_content);
		bi.addRule(RelativeLayout.ALIGN_LEFT, R.id.i_lay_content);
		contentHolder.addView(b, bi);

	}

	/**
	 * Always deletes the stored message by its id. Only with focusToItem does it also mark the
	 * model "R", remove it from the activity's list and refresh the adapter; otherwise the list
	 * and adapter are left as they are.
	 */
	private void doDeleteMessage(boolean focusToItem) {
		activity.mTalkMsgDbManager.deleteMsg(msg_data.mid);

		if (focusToItem) {
			msg_data.sta = "R";
			this.activity.msg_list.remove(msg_data);
			this.activity.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * View.setAlpha exists only from API 11, so older devices get a zero-length AlphaAnimation
	 * with fillAfter, which holds the alpha after it ends.
	 */
	public void setBubbleAlpha(float alpha) {
		if (Build.VERSION.SDK_INT < 11) {
			AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
			alphaAnim.setDuration(0);
			alphaAnim.setFillAfter(true);
			this.startAnimation(alphaAnim);
		} else {
			this.setAlpha(alpha);
		}
	}

	@SuppressWarnings("deprecation")
	private void changeLayout(TalkMessageModel msg, boolean font_color, BubbleColorTheme bt) {
		RelativeLayout rlContentHolder = (RelativeLayout) findViewById(R.id.i_lay_content_holder);
		FrameLayout flContent = (FrameLayout) findViewById(R.id.i_lay_content);
		TextView txtNickName = (TextView) findViewById(R.id.i_txt_nickname);

		if (msg.mtype != 0 && msg.mtype != 11) {
			txtNickName.setVisibility(View.GONE);

			CmsgCircleImageView ivPortrait = (CmsgCircleImageView) findViewById(R.id.i_img_portrait);
			TextView statusView = (TextView) this.findViewById(R.id.i_txt_status);
			TextView txtReadCnt  = (TextView) findViewById(R.id.i_txt_read_cnt);

			findViewById(R.id.i_txt_status).setVisibility(View.VISIBLE);

			boolean flagStatusAlignContentView = (content_view.getBackgroundMode() == BackgroundMode.FULL);
			// A new params object for the slot on each call, so alignment rules from an earlier
			// message do not carry over to the slot.
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.BELOW, R.id.i_txt_nickname);
			
			LinearLayout.LayoutParams lpContentHolder = (LinearLayout.LayoutParams) rlContentHolder.getLayoutParams();
			
			int minimumMargin = getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
			int spaceForStatus10 = getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
			int marginOtherTalk = getResources().getDimensionPixelSize(R.dimen.cv_dp_15);
			int spaceForStatus20 = getResources().getDimensionPixelSize(R.dimen.cv_dp_20);
			int avatarSpace = getResources().getDimensionPixelSize(R.dimen.cv_dp_60);
			int margin = getResources().getDimensionPixelSize(R.dimen.cv_dp_40);

			int disp_background = 0;
			// The status params are changed in place, so rules persist between calls. Each branch
			// therefore clears the opposite alignment with 0 before setting its own.
			RelativeLayout.LayoutParams statusParam = (RelativeLayout.LayoutParams) statusView.getLayoutParams();

			CharSequence disp_time = DateFormatUtility.getTimeOnly(msg.rd);
			// Sent by me: the portrait is hidden and the holder moves to index 0 with a wide left
			// margin. Together with ALIGN_PARENT_RIGHT on the content, this pushes the bubble to
			// the right edge.
			if (font_color) {// from me
				// remove from parent and re-add at the front
				ivPortrait.setVisibility(View.GONE);
				// The holder is removed and added again at index 0, because addView with an index
				// is how its position in the row changes.
				this.removeView(rlContentHolder);
				lpContentHolder.leftMargin = avatarSpace;
				lpContentHolder.rightMargin = minimumMargin;
				this.addView(rlContentHolder, 0, lpContentHolder);

				if (flagStatusAlignContentView) {
					statusParam.addRule(RelativeLayout.ALIGN_RIGHT, 0);
					statusParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.i_lay_content);
				} else {
					statusParam.addRule(RelativeLayout.ALIGN_RIGHT, 0);
					statusParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.i_lay_content);
				}
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

				contentParams.setMargins(0, minimumMargin, marginOtherTalk, 0);

				if (bt != null) {
					disp_background = bt.disp_m;
					statusView.setTextColor(bt.name_c_m);
					txtNickName.setTextColor(bt.name_c_m);
					txtReadCnt.setTextColor(bt.name_c_m);
				}

				// "W" (sending) shows a progress icon with no time. "F" hides the status and shows
				// the resend button. Any other status shows the time with a read indicator.
				if (msg.sta.equals("W")) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_bubble_send_ing, 0);
					statusView.setText("");
					findViewById(R.id.i_btn_send_failed).setVisibility(View.GONE);
					txtReadCnt.setVisibility(View.GONE);
				} else if (msg.sta.equals("F")) {
					statusView.setVisibility(View.GONE);
					findViewById(R.id.i_btn_send_failed).setVisibility(View.VISIBLE);
					statusView.setText(disp_time);
					txtReadCnt.setVisibility(View.GONE);
					
				} else {
					statusView.setVisibility(View.VISIBLE);
					findViewById(R.id.i_btn_send_failed).setVisibility(View.GONE);

					if (isThreadType121) {
						// A message at or before the partner's target read time gets the send_done
						// icon; a later one gets send_viewed.
						if (msg.rd <= activity.getTargetReadTime()) {
							statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_bubble_send_done, 0);
						} else {
							statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_bubble_send_viewed, 0);
						}
						statusView.setText(disp_time);
						txtReadCnt.setVisibility(View.GONE);
					} else {
						// Counts the other participants whose read position is at or past this
						// message. Example: a message rd of 80 with entries me at 200, A at 100
						// and B at 50 counts only A, so "1" is shown. A null list gives 0.
						ArrayList<TalkMsgReadInfo> readInfos = activity.getTalkRoomReadInfo();
						
						int readCnt = 0;
						if (readInfos != null) {
							String myUidenc = CocoDirector.getInstance().getMyUserkey();
							
							for (TalkMsgReadInfo readAt : readInfos) {
								// 내 메시지(rd)보다 더 읽은 사람이면 cnt를 증가시킨다.
								if (!TextUtils.equals(readAt.uidenc, myUidenc) && readAt.rd >= msg.rd) {
									readCnt++;
								}
							}
						}
						
						if (readCnt > 0) {
							statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_bubble_send_done, 0);
							txtReadCnt.setVisibility(View.VISIBLE);
							txtReadCnt.setText("" + readCnt);
						} else {
							statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_bubble_send_viewed, 0);
							txtReadCnt.setVisibility(View.GONE);
							txtReadCnt.setText("" + readCnt);
						}
						statusView.setText(disp_time);
					}
					
					
				}

			} else {
				// Received: the portrait is shown. In one-to-one rooms the nickname is INVISIBLE
				// rather than GONE, so it keeps its height and the content still sits below it.
				ivPortrait.setVisibility(View.VISIBLE);
				
				if (isThreadType121) {
					txtNickName.setVisibility(View.INVISIBLE);
				} else {
					
					txtNickName.setVisibility(View.VISIBLE);
				}
				

				findViewById(R.id.i_btn_send_failed).setVisibility(View.GONE);
				// The holder is re-added at the end, after the portrait, with no left margin and a
				// right margin that keeps received bubbles off the right edge.
				this.removeView(rlContentHolder);
				lpContentHolder.leftMargin = 0;
				lpContentHolder.rightMargin = margin;
				this.addView(rlContentHolder, lpContentHolder);

				if (flagStatusAlignContentView) {
					statusParam.addRule(RelativeLayout.ALIGN_LEFT, 0);
					statusParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.i_lay_content);
				} else {
					statusParam.addRule(RelativeLayout.ALIGN_LEFT, 0);
					statusParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.i_lay_content);
				}
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

				if (bt != null) {
					disp_background = bt.disp_o;
					statusView.setTextColor(bt.name_c_o);
					txtNickName.setTextColor(bt.name_c_o);
				}

				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				statusView.setText(disp_time);
				// Sender details are looked up by key. A missing participant, an empty nickname, a
				// photo path of 3 characters or fewer, or a null bitmap from the cache each fall
				// back to the unknown-user text or the no-photo image.
				TalkRoomModel.ParticipantDetail p = activity.getParticipantInfo(msg.sndenc);
				if (p != null) {
					// set nick name
					if (p.nickname != null && p.nickname.length() > 0) {
						txtNickName.setText(p.nickname);
					} else {
						txtNickName.setText(R.string.l_common_unknown_user);
					}

					// set portrait
					if (p.photoThumbPath != null && p.photoThumbPath.length() > 3) {
						int size = activity.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
						Bitmap thumb = this.cacheManager.getImageBitmapFromUrlInSize(p.photoThumbPath, ivPortrait, size, size, true);
						if (thumb != null) {
							ivPortrait.setImageBitmap(thumb);
						} else {
							ivPortrait.setImageResource(R.drawable.img_n_no_photo);
						}
					} else {
						ivPortrait.setImageResource(R.drawable.img_n_no_photo);
					}
				} else {
					ivPortrait.setImageResource(R.drawable.img_n_no_photo);
					txtNickName.setText(R.string.l_common_unknown_user);
				}
				
				txtReadCnt.setVisibility(View.GONE);
			}

			// The new slot params and the changed status params are applied only after both
			// branches have filled them in.
			flContent.setLayoutParams(contentParams);
			statusView.setLayoutParams(statusParam);
			// BackgroundMode NONE strips the slot's background and padding. Otherwise the theme's
			// resource is applied only when it is positive, so a null theme leaves disp_background
			// at 0 and the current background stays in place.
			if (content_view.getBackgroundMode() == BackgroundMode.NONE) {
				flContent.setBackgroundDrawable(null);
				flContent.setPadding(0, 0, 0, 0);
			} else {
				if (disp_background > 0)
					flContent.setBackgroundResource(disp_background);
			}

		} else {
			// System-style row: every sender-specific view is hidden, and the content is drawn
			// full width and centered on the system background.
			findViewById(R.id.i_img_portrait).setVisibility(View.GONE);
			findViewById(R.id.i_txt_status).setVisibility(View.GONE); // 시간 표기
			findViewById(R.id.i_txt_read_cnt).setVisibility(View.GONE); // 읽음 표기
			findViewById(R.id.i_btn_send_failed).setVisibility(View.GONE);
			txtNickName.setVisibility(View.GONE);

			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			flContent.setLayoutParams(contentParams);
			flContent.setBackgroundResource(R.drawable.bgi_n_talk_sys_msg_x);

			int dp4 = getResources().getDimensionPixelSize(R.dimen.cv_dp_4);
			// This branch gives the holder equal 4dp side margins but does not move it within the
			// row.
			LinearLayout.LayoutParams lpContentHolder = (LinearLayout.LayoutParams) rlContentHolder.getLayoutParams();
			lpContentHolder.leftMargin = dp4;
			lpContentHolder.rightMargin = dp4;
			rlContentHolder.setLayoutParams(lpContentHolder);

		}
	}

	/**
	 * Returns false for a null or empty URL. Otherwise it opens the URL in
	 * CmsgWebDialogOpenerActivity and returns true to report that the link was handled.
	 */
	@Override
	public boolean openCmsgInnerLink(String url) {
		if (url == null || "".equals(url)) {
			return false;
		}

		DebugManager.printLog("---------- onWebLinkClickL url = " + url + " ----------");

		activity.startActivity(CmsgWebDialogOpenerActivity.newIntent(activity, url));
		return true;
	}

	// Listener ---- ----
	private OnClickListener content_clicker = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first argument is true when ui_rtime is above 60000 ms; for example 90000 gives
			// true. The raw value is passed along as well.
			content_view.onClicked(msg_data.ui_rtime > (60 * 1000), msg_data.ui_rtime);
			DebugManager.printLog("poketalk", " === 1 ==== onClick");
		}
	};

	/**
	 * Returning true marks the long press as handled, so no normal click follows it.
	 */
	private OnLongClickListener content_long_clicker = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DebugManager.printLog("poketalk", " === 2 ==== OnLongClickListener");
			activity.showBubbleEditButton(content_view);
			return true;
		}
	};

	/**
	 * Failed-send dialog: the first button resends, the second deletes the bubble without a
	 * further prompt.
	 */
	private OnClickListener resendClicker = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String talkMsg = activity.getString(R.string.e_talk_send_failed);
			new SimpleConfirmDialog(null, talkMsg, R.string.l_talk_resend,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,	int arg1) {

							// With no network the model is set back to "F" and the list refreshed,
							// so the resend button shows again and nothing is sent.
							if (!CmsgServiceLocator.getInstance().isNetworkConnected()) {
								msg_data.sta = "F";
								activity.adapter.notifyDataSetChanged();
								return;
							}

							String photoFilePath = null;
							boolean isPhoto = false;

							// Looks for pokeshot.filepath in the message JSON. A parse error or a
							// missing key leaves the path null, and the message is then resent as
							// a normal message.
							try {
								JSONObject json = new JSONObject(msg_data.mdata);
								JSONObject photoFilePathJson = json.getJSONObject("pokeshot");
								photoFilePath = photoFilePathJson.getString("filepath");
							} catch (JSONException e) {
							}

							// The message counts as a photo only for type 12 with a path longer
							// than 5 characters.
							if (msg_data.mtype == 12 && photoFilePath != null && photoFilePath.length() > 5) {
								isPhoto = true;
							}

							if (isPhoto == true) {
								// A photo is uploaded again from its local path, and this failed
								// bubble is then removed from storage and from the list.
								activity.mCmsgSendMessageDelegater.sendPhotoToAmasonS3Path(photoFilePath);

								deleteBubbleMessage(true, false);
								activity.adapter.notifyDataSetChanged();

							} else {
								// Any other message is marked "W" and sent again with its original
								// text, data, type and rd. ui_rtime is narrowed to int for the
								// call.
								msg_data.sta = "W";
								activity.mCmsgSendMessageDelegater.sendMessage(	msg_data.txt, msg_data.mdata, msg_data.mtype, msg_data.rd, (int) msg_data.ui_rtime, false);
								activity.adapter.notifyDataSetChanged();
							}
						}
					},
					R.string.l_talk_delete,

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							deleteBubbleMessage(true, false);
						}
					}
					).show(activity.getSupportFragmentManager(), null);

		}
	};

	/**
	 * Ignores taps when the sender is not a known participant. Otherwise it refreshes the friend
	 * model's relation from CocoDirector before handing it to the activity's profile listener.
	 */
	private OnClickListener portraitClicker = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// load user detail info.
			TalkRoomModel.ParticipantDetail participant = activity.getParticipantInfo(msg_data.sndenc);
			if (participant != null) {
				FriendModel friendData = participant.getFriendModel();
				friendData.relation = CocoDirector.getInstance().getRelation(friendData.userkey);
				activity.profileListener.onClick(0, friendData);
			}
		}
	};


	/**
	 * Passes the given message straight to the activity, which handles the report.
	 */
	public void reportBubbleMessage(TalkModels.TalkMessageModel msg) {

		this.activity.reportBubbleMessage(msg);
	}
}
