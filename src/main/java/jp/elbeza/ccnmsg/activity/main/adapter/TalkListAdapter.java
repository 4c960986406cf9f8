package jp.elbeza.ccnmsg.activity.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.group.GroupModel;
import jp.elbeza.ccnmsg.service.push.CmsgPushLinkInfoModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.ccnmsg.view.AutoClickButton;
import jp.elbeza.ccnmsg.view.CmsgCircleImageView;
import jp.elbeza.pocketcolony.R;

/**
 * Adapter for the talk room list. Every list element must be a TalkModels.TalkRoomModel, because
 * getView casts it. A row can show an edit pane that is built on first use and added as the row's
 * second child.
 */
public class TalkListAdapter extends BaseAdapter {
    private View.OnClickListener editButtonHandler;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Taken once, in the constructor. Relative times are measured against this moment, not against
     * the time each row is drawn.
     */
    private Calendar now;
    private List list;
    private IconImageCacheManager cacheManager;
    private boolean animate = false;
    public static final int EDIT_BUTTON_DELETE = 1;
    public static final int EDIT_BUTTON_PEEK = 2;
    private ListView viewParent;
    private View selectedView;
    private int selectedPosition;

    private String myUserkey;

    public TalkListAdapter(Context context, List values, IconImageCacheManager cacheManager) {
        // Edit buttons report through the ListView's item click. The view and position are those
        // of the last row drawn in edit mode, and the id is the button id (EDIT_BUTTON_DELETE).
        // viewParent is only set inside getView.
        this.editButtonHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewParent.performItemClick(selectedView, selectedPosition, v.getId());
            }
        };
        this.inflater = LayoutInflater.from(context);
        this.now = Calendar.getInstance();
        this.context = context;
        this.list = values;
        this.cacheManager = cacheManager;

        myUserkey = CocoDirector.getInstance().getMyUserkey();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0. Item clicks from an edit button carry the button id in the id argument
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The parent must be a ListView, or this cast throws.
        viewParent = (ListView) parent;
        if (convertView == null) {
            view = inflater.inflate(R.layout.itm_n_talk_room_list, null);
        } else {
            view = convertView;
        }

        TalkModels.TalkRoomModel item = (TalkModels.TalkRoomModel) list.get(position);

        Calendar itemCal = Calendar.getInstance();
        itemCal.setTimeInMillis(item.rmd);
        TextView txtReg = (TextView) view.findViewById(R.id.i_txt_reg_time);
        txtReg.setText(DateFormatUtility.getTimeForPast(now, itemCal));

        TextView txtMsg = (TextView) view.findViewById(R.id.i_txt_last_message);
        txtMsg.setText(item.ltxt);

        // Show the push link label instead of the last message for a recently pushed room
        CmsgPushLinkInfoModel pushInfo = CmsgServiceLocator.getInstance().get_pushLinkInfo();
        // The push link label replaces the last message only when the stored push targets this
        // room's tid. Both branches set both views, because recycled rows keep the visibility of
        // their last use.
        if (pushInfo == null
                || TextUtils.isEmpty(pushInfo.tidStr)
                || !item.tid.equals(pushInfo.tidStr)) {
            view.findViewById(R.id.i_txt_last_message).setVisibility(View.VISIBLE);
            view.findViewById(R.id.i_txt_push_link).setVisibility(View.GONE);
        } else {
            long nowStamp = System.currentTimeMillis();
            // The label shows only while 0 < now - tidTimestamp < 307200 ms (about 5 minutes). A
            // missing, future or older timestamp shows the last message.
            if (pushInfo.tidTimestamp <= 0
                    || nowStamp - pushInfo.tidTimestamp >= 307200L
                    || nowStamp - pushInfo.tidTimestamp <= 0) {
                view.findViewById(R.id.i_txt_last_message).setVisibility(View.VISIBLE);
                view.findViewById(R.id.i_txt_push_link).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.i_txt_last_message).setVisibility(View.GONE);
                view.findViewById(R.id.i_txt_push_link).setVisibility(View.VISIBLE);
            }
        }


        FrameLayout layUnread = (FrameLayout) view.findViewById(R.id.i_lay_unread);
        TextView txtUnread = (TextView) view.findViewById(R.id.i_txt_unread);
        ImageView txtUnreadPlus = (ImageView) view.findViewById(R.id.i_txt_unread_plus);
        // Hidden first so a recycled row drops the previous room's count. It is shown only for a
        // positive count.
        layUnread.setVisibility(View.GONE);
        if (item.rz != null) {
            for (TalkModels.TalkMsgReadInfo info : item.rz) {
                // Only the entry for the own userkey counts. The loop stops at the first match,
                // even when its count is 0.
                if (info.uidenc.equals(myUserkey)) {
                    if (info.ucnt > 0) {
                        layUnread.setVisibility(View.VISIBLE);
                        txtUnread.setVisibility(View.VISIBLE);
                        txtUnread.setText(info.ucnt + "");
                        // Counts above 99 are capped. For example, 150 shows "99" plus the plus
                        // image.
                        if (info.ucnt > 99) {
                            txtUnread.setText(99 + "");
                            txtUnreadPlus.setVisibility(View.VISIBLE);
                        } else {
                            txtUnreadPlus.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }

        CmsgCircleImageView img_portrait = (CmsgCircleImageView) view.findViewById(R.id.i_img_portrait);
        int size = context.getResources().getDimensionPixelSize(R.dimen.cv_portrait_size);
        Bitmap url_portrait = null;
        // Type "C" uses the group photo. If the group is not found locally, no bitmap is loaded
        // and a placeholder is used below.
        if (item.type.equals("C")) {
            GroupModel m = CocoDirector.getInstance().getGroupDbManager().findGroup(item.grpid);
            if (m != null) {
                url_portrait = cacheManager.getImageBitmapFromUrlInSize(
                        m.photourl,
                        img_portrait, size, size, true);
            }
        } else {
            // With more than one participant, the own entry and entries without a thumbnail are
            // skipped. With exactly one participant, that entry is used whatever it holds. If
            // every entry is skipped, url_portrait stays null.
            int cdetailcnt = item.szdetail.size();
            for (TalkModels.TalkRoomModel.ParticipantDetail detail : item.szdetail) {
                if (cdetailcnt > 1) {
                    if (detail.uidenc.equals(myUserkey) || detail.photoThumbPath == null) {
                        continue;
                    }
                }
                url_portrait = cacheManager.getImageBitmapFromUrlInSize(
                        detail.photoThumbPath,
                        img_portrait, size, size, true);
                break;
            }
        }

        TextView txtTitle = (TextView) view.findViewById(R.id.i_txt_title);
        txtTitle.setText(item.getChatRoomTitleNoCnt(context));

        TextView txtCnt = (TextView) view.findViewById(R.id.i_txt_cnt);
        int cntAll = item.szdetail.size();
        // Type "Y" always shows the member count. Other types show it only above 2: 2 members hide
        // it, 3 show "3".
        if (item.type.equals("Y")) {
            view.findViewById(R.id.i_txt_cnt).setVisibility(View.VISIBLE);
            txtCnt.setText(cntAll + "");
        } else {
            if (cntAll > 2) {
                view.findViewById(R.id.i_txt_cnt).setVisibility(View.VISIBLE);
                txtCnt.setText(cntAll + "");
            } else {
                view.findViewById(R.id.i_txt_cnt).setVisibility(View.GONE);
            }
        }
        TextView txtTitle2 = (TextView) view.findViewById(R.id.i_txt_title);
        txtTitle2.setText(item.getChatRoomTitleNoCnt(context));

        // A null bitmap falls back to a placeholder: the single-person one for "N", the group one
        // for every other type.
        if (url_portrait != null) {
            img_portrait.setImageBitmap(url_portrait);
        } else if (item.type.equals("N")) {
            img_portrait.setImageResource(R.drawable.img_n_no_photo);
        } else {
            img_portrait.setImageResource(R.drawable.img_n_no_group_photo_small);
        }

        // The row root must be a FrameLayout. Index 1 is where the edit pane goes, so the inflated
        // layout must not have a second child of its own.
        FrameLayout lay = (FrameLayout) view;
        LinearLayout layout = (LinearLayout) lay.getChildAt(1);
        if (item.ui_edit) {
            if (layout == null) {
                layout = createEditPane();
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                param.gravity = Gravity.CENTER_VERTICAL;
                lay.addView(layout, param);
            }
            selectedView = view;
            selectedPosition = position;
            layout.setVisibility(View.VISIBLE);
            // Child 0 is the spacer and child 1 the delete button. Its pressed state is cleared
            // because rows are recycled.
            layout.getChildAt(1).setPressed(false);
            // The flag is cleared after the first row drawn in edit mode, so only that row
            // animates. The button starts 100 ms after the spacer.
            if (animate) {
                Animation ani1 = createAnimation();
                Animation ani2 = createAnimation();
                ani2.setStartOffset(100);
                layout.getChildAt(0).startAnimation(ani1);
                layout.getChildAt(1).startAnimation(ani2);
                animate = false;
            }
        } else if (layout != null) {
            layout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Set the flag before redrawing, so that getView sees it.
     */
    public void notifyDataSetChanged(boolean animate) {
        this.animate = animate;
        notifyDataSetChanged();
    }

    /**
     * A translucent overlay. The weight-1 spacer takes the free width and pushes the delete button
     * to the right edge.
     */
    private LinearLayout createEditPane() {
        LinearLayout lay = new LinearLayout(context);
        lay.setBackgroundColor(0x33ffffff);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
        lay.setPadding(padding, 0, padding, 0);
        lay.setOrientation(LinearLayout.HORIZONTAL);

        View page_spacer = new View(context);
        page_spacer.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 2);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 1;
        page_spacer.setVisibility(View.INVISIBLE);
        lay.addView(page_spacer, params);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_VERTICAL;
        param.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_5);
        lay.addView(createEditButton(EDIT_BUTTON_DELETE,
                R.string.l_common_delete), param);
        return lay;
    }

    protected Button createEditButton(int id, int resid) {
        int ll_pd = context.getResources().getDimensionPixelSize(R.dimen.cv_dp_10);
        Button btn = new AutoClickButton(context);
        btn.setOnClickListener(editButtonHandler);
        btn.setBackgroundResource(R.drawable.btn_cmsg_txt_delete);
        btn.setId(id);
        btn.setPressed(false);
        btn.setPadding(ll_pd, 0, ll_pd, 0);

        return btn;
    }

    /**
     * Fades in from alpha 0 while sliding from -30 px to 0, both over 300 ms.
     */
    protected Animation createAnimation() {
        AnimationSet set = new AnimationSet(true);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300);
        set.addAnimation(alpha);
        TranslateAnimation translate = new TranslateAnimation(-30, 0, 0, 0);
        translate.setDuration(300);
        set.addAnimation(translate);
        return set;
    }
}
