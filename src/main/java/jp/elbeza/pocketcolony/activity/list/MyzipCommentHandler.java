/*
 * Runs a screen that shows one board thread and its comments. The top of the list is a header view
 * with the poster's body image, nickname, text, photo, comment count and reaction counts. Below it
 * a ListView holds the comments, filled by MyzipCommentListAdapter. initList reads the launch
 * Bundle in one of two ways: it either takes a thread and fetches its comments over RPC through
 * fetchCommentList, or it takes a ThreadDetail that already carries the comments. Taps go through
 * handleButtons, and dialog results go through handlePopupButtons, where request codes lead to
 * deleting, reporting, muting and blocking, each on its own background thread. Most tap handlers
 * first call removeAllReactionWindow, so a tap that only closes an open reaction picker does
 * nothing else.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.adapter.MyzipCommentListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.MyzipCommentWriteActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.block.ReportM;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.service.social.TimelineThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.utility.block.BlockThreadUtil;
import jp.elbeza.pocketcolony.view.BbsReactionSelectView;

/**
 * Supplies the header, body and footer views and the list setup for the base list handler, and
 * answers its button, dialog and activity-result callbacks.
 */
public class MyzipCommentHandler extends AbstractBaseListUIHandler
{

    // Intent & Requcest Code
    public	static final String INTENT_TYPE_BOARD		= "INTENTTYPE";
    /**
     * Bundle key for a MyBbsM.Thread, read when INTENT_TYPE_BOARD is true.
     */
    public	static final String OBJECT_NAME				= "MYBBS";
    /**
     * Bundle key for a MyBbsM.ThreadDetail, read when INTENT_TYPE_BOARD is false.
     */
    public	static final String OBJECT_COMMENT_LIST		= "MYBBSLIST";
    /**
     * Request code passed to startActivityForResult for the comment-writing screen;
     * onActivityResult compares its first argument with this value.
     */
    public static final int COMMENT_WRITE_COMPLETE		= 1;
    /**
     * Page size sent as "rowcnt" on each comment-list request.
     */
    public static final int ROWCNT = 20;
    /**
     * Set in getBody from the list view passed in; it keeps the list margins applied there.
     */
    private ListView lv							;
    private FrameLayout.LayoutParams listFllp			;

    /**
     * Scratch view and layout-param fields that several layout methods reuse one after another;
     * each assignment overwrites the last, so they hold no state that lasts between methods.
     */
    private	LinearLayout				ll				;
    private	LinearLayout.LayoutParams	lllp			;
    private	FrameLayout					fl				;
    private	FrameLayout.LayoutParams	fllp			;
    private	ImageView					ivbody			;
    private	ImageView					iv				;
    private	TextView					tv				;
    private	TextView					tvresnum		;
    private	Button						btn				;
    private	Button						bcolonian		;
    private	Button						bedit			;
    private	Button						btrash			;
    private	ImageButton					ib				;
    private	ImageView					ivCommentIcon	;
    /**
     * The comment, disabled-comment and cancel-edit buttons are found in getFooter; initList and
     * updateEditMode switch their visibility later.
     */
    private Button commentButton;
    private Button commentDisButton;
    private Button cancelEditButton;
    private Button btnReport;
    private ImageView ivfriend;

    /**
     * Set in initList from ImageCacheManager.getInstance and used for every profile and photo
     * load, and also handed to each new adapter.
     */
    private	ImageCacheManager	cacheManager						;
    /**
     * The thread shown in the header. initList sets it from one of the two Bundle paths; reaction
     * taps, comment writes and deletions then change its counts in place.
     */
    private	MyBbsM.Thread		bbs									;
    private MyzipCommentListAdapter adapter;
    /**
     * Replaced by each successful fetch in fetchCommentList; every new adapter is built from
     * whatever this holds at that moment.
     */
    private MyBbsM.Comments			comments;
    /**
     * True when the screen was opened with a bare thread and must fetch its comments; false when a
     * ThreadDetail came with the comments already loaded.
     */
    private	boolean				intentType = false					;
    /**
     * True when the viewer's mid equals bbs.omid, or, after a fetch, when at least one loaded
     * comment has the viewer's mid; once set true it is never reset.
     */
    public	boolean				ismypost ;
    /**
     * Only filled on the ThreadDetail path; isThreadWritable reads its pks flag, so on the fetch
     * path writing is treated as off.
     */
    MyBbsM.ThreadDetail			threadDetail	;
    /**
     * Screen width divided by 640, used to scale design sizes; for a 1080-pixel-wide screen it is
     * 1.6875, so a 534-unit width becomes 901 pixels.
     */
    private double				SCR_WIDTH = 0;

    // コメントやお知らせ、伝言リストから遷移されたかどうかを表すフラグ
    private boolean isFromMyNews = false;
    /**
     * Compared with the viewer's mid in setEditButton, isMyBbs and updateEditMode to decide
     * whether owner-only controls appear.
     */
    private int bbsowner_userid;
    private String bbsowner_coloniannickname;
    private TextView bbsTitleTextView = null;

    // pokeshot 通信中画像の関連
    private FrameLayout iLayPokeshow = null;
    private ImageView iPokeshowNoimage = null;

    // 通報/非表示/ミュート/ブロック用データ
    private MyBbsM.Bbs2MenuList menuData = null;

    // 現在時刻(ミリ秒)
    private long now;
    BbsReactionSelectView bbsReactionSelectView = null; // リアクション選択表示中のView
    private View reactionSelectingConvertView = null; // リアクション選択中の場合、付随するHeaderViewオブジェクトをこのメンバ変数内に保持
    private boolean bbs_reaction_inservice = false; // リアクション機能が提供中であればtrueに設定

    // リアクション選択肢のクリックリスナー
    View.OnClickListener reactionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles a choice in the reaction picker. The first "_"-separated part of the tag is
            // parsed as a type from 1 to 6; type n adds one to reactions[n-1] and sets reacting to
            // n, so a tag of "3" raises reactions[2] and sets reacting to 3. Any other number
            // changes no count but is still sent.
            if (v==null) return;
            int reaction_type = 0;
            String tag = (String) v.getTag();
            DebugManager.printLog("---------- reactionClickListener tag = " + tag + " ----------");
            String[] opts = tag.split("_");
            reaction_type = Integer.parseInt(opts[0]);
            if (reaction_type == 1) {
                bbs.reactions[0]++;
                bbs.reacting = 1;
            } else if (reaction_type == 2) {
                bbs.reactions[1]++;
                bbs.reacting = 2;
            } else if (reaction_type == 3) {
                bbs.reactions[2]++;
                bbs.reacting = 3;
            } else if (reaction_type == 4) {
                bbs.reactions[3]++;
                bbs.reacting = 4;
            } else if (reaction_type == 5) {
                bbs.reactions[4]++;
                bbs.reacting = 5;
            } else if (reaction_type == 6) {
                bbs.reactions[5]++;
                bbs.reacting = 6;
            }
            // The local counts are already changed before the request goes out, and sendReaction's
            // callback does not read the server reply, so the header shows the new count at once.
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
            sendReaction(bbs.omid, bbs.tno, 0, reaction_type, false);
            AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReaction(isMyBbs());

            // Refreshes the header that opened the picker before removeReactionWindow runs,
            // because that call sets reactionSelectingConvertView to null.
            if (reactionSelectingConvertView != null) {
                refreshReactionHist(reactionSelectingConvertView, bbs);
            }

            removeReactionWindow();
        }
	};
	

    /**
     * This screen has no bottom view, title bitmap or top view, so these hooks return null.
     */
    @Override
	public View getBottom() {
        return null;
    }

    @Override
	public Bitmap getTitleBitmap() {
        return null;
    }

    /**
     * Inflates the title bar and sizes each child as a design number times mFactorSW; btn, fllp
     * and lllp are reused for every child in turn.
     */
    @Override
	public View getHeader() {
        // xml読み込みなど
        LayoutInflater factory = LayoutInflater.from(getBaseContext());
        LinearLayout header;
        header = (LinearLayout) factory.inflate(R.layout.hdr_kejiban_comment, new LinearLayout(getBaseContext()));

        fl = (FrameLayout) header.findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int)(122*mFactorSW);
        fl.setLayoutParams(lllp);
        iv = (ImageView) header.findViewById(R.id.kejiban_header_title);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int)(244*mFactorSW);
        fllp.height = (int)(60*mFactorSW);
        fllp.leftMargin = (int)(198*mFactorSW);
        fllp.topMargin = (int)(7*mFactorSW);
        iv.setLayoutParams(fllp);
        // The back, help and close-all buttons share the btn field; only the layout params differ.
        btn = (Button) header.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int)(70*mFactorSW);
        fllp.height = (int)(74*mFactorSW);
        fllp.leftMargin = (int)(18*mFactorSW);
        fllp.topMargin = (int)(10*mFactorSW);
        btn.setLayoutParams(fllp);
        btn = (Button) header.findViewById(R.id.i_btn_help);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int)(120*mFactorSW);
        fllp.height = (int)(76*mFactorSW);
        fllp.leftMargin = (int)(100*mFactorSW);
        fllp.topMargin = (int)(9*mFactorSW);
        btn.setLayoutParams(fllp);
        btn = (Button) header.findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int)(72*mFactorSW);
        fllp.height = (int)(78*mFactorSW);
        fllp.leftMargin = (int)(552*mFactorSW);
        fllp.topMargin = (int)(10*mFactorSW);
        btn.setLayoutParams(fllp);

        ll = (LinearLayout) header.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.height = (int)(95*mFactorSW);
        fllp.setMargins((int)(13*mFactorSW),0,(int)(13*mFactorSW),0);
        ll.setLayoutParams(fllp);
        tv = (TextView) header.findViewById(R.id.kejibanname);
        fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
        fllp.width = (int)(560*mFactorSW);
        fllp.height = (int)(68*mFactorSW);
        fllp.topMargin = (int)(20*mFactorSW);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34*mFactorSW));
        // 最後だけ、クラスメンバに持たせる
        bbsTitleTextView = tv;

        // Top and middle background strips of the list frame, both 614 design units wide.
        iv = (ImageView) header.findViewById(R.id.bg_list2_top);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(614*mFactorSW);
        lllp.height = (int)(24*mFactorSW);
        iv.setLayoutParams(lllp);
        iv = (ImageView) header.findViewById(R.id.bg_list2_mid);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(614*mFactorSW);
        iv.setLayoutParams(lllp);
        return header;
    }

    /**
     * Inflates the comment frame and inserts the given list view into it with 26-unit side
     * margins; with a null list view the frame is returned without a list.
     */
    @Override
	public View getBody(View listview) {
        // xmlを読み込み
        LayoutInflater factory = LayoutInflater.from(getBaseContext());
        FrameLayout body = (FrameLayout) factory.inflate(R.layout.comm_list_center_comment, new FrameLayout(getBaseContext()));

        ll = (LinearLayout) body.findViewById(R.id.bg_comment);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.setMargins((int)(13*mFactorSW),0,(int)(13*mFactorSW),0);
        ll.setLayoutParams(fllp);
        iv = (ImageView) body.findViewById(R.id.bg_list3_mid2);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(614*mFactorSW);
        iv.setLayoutParams(lllp);

        if(listview != null)
        {
            lv = (ListView) listview;
            // ColorDrawable(0) is fully transparent, so tapping a row draws no selection
            // highlight.
            lv.setSelector(new ColorDrawable(0));
            lv.setDivider(getResources().getDrawable(R.drawable.divider_comments_list));
            lv.setDividerHeight((int) (4*mFactorSW));
            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
            listFllp.setMargins((int)(26*mFactorSW),(int)(0*mFactorSW),(int)(26*mFactorSW),(int)(0*mFactorSW));
            body.addView(listview, listFllp);
        }

        // 最後に返す
        return body;
    }

    @Override
	public View getTop() {
        return null;
    }

    /**
     * Builds the footer with the write, disabled-write, cancel-edit and edit/delete buttons. It
     * keeps commentButton, commentDisButton and cancelEditButton in fields, which initList and
     * updateEditMode dereference, so this must run before them.
     */
    @Override
	public View getFooter() {
        // xml読み込み
        LayoutInflater factory = LayoutInflater.from(getBaseContext());
        View footer = factory.inflate(R.layout.ftr_comment, new LinearLayout(getBaseContext()));
        // 背景のオーバーレイサイズ変更
        ll = (LinearLayout)footer.findViewById(R.id.bg_comment_bottom);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.height = (int)(171*mFactorSW);
        ll.setLayoutParams(fllp);
        // 中段
        iv = (ImageView) footer.findViewById(R.id.bg_list3_mid2);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(614*mFactorSW);
        lllp.height = (int)(24*mFactorSW);
        lllp.leftMargin = (int)(13*mFactorSW);
        iv.setLayoutParams(lllp);
        // 下段
        iv = (ImageView) footer.findViewById(R.id.bg_list3_bttm2);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(614*mFactorSW);
        lllp.height = (int)(46*mFactorSW);
        lllp.leftMargin = (int)(13*mFactorSW);
        lllp.bottomMargin = (int)(10*mFactorSW);
        iv.setLayoutParams(lllp);

        // ボタンカスタマイズ
        fl = (FrameLayout) footer.findViewById(R.id.i_lay_btn);
        fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
        fllp.height = (int)(156*mFactorSW);
        ll.setLayoutParams(fllp);
        commentButton = (Button) footer.findViewById(R.id.i_btn_write_comment);
        fllp = (FrameLayout.LayoutParams) commentButton.getLayoutParams();
        fllp.width = (int)(286*mFactorSW);
        fllp.height = (int)(94*mFactorSW);
        fllp.leftMargin = (int)(177*mFactorSW);
        fllp.topMargin = (int)(7*mFactorSW);
        commentButton.setLayoutParams(fllp);
        // 友達書き込みをＯＦＦにしたときのボタン
        commentDisButton = (Button) footer.findViewById(R.id.i_btn_write_comment_disable);
        fllp = (FrameLayout.LayoutParams) commentDisButton.getLayoutParams();
        fllp.width = (int)(286*mFactorSW);
        fllp.height = (int)(94*mFactorSW);
        fllp.leftMargin = (int)(177*mFactorSW);
        fllp.topMargin = (int)(7*mFactorSW);
        commentDisButton.setLayoutParams(fllp);
        // Only visible in edit mode; updateEditMode shows and hides it.
        cancelEditButton = (Button) footer.findViewById(R.id.i_btn_edit_cancel);
        fllp = (FrameLayout.LayoutParams) cancelEditButton.getLayoutParams();
        fllp.width = (int)(290*mFactorSW);
        fllp.height = (int)(96*mFactorSW);
        fllp.leftMargin = (int)(177*mFactorSW);
        fllp.topMargin = (int)(7*mFactorSW);
        cancelEditButton.setLayoutParams(fllp);
        bedit = (Button) footer.findViewById(R.id.b_edit);
        fllp = (FrameLayout.LayoutParams) bedit.getLayoutParams();
        fllp.width = (int)(124*mFactorSW);
        fllp.height = (int)(94*mFactorSW);
        fllp.rightMargin = (int)(38*mFactorSW);
        fllp.topMargin = (int)(7*mFactorSW);
        bedit.setLayoutParams(fllp);

        // 最後に返す
        return footer;
    }

    /**
     * Reads the launch Bundle, builds the header row, wires its listeners and attaches the list.
     * On the fetch path the adapter comes later from fetchCommentList; on the ThreadDetail path it
     * is built at the end of this method.
     */
    @Override
	public void initList(ListView listview, Bundle data) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Same ratio as the SCR_WIDTH field comment; it must be set before fitListHeaderdLayout
        // and the image callbacks, which multiply by it.
        SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640d;

        cacheManager = ImageCacheManager.getInstance(getActivity());
        setBackgroundColor(0xffa8efff);

        // プレイヤーにリアクション機能の提供状況の判定情報がある場合、その情報を取得
        PocketColonyDirector director = PocketColonyDirector.getInstance();
        // Reads the reaction-feature flag once; the header keeps it for the whole screen.
        if ( director.isBbsReactionEnable() ) { bbs_reaction_inservice = true; }else{ bbs_reaction_inservice = false; }

        intentType = (Boolean) data.get(INTENT_TYPE_BOARD);

        // Starts with an empty comment list so that adapter construction and compileCommentList
        // always have a list to work on.
        comments = new MyBbsM.Comments();
        comments.commentList = new ArrayList<MyBbsM.Comment>();
        isFromMyNews = data.getBoolean("is_from_mynews", false);

        if(intentType)
        {
            // Fetch path: only the thread, owner id and owner nickname arrive; the comments are
            // loaded later by fetchCommentList.
            bbs = (MyBbsM.Thread) data.getSerializable(OBJECT_NAME);
            bbsowner_userid = data.getInt("ba_userid");
            bbsowner_coloniannickname = data.getString("ba_nickname");
        }
        else
        {
            // ThreadDetail path: the thread and its first page of comments arrive together, and
            // compileCommentList adds a loader row when comments.rowno is above zero.
            threadDetail = (MyBbsM.ThreadDetail)data.getSerializable(OBJECT_COMMENT_LIST);
            if (threadDetail!=null) {
                bbs 				= threadDetail.thread				;
                bbsowner_userid		= bbs.omid			;
                comments.commentList = new ArrayList<MyBbsM.Comment>();
                comments.commentList		= threadDetail.commentList	;
                comments.rowno				= threadDetail.rowno		;
                comments.rowcnt				= threadDetail.rowcnt		;
                comments.order				= threadDetail.order		;
                compileCommentList();
                bbsowner_coloniannickname = threadDetail.onickname;
            }
        }
		// Converts the director's seconds to milliseconds for TimeUtil.getDateStr.
		now 				= PocketColonyDirector.getInstance().getSystemTime() * 1000L;
        // bbs is dereferenced here without a check, so one of the two Bundle paths must have set
        // it.
        ismypost = (bbs.omid == PocketColonyDirector.getInstance().getMyMid());

        // 記事リストヘッダ
        View headerView = fitListHeaderdLayout(LayoutInflater.from(getBaseContext())
                .inflate(R.layout.hdr_comment_list_header, new LinearLayout(getBaseContext())));

        // ヘッダータイトル
        if (bbsTitleTextView!=null)
        {
            bbsTitleTextView.setVisibility(View.VISIBLE);
            changeLayoutHeader(bbsTitleTextView);
        }

        // 身体画像表示
        ivbody = (ImageView) headerView.findViewById(R.id.i_img_body);
        int myMid = PocketColonyDirector.getInstance().getMyMid();

        // The viewer's own body image comes from the cache manager's own-profile lookup; anyone
        // else's comes from a URL built from their mid.
        if(bbs.mid == myMid) {
            cacheManager.getMyProfileImage("body", ivbody);
        } else {
            String profileUrl = ProfileImgUtil.getUrl(bbs.mid, "body");
            cacheManager.getFromUrl(profileUrl, ivbody);
        }
        // Opens the poster's profile, except in edit mode or when the tap only closed an open
        // reaction picker; adapter must exist by the time this runs.
        ivbody.setOnClickListener(v->{
            if(adapter.isEditmode())
            {
                return;
            }
            if (removeAllReactionWindow()) { return; }
            ((AbsoluteActivity) getActivity()).fetchAndOpenProfileDialog(bbs.mid,false);
        });

        // Exactly one of the two write buttons is visible, chosen by isThreadWritable.
        if (isThreadWritable()) {
            commentButton.setVisibility(View.VISIBLE);
            commentDisButton.setVisibility(View.GONE);
        } else {
            commentButton.setVisibility(View.GONE);
            commentDisButton.setVisibility(View.VISIBLE);
        }

        // 友達・マイコードの表示
        ivfriend = (ImageView)headerView.findViewById(R.id.i_img_friend);
        if(bbs.friend)
        {
            ivfriend.setVisibility(View.VISIBLE);
        }
        else
        {
            ivfriend.setVisibility(View.GONE);
        }
        TextView tvMycode = (TextView)headerView.findViewById(R.id.i_my_code);
        // The code row is shown only for a non-empty invitationcode; tapping it copies the code,
        // unless the tap closes a reaction picker or edit mode is on.
        if(bbs.invitationcode != null && bbs.invitationcode.length() > 0)
        {
            tvMycode.setText(bbs.invitationcode);
            tvMycode.setOnClickListener(v->{
                if (removeAllReactionWindow()) { return; }
                if(adapter.isEditmode())
                {
                    return;
                }

                copyMyCode(bbs.invitationcode);
            });
        }
        else
        {
            tvMycode.setVisibility(View.GONE);
        }

        // コロニアンボタン
        bcolonian = (Button)headerView.findViewById(R.id.i_btn_colonian);
        bcolonian.setVisibility(View.VISIBLE);
        // ゴミ箱ボタン
        btrash = (Button)headerView.findViewById(R.id.b_trash);
        btrash.setVisibility(View.GONE);
        // Visits the poster's planet, then closes this screen.
        bcolonian.setOnClickListener(v->{
            if (removeAllReactionWindow()) { return; }
            ServiceHelper.doVisitPlanet(bbs.mid);

            closeActivity();
        });
        // 通報ボタン
        btnReport = (Button)headerView.findViewById(R.id.i_btn_report);
        // 自分の場合は消す
        if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
            btnReport.setVisibility(View.INVISIBLE);
        } else {
            btnReport.setVisibility(View.VISIBLE);
        }
        // Opens the menu dialog with request 58828; key_pop_is_wide is the inverse of
        // isFromMyNews. handlePopupButtons reads the Bbs2MenuList that comes back with 58828.
        btnReport.setOnClickListener(v->{
            if (removeAllReactionWindow()) { return; }
            Bundle options = new Bundle();
            options.putBoolean("key_pop_is_wide", !isFromMyNews);
            options.putInt("key_pop_bbs2_mid", bbs.mid);
            options.putString("key_pop_bbs2_nickname", bbs.nickname);
            options.putInt("userdata", 58828);
            showDialog(58828, options);
        });

        // 削除ボタン
        bedit = (Button)findViewById(R.id.b_edit);
        bedit.setVisibility(View.GONE);

        // ニックネーム
        ((TextView)headerView.findViewById(R.id.i_nickname)).setText(bbs.nickname);
        // The drawable id is starsignid added to a fixed integer, so each starsignid value must
        // fall on an existing drawable resource.
        Drawable drawableNickName = getResources().getDrawable(bbs.starsignid + 2131166768);
        // Icon side in pixels scaled from 52 design units; a 1080-pixel-wide screen gives
        // 1080/640*52 = 87.75, truncated to 87.
        int nick_img_size = (int)(PC_Variables.getDisplayMetrics(null).screenWidth/640f*52.0);
        drawableNickName.setBounds(0, 0, nick_img_size, nick_img_size);
        ((TextView)headerView.findViewById(R.id.i_nickname)).setCompoundDrawables(drawableNickName, null, null, null);

        // メッセージ本文表示 改行対応
        TextView content = (TextView) headerView.findViewById(R.id.i_content);
        // The text row is hidden when btx is null or empty so that no blank space is left.
        if(bbs.btx != null && !bbs.btx.isEmpty())
        {
            content.setVisibility(View.VISIBLE);
            content.setText( (bbs.btx != null ? bbs.btx : "") );
        }
        else
        {
            content.setVisibility(View.GONE);
        }

        // 投稿時間
        TextView txtTime = (TextView) headerView.findViewById(R.id.i_txt_time);
        txtTime.setText(TimeUtil.getDateStr(now, bbs.ct));

        // メッセージ画像表示
        iLayPokeshow = (FrameLayout)headerView.findViewById(R.id.i_lay_pokeshow);
        ImageView image = (ImageView)headerView.findViewById(R.id.i_pokeshow);

        // pokeshot 通信中画像の代替表示対応
        iPokeshowNoimage = (ImageView)headerView.findViewById(R.id.i_lay_pokeshow_noimage);

        // Only an img string longer than three characters counts as a photo; otherwise both the
        // photo layer and its placeholder are hidden.
        if(bbs.img != null && bbs.img.length() > 3)
        {
            // The placeholder is shown and the photo layer hidden until the loader's callbacks
            // decide what to show.
            iPokeshowNoimage.setVisibility(View.VISIBLE);
            iLayPokeshow.setVisibility(View.GONE);
            final String purl = UploadUtil.makePokeshotUrl(bbs.img, false);

            DebugManager.printLog("debug05",  "pokeshot url: " + purl);
            // Each callback climbs two parents from the ImageView: the first parent must contain
            // i_pokeshow and i_pokeshow_mask, and the second must contain the
            // i_lay_pokeshow_noimage placeholder.
            cacheManager.getFromUrl(purl, image, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {					
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                    // 画面から消えた場合は処理しない(すでに別の画面から表示されている場合もあるため)
                    if (getActivity().isFinishing()) { return; }
                    if (arg1.getParent()==null) { return; }
                    if (arg1.getParent().getParent()==null) { return; }
                    View arg1_p = (View)arg1.getParent();
                    View arg1_pp = (View)arg1.getParent().getParent();

                    arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);

                    if (bitmap != null) {
                        float iw = bitmap.getWidth();
                        float ih = bitmap.getHeight();

                        if (iw > 0 && ih > 0) {
                            // 幅534に合わせた高さ
                            float th = ih * (534f / iw);
                            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, arg1_p, (int)(554*SCR_WIDTH), (int)((th + 20) * SCR_WIDTH));
                            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, arg1_p.findViewById(R.id.i_pokeshow), (int)(534*SCR_WIDTH), (int)(th * SCR_WIDTH));
                            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, arg1_p.findViewById(R.id.i_pokeshow_mask), (int)(554*SCR_WIDTH), (int)((th + 20) * SCR_WIDTH));
                            arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
                            arg1_p.setVisibility(View.VISIBLE);
                        } else {
                            arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
                            arg1_p.setVisibility(View.GONE);
                        }
                    } else {
                        arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
                        arg1_p.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1,
                                            FailReason arg2) {
                    // 画面から消えた場合は処理しない(すでに別の画面から表示されている場合もあるため)
                    if (getActivity().isFinishing()) { return; }
                    if (arg1.getParent()==null) { return; }
                    if (arg1.getParent().getParent()==null) { return; }
                    View arg1_p = (View)arg1.getParent();
                    View arg1_pp = (View)arg1.getParent().getParent();
                    // 画像取得に失敗した場合は代替画像(no_img画像)を設定
                    arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource(R.drawable.bbs2_noimage);
                    arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
                    arg1_p.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    if (getActivity().isFinishing()) { return; }
                    if (arg1.getParent()==null) { return; }
                    if (arg1.getParent().getParent()==null) { return; }
                    View arg1_p = (View)arg1.getParent();
                    View arg1_pp = (View)arg1.getParent().getParent();
                    // 画像取得開始時点で代替画像(loading画像)を設定
                    arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource(R.drawable.bbs2_loading);
                    arg1_pp.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
                    arg1_p.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            iLayPokeshow.setVisibility(View.GONE);
            iPokeshowNoimage.setVisibility(View.GONE);
        }
        // ポップアップ写真
        image.setOnClickListener(v->{
            if (removeAllReactionWindow()) { return; }
            if(adapter.isEditmode())
            {
                return;
            }
            Bundle message = new Bundle();
            message.putString("pokeshow_url", bbs.img);
            message.putInt("userdata", 37770);
            showDialog(58827, message);
        });

        // コメント数表示＆吹き出し背景
        tvresnum = (TextView) headerView.findViewById(R.id.i_comment);

        // Called here and again after the adapter is attached, because the fetch and delete paths
        // change bbs.commentCnt.
        refleshResNum();
        // リアクションの表示対応
        if (bbs_reaction_inservice && bbs.showreaction) {
            // DBより取得できたデータが一定数先で不足している場合対応
            if (bbs.reactions.length < 6) {
                bbs.reactions = new int[6];
                for (int i=0; i<bbs.reactions.length; i++) { bbs.reactions[i] = 0; }
                bbs.reacting = 0;
            }
            // 範囲外の選択状態はリセットする
            if (bbs.reacting < 0 || bbs.reacting > 6) { bbs.reacting = 0; }
            // リアクション件数表示・更新＆選択済みアイコン表示・更新
            refreshReactionHist(headerView, bbs);
            // リアクション選択ボタン・レイヤー追加
            fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
            fl.removeAllViews();
            ib = (ImageButton) headerView.findViewById(R.id.i_btn_reaction);
            // The reaction button toggles. An open header picker is closed; otherwise an open row
            // picker in the adapter is closed and nothing more happens. If a reaction is already
            // set it is withdrawn; if not, a new picker opens, but only when the thread is
            // writable.
            ib.setOnClickListener(v->{
                if(adapter.isEditmode())
                {
                    return;
                }

                fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
                if (fl.getChildCount() > 0) {
                    fl.removeAllViews();
                }else{
                    if (adapter != null) {
                        if (adapter.removeReactionWindow()) { return; }
                    }
                    if (bbs.reacting > 0) { // リアクションを取り消す場合
                        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                        // 取り消すリアクションのインデックス
                        int reacting = bbs.reacting - 1;
                        // 該当のリアクション情報を取り消す
                        if (bbs.reactions[reacting] > 0) {
                            bbs.reactions[reacting]--;
                        }
                        sendReaction(bbs.omid, bbs.tno, 0, bbs.reacting, true);
                        AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReaction(ismypost);

                        bbs.reacting = 0;
                        refreshReactionHist(headerView, bbs);
                    }else{ // リアクションを選択し送信する場合
                        // A thread that is not writable opens no picker, but an existing reaction
                        // can still be withdrawn above.
                        if (!isThreadWritable()) return;
                        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
                        // Remembers this header so that reactionClickListener can refresh its
                        // counts after a choice.
                        bbsReactionSelectView = new BbsReactionSelectView(getActivity(), fl, -1, reactionClickListener);
                        fl.addView(bbsReactionSelectView);
                        reactionSelectingConvertView = headerView;
                    }
                }
            });
        }else{
            // With reactions off, the reaction views are hidden and the comment icon and count
            // move left to 27 and 75 design units.
            ll = (LinearLayout) headerView.findViewById(R.id.i_lay_reaction);
            ll.setVisibility(View.GONE);
            ib = (ImageButton) headerView.findViewById(R.id.i_btn_reaction);
            ib.setVisibility(View.GONE);
            fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
            fl.setVisibility(View.GONE);
            // リアクション機能が無効な場合はアイコンとテキストの位置調整を行う
            iv = (ImageView) headerView.findViewById(R.id.i_img_resnum_lead);
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iv, (int) (27 * SCR_WIDTH), (int) (0 * SCR_WIDTH));
            tv = (TextView) headerView.findViewById(R.id.i_comment);
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, tv, (int) (75 * SCR_WIDTH), -100000);
        }

        //　コメント書き込みボタン
        ivCommentIcon   = (ImageView) headerView.findViewById(R.id.i_img_resnum_lead)   ;
        ivCommentIcon.setEnabled(isThreadWritable());
        ivCommentIcon.setOnClickListener(v->{
            if (removeAllReactionWindow()) { return; }
            if(adapter != null)
            {
                if(adapter.isEditmode())
                {
                    return;
                }
            }
            if(bedit != null)
            {
                bedit.setEnabled(false);
            }
            Intent intent	= new Intent(getActivity(), MyzipCommentWriteActivity.class);
            intent.putExtra("omid",bbs.omid);
            intent.putExtra("tno",bbs.tno);
            startActivityForResult(intent, COMMENT_WRITE_COMPLETE);
        });
        // リアクションが表示されていた場合、それ以外がクリックされた場合、リアクションを除去する
        headerView.setOnClickListener(v->{
            removeAllReactionWindow();
        });
        // リストにヘッダ追加
        listview.addHeaderView(headerView);
        listview.setHeaderDividersEnabled(false);

        // Starts in view mode, with the comment icon and count visible.
        setHeaderEditView(false);

        // Fetch path: the adapter is created in fetchCommentList's callback and handed over
        // through setNewListData, starting from row 0 with the loading message.
        if(intentType)
        {
            // リストへアタッチ
            listview.setAdapter(adapter);
            // 初期データ取得
            fetchCommentList(0, null, true);
        }
        else
        {
            // ThreadDetail path: the adapter is built at once from the comments that came in the
            // Bundle, and the edit button is set up straight away.
            adapter = new MyzipCommentListAdapter(getActivity(), comments, bbs, cacheManager, isFromMyNews, MyzipCommentHandler.this);
            listview.setAdapter(adapter);
            adapter.setEditmode(false);
            refleshResNum();
            setEditButton();
        }
    }

    /**
     * Sizes and positions every header child from 640-wide design units through SCR_WIDTH; the
     * reaction counts use the same 34-unit icon and 24-unit text for all six slots.
     */
    private View fitListHeaderdLayout(View headerView) {
        final View header = headerView.findViewById(R.id.i_lay_data);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, header, (int)(0 * SCR_WIDTH), -100000, -100000, -100000);

        View bodyImage = headerView.findViewById(R.id.fr_img_body);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, bodyImage, 			(int)(27 * SCR_WIDTH),	(int)(18 * SCR_WIDTH),	(int)(13 * SCR_WIDTH),	(int)(0 * SCR_WIDTH),	(int)(534 * SCR_WIDTH),	(int)(188 * SCR_WIDTH));

        iv = (ImageView) headerView.findViewById(R.id.i_img_body);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv,    (int)(188 * SCR_WIDTH),	(int)(188 * SCR_WIDTH));

        iv = (ImageView) headerView.findViewById(R.id.i_img_friend);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv,    (int)(30 * SCR_WIDTH),	(int)(34 * SCR_WIDTH));

        iv = (ImageView) headerView.findViewById(R.id.i_img_supo);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (62 * SCR_WIDTH), (int) (61 * SCR_WIDTH),
                (int)(55 * SCR_WIDTH),	(int)(53 * SCR_WIDTH));

        tv = (TextView) headerView.findViewById(R.id.i_nickname);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv,  (int)(208 * SCR_WIDTH),	(int)(12 * SCR_WIDTH),	(int)(325 * SCR_WIDTH),	(int)(52 * SCR_WIDTH));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));

        tv = (TextView) headerView.findViewById(R.id.i_my_code);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv,  (int)(208 * SCR_WIDTH),	(int)(74 * SCR_WIDTH),	(int)(138 * SCR_WIDTH),	(int)(30 * SCR_WIDTH));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SCR_WIDTH));

        tv = (TextView) headerView.findViewById(R.id.i_txt_time);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv,  (int)(208 * SCR_WIDTH),	(int)(118 * SCR_WIDTH),	-100000,	-100000,	-100000,	(int)(30 * SCR_WIDTH));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * SCR_WIDTH));

        btn = (Button) headerView.findViewById(R.id.i_btn_colonian);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn,    -100000,	(int)(74 * SCR_WIDTH),	(int)(13 * SCR_WIDTH),	-100000,	(int)(70 * SCR_WIDTH),	(int)(78 * SCR_WIDTH));
        // In good-sleep mode the colonian button is disabled, and a disabled Android view does not
        // fire the click listener attached later in initList.
        if (PocketColonyDirector.getInstance().getGoodSleepMode()) {
            btn.setEnabled(false);
        }

        btn = (Button) headerView.findViewById(R.id.b_trash);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn,    -100000,	-100000,	(int)(16 * SCR_WIDTH),	-100000,	(int)(64 * SCR_WIDTH),	(int)(64 * SCR_WIDTH));

        ll = (LinearLayout)headerView.findViewById(R.id.i_lay_content);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, ll, (int) (0 * SCR_WIDTH), (int)(10 * SCR_WIDTH),
                (int)(0 * SCR_WIDTH),	(int)(40 * SCR_WIDTH));

        tv = (TextView) headerView.findViewById(R.id.i_content);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, tv,  (int)(27 * SCR_WIDTH),	(int)(0 * SCR_WIDTH),	(int)(13 * SCR_WIDTH),	(int)(0 * SCR_WIDTH));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * SCR_WIDTH));

        View ilay = headerView.findViewById(R.id.i_lay_pokeshow);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, ilay, (int)(17 * SCR_WIDTH), (int)(3 * SCR_WIDTH), -100000, -100000, (int)(554 * SCR_WIDTH),	(int)(287 * SCR_WIDTH));

        iv = (ImageView) headerView.findViewById(R.id.i_pokeshow);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(10 * SCR_WIDTH), (int)(10 * SCR_WIDTH), -100000, -100000, (int)(534 * SCR_WIDTH),	(int)(267 * SCR_WIDTH));
        iv = (ImageView) headerView.findViewById(R.id.i_pokeshow_mask);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(554 * SCR_WIDTH),	(int)(287 * SCR_WIDTH));

        // 通信中画像の表示（＊初期：通信中の画像を表示。実際画像の取得が終わったタイミングで実際の画像を再表示する＊）
        ilay = headerView.findViewById(R.id.i_lay_pokeshow_noimage);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, ilay, (int)(27 * SCR_WIDTH), (int)(13 * SCR_WIDTH), -100000, (int)(10 * SCR_WIDTH), (int)(534 * SCR_WIDTH),	(int)(62 * SCR_WIDTH));

        ilay = headerView.findViewById(R.id.i_lay_bottom);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, ilay, (int)(0 * SCR_WIDTH), (int)(14 * SCR_WIDTH), (int)(27 * SCR_WIDTH), (int)(0 * SCR_WIDTH), -100000,	(int)(70 * SCR_WIDTH));

        btn = (Button) headerView.findViewById(R.id.i_btn_report);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, btn, (int) (43 * SCR_WIDTH), (int) (45 * SCR_WIDTH));

        iv = (ImageView) headerView.findViewById(R.id.i_img_resnum_lead);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (210 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (43 * SCR_WIDTH), (int) (45 * SCR_WIDTH));

        tv = (TextView) headerView.findViewById(R.id.i_comment);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv,  (int)(258 * SCR_WIDTH),	-100000,	-100000,	-100000,	(int)(60 * SCR_WIDTH),	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * SCR_WIDTH));

        btn = (Button) headerView.findViewById(R.id.i_btn_mute);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn,    (int)(350 * SCR_WIDTH),	-100000,	-100000,	-100000,	(int)(36 * SCR_WIDTH),	(int)(36 * SCR_WIDTH));

        iv = (ImageView) headerView.findViewById(R.id.bg_coment_hukidasi);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(588 * SCR_WIDTH), (int)(77 * SCR_WIDTH));

        // リアクション用レイヤー表示レイヤー
        View reactionLayer = headerView.findViewById(R.id.i_lay_reaction);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, reactionLayer, (int) (27 * SCR_WIDTH), (int) (14 * SCR_WIDTH), -100000,	-100000,	-100000,	-100000);

        // リアクション(01)件数の画像位置とテキスト位置
        iv = (ImageView) headerView.findViewById(R.id.i_img_reaction_cnt_01);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));
        tv = (TextView) headerView.findViewById(R.id.i_txt_reaction_cnt_01);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,  (int)(6 * SCR_WIDTH),	-100000,	(int)(14 * SCR_WIDTH),	-100000,	-100000,	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));
        // リアクション(02)件数の画像位置とテキスト位置
        iv = (ImageView) headerView.findViewById(R.id.i_img_reaction_cnt_02);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));
        tv = (TextView) headerView.findViewById(R.id.i_txt_reaction_cnt_02);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,  (int)(6 * SCR_WIDTH),	-100000,	(int)(14 * SCR_WIDTH),	-100000,	-100000,	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));
        // リアクション(03)件数の画像位置とテキスト位置
        iv = (ImageView) headerView.findViewById(R.id.i_img_reaction_cnt_03);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));
        tv = (TextView) headerView.findViewById(R.id.i_txt_reaction_cnt_03);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,  (int)(6 * SCR_WIDTH),	-100000,	(int)(14 * SCR_WIDTH),	-100000,	-100000,	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));
        // リアクション(04)件数の画像位置とテキスト位置
        iv = (ImageView) headerView.findViewById(R.id.i_img_reaction_cnt_04);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));
        tv = (TextView) headerView.findViewById(R.id.i_txt_reaction_cnt_04);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,  (int)(6 * SCR_WIDTH),	-100000,	(int)(14 * SCR_WIDTH),	-100000,	-100000,	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));
        // リアクション(05)件数の画像位置とテキスト位置
        iv = (ImageView) headerView.findViewById(R.id.i_img_reaction_cnt_05);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));
        tv = (TextView) headerView.findViewById(R.id.i_txt_reaction_cnt_05);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,  (int)(6 * SCR_WIDTH),	-100000,	(int)(14 * SCR_WIDTH),	-100000,	-100000,	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));
        // リアクション(06)件数の画像位置とテキスト位置
        iv = (ImageView) headerView.findViewById(R.id.i_img_reaction_cnt_06);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));
        tv = (TextView) headerView.findViewById(R.id.i_txt_reaction_cnt_06);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,  (int)(6 * SCR_WIDTH),	-100000,	(int)(14 * SCR_WIDTH),	-100000,	-100000,	-100000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

        ib = (ImageButton) headerView.findViewById(R.id.i_btn_reaction);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (110 * SCR_WIDTH), (int) (90 * SCR_WIDTH));

        // Left and bottom padding place the reaction picker next to the reaction button.
        fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
        fl.setPadding((int)(83*SCR_WIDTH), 0, 0, (int)(40*SCR_WIDTH));

        return headerView;
    }

    /******************************************************************************************
     * 		コメントリスト取得＆リスト更新(スクロール表示)
     ******************************************************************************************/
    public void fetchCommentList(final long __rowno,final PocketColonyCompleteListener __listener,boolean showLoading)
    {
        DebugManager.printLog("------------- fetchCommentList rowno = " + __rowno + " --------------");
        MyBbsThread th = new MyBbsThread("/rpc/social/mybbs/comment/list");
        th.addParam("omid"		, bbs.omid);
        th.addParam("tno"		, bbs.tno);
        th.addParam("rowcnt"	, ROWCNT);
        th.addParam("rowno"		, __rowno);
        th.addParam("order"		, "asc");
        if(__listener != null) {
            th.setCompleteListener(__listener);
        } else {
            // Hides the loading UI and hands the model to processCommonData before checking
            // success, so both happen even when the request fails.
            th.setCompleteListener((model)->{
                MyzipCommentHandler.this.showLoading(false, "");
                PocketColonyDirector.getInstance().processCommonData(model);
                if(model.success)
                {
                    comments = model.getResultData();
                    compileCommentList();
                    runOnUiThread(()->{
                        // compileCommentList has already turned a null result into an empty list,
                        // so this return only guards against later changes to comments.
                        if(comments == null)
                        {
                            return;
                        }
                        // 自分の記事でない場合
                        if(!ismypost)
                        {
                            // コメントリストの中から自分の投稿があるかどうか検索
                            if(comments != null) {
                                if(comments.commentList != null) {
                                    if(comments.commentList.size() > 0) {
                                        for (MyBbsM.Comment c : comments.commentList) {
                                            if(c.mid == PocketColonyDirector.getInstance().getMyMid()) {
                                                ismypost = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        setEditButton();
                        if(comments.commentList != null) {
                            // Clears every deletion check so that the new adapter starts with
                            // nothing marked.
                            for(int i = 0; i < comments.commentList.size(); i++)
                                comments.commentList.get(i).trash_checked = false;
                        }
                        // A new adapter is built on each fetch instead of updating the old one, so
                        // any state held only in the previous adapter is lost.
                        adapter = new MyzipCommentListAdapter(getActivity(), comments, bbs, cacheManager, isFromMyNews, MyzipCommentHandler.this);

                        setNewListData(adapter);
                        setEditButton();
                        refleshResNum();
                    });
                }
                else
                {
                    if(showLoading) {
                        runOnUiThread(()-> {
                            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                        });
                    }
                }
            });
        }
        th.start();

        // The loading message starts after the request thread has started; the callback above
        // turns it off again.
        if (showLoading)
        {
            String message = getString(R.string.m_loading_general_data);
            prepareToReceiveNewListData(message);
        }
    }

    /**
     * Turns a null comments object into an empty one. When rowno is above zero it appends one
     * Comment with ui_loader set, so a 20-comment page with rowno 20 becomes 21 rows. Each call
     * appends another loader, so it must run once per new list.
     */
    private void compileCommentList()
    {
        if (comments == null)
        {
            comments = new MyBbsM.Comments();
            comments.commentList = new ArrayList<MyBbsM.Comment>();
        }

        // 続きがある場合は読み込み用の項目を追加
        if (comments.rowno>0)
        {
            MyBbsM.Comment d = new MyBbsM.Comment();
            d.ui_loader = true;
            comments.commentList.add(d);
        }
    }

    /**
     * Row taps and UI action requests cause no action on this screen.
     */
    @Override
	public void onItemClick(AdapterView<?> av, View view, int pos, long id) { }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) { }

    /**
     * Dispatches header and footer taps by view id and always returns true. Several branches first
     * close a reaction picker and stop there when one was open.
     */
    @Override
	public boolean handleButtons(View v) {
        if(v.getId() == R.id.i_btn_colonian)
        {
            if (removeAllReactionWindow()) { return true; }
            ServiceHelper.doVisitPlanet(bbs.mid);
        } else if (v.getId() == R.id.i_btn_backe) {
            onBackPressed();
        } else if (v.getId() == R.id.i_btn_help) {
            openHelpPage();
        } else if (v.getId() == R.id.i_btn_write_comment) {
            // Same rule as the comment icon: no writer in edit mode, and bedit stays disabled
            // until onResume.
            if (removeAllReactionWindow()) { return true; }
            if (adapter!=null) { if(adapter.isEditmode()) { return true; }
            }
            if (bedit!=null) { bedit.setEnabled(false); }
            Intent intent	= new Intent(getActivity(),MyzipCommentWriteActivity.class);
            intent.putExtra("omid",bbs.omid);
            intent.putExtra("tno",bbs.tno);
            startActivityForResult(intent, COMMENT_WRITE_COMPLETE);
        } else if (v.getId() == R.id.b_edit) {
            if (removeAllReactionWindow()) { return true; }
            // The first press enters edit mode; a later press asks to delete the checked comments.
            if(!this.adapter.isEditmode())
            {
                this.adapter.setEditmode(true);
                updateEditMode();
            }
            else
            {
                //編集
                ArrayList<Long> checkedcnolist = this.adapter.getCheckedCnoList();
                // Copies the checked comment numbers into a long array for the dialog; with
                // nothing checked the press does nothing. handlePopupButtons' 37772 branch casts
                // userdata to long[].
                if(checkedcnolist.size() > 0)
                {
                    long[] checkid = new  long[checkedcnolist.size()];
                    for(int i = 0; i < checkedcnolist.size(); i++)
                    {
                        checkid[i] = checkedcnolist.get(i);
                    }
                    Bundle msg = NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.f_want_to_delete_comment_cnt, checkedcnolist.size()),
                            2, 37772);
                    msg.putLongArray("userdata2", checkid);
                    showDialog(58764, msg);
                }
            }
        } else if (v.getId() == R.id.i_btn_write_comment_disable) {
            // The notice explains why writing is off; it is skipped while the activity is
            // finishing.
            if (!getActivity().isFinishing()) {
                showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_bbs_friend_dis_dialog)));
            }
        } else if (v.getId() == R.id.b_trash) {
            // Confirmation with request 37689, whose positive answer leads to deleteBbsMine.
            Bundle msg = NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.m_want_to_delete_article_thread),
                    2, 37689);
            showDialog(58764, msg);
        } else if (v.getId() == R.id.i_btn_report) {
            // 記事の通報を行う
            if (removeAllReactionWindow()) { return true; }
            // Confirmation with request 37756, whose positive answer leads to doReportThread.
            Bundle msg = NotificationDialog.makeBundle("", getString(R.string.m_report_confirm),
                    6, 37756);
            showDialog(58764, msg);
        } else if (v.getId() == R.id.i_btn_mute) {
            if (removeAllReactionWindow()) { return true; }
            // Confirmation with request 37768 and custom button labels; a positive answer mutes
            // the thread poster.
            Bundle msg = NotificationDialog.makeBundle("", getString(R.string.m_want_to_mute_user),
                    2, 37768);
            msg.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),
                    getString(R.string.l_want_to_mute_user) });
            showDialog(58764, msg);
        } else if (v.getId() == R.id.i_btn_edit_cancel) {
            // Leaves edit mode and clears the checks before updateEditMode redraws the buttons.
            if(this.adapter.isEditmode())
            {
                this.adapter.setEditmode(false);
                this.adapter.resetTrashCheck();
                updateEditMode();
            }
        }
        return true;
    }

    private void openHelpPage() {
        Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
        intent.putExtra("help", true);
        startActivity(intent);
    }

    /**
     * Finishes with the reverse of the slide used on entry in initList and reports the back press
     * as handled.
     */
    @Override
	public boolean onBackPressed () {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        return true;
    }

    /**
     * The first argument is compared with the request code and the second with -1,
     * Activity.RESULT_OK. After a successful write the count goes up by one locally so the header
     * updates before the refetch, and the list is reloaded from row 0.
     */
    @Override
	public boolean onActivityResult(int resultCode, int resultOK, Intent data) {

        if ((resultCode == COMMENT_WRITE_COMPLETE) && (resultOK == -1))
        {
            // コメント数を1増やす
            bbs.commentCnt = bbs.commentCnt + 1;

            refleshResNum();
            // 何も条件を指定せずにリストを取得:コメント書き込み後のリロードのため
            fetchCommentList(0,null,true);

            // Reports a change to whoever opened this screen.
            setResult(-1);
            return true;
        }
        return false;
    }

    @Override
	public void onResume() {
        DebugManager.printLog("------ MyzipCommentHandler onResume ---------");
        super.onResume();
        // Enables bedit again after the writer closes; in edit mode onChangeEditStatus controls it
        // instead.
        if(adapter != null && !adapter.isEditmode())
        {
            bedit.setEnabled(true);
        }
    }

    @Override
	public void finalize() {
    }

    /**
     * Shows the edit button only when the viewer's mid equals bbsowner_userid.
     */
    public void setEditButton()
    {
        // 自分の日記でない場合、編集機能を表示しない
        if(PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
            bedit.setVisibility(View.GONE);
        else
            bedit.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the comment count into the header, capped as text: 42 shows "42" and 1000 shows
     * "999+". A negative count leaves the old text, and a null bbs or tvresnum leaves everything
     * unchanged.
     */
    public void refleshResNum()
    {
        if(bbs == null)
            return;
        if(tvresnum == null)
        {
            return;
        }
        int _commentCnt = 0;
        _commentCnt = bbs.commentCnt;
        if(_commentCnt >= 0 && _commentCnt < 1000)
            tvresnum.setText(String.valueOf(bbs.commentCnt));
        else if(_commentCnt > 999)
            tvresnum.setText("999+");
    }

    /**
     * True when the viewer owns the board by bbsowner_userid or by the thread's omid; it drives
     * the title text and the reaction analytics flag.
     */
    public boolean isMyBbs() {
        if (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid()
                || bbs.omid == PocketColonyDirector.getInstance().getMyMid()) {
            return true;
        }
        return false;
    }

    /**
     * Handles positive answers from confirmation dialogs by request code and returns true when an
     * action started. The menu code 58828 opens a second confirmation instead. For 58795 the
     * screen closes and the method goes on to the other checks.
     */
    @Override
    public boolean handlePopupButtons(View v, int requestCode, Object userdata) {
        if(requestCode == 58795)
        {
            onBackPressed();
        }
        // ボタン押下イベントに対する処理
        if (requestCode == 37689) {
            if (v.getId() == R.id.i_btn_positive) {
                deleteBbsMine();
                return true;
            }
        }
        else if(requestCode == 37772)
        {
            if (v.getId() == R.id.i_btn_positive)
            {
                DebugManager.printLog("----------- REQ_CODE_DELETE_COMMENT userdata = " + requestCode + " ----------");
                DebugManager.printObject(userdata, "-------- userData2 --------");
                // userdata must be the long array built in handleButtons' edit branch.
                long[] cnolist = (long[]) userdata;
                _deleteUserCommentList(cnolist);
                return true;
            }
        }
        else if (requestCode == 48775) {
            if (v.getId() == R.id.i_btn_positive) {
                // userdata is the comment index passed with request 48775 from the comment branch
                // of the 58828 menu.
                int idx = (Integer)userdata;
                doReportComment(idx);
                return true;
            }
        }else if(requestCode == 37756) {    // 記事の通報を行う
            if (v.getId() == R.id.i_btn_positive) {
                doReportThread();
                return true;
            }
        } else if (requestCode == 37768) {
            if (v.getId() == R.id.i_btn_positive) {
                doMute(bbs.mid);
                return true;
            }
        } else if (requestCode == 37780) {
            if (v.getId() == R.id.i_btn_positive) {
                // Mutes the comment author carried in the Bbs2BlockUserinfo rather than the thread
                // poster.
                doMute(((MyBbsM.Bbs2BlockUserinfo) userdata).mid);
                return true;
            }
        } else if (requestCode == 48777) {
            if (v.getId() == R.id.i_btn_positive) {
                // The comment menu passes a Bbs2BlockUserinfo; the board menu passes none, so the
                // thread poster is unmuted.
                if (userdata instanceof MyBbsM.Bbs2BlockUserinfo) {
                    doUnMute(((MyBbsM.Bbs2BlockUserinfo) userdata).mid);
                } else {
                    doUnMute();
                }
                return true;
            }
        } else if (requestCode == 37756) {
            if (v.getId() == R.id.i_btn_positive) {
                MyBbsM.Comment comment = comments.commentList.get(menuData.soucePositon);
                ReportM report = new ReportM("mybbs", comment.tno, comment.cno, menuData.mid);
                BlockThreadUtil.doReport(getActivity(), report);
                return true;
            }
        } else if (requestCode == 58828) { // 通報/非表示/ミュート/ブロックの積み重なりUI表示をコール
            // Keeps the menu data in a field so that later branches can read soucePositon. A value
            // of -1 means the board itself; any other value is used as an index into
            // comments.commentList and must be valid for the current list.
            menuData = (MyBbsM.Bbs2MenuList)userdata;
            if (menuData==null) return false;

            if (menuData.soucePositon == -1) { // ボード側での操作扱い
                if (v.getId() == R.id.i_btn_bbs2_alart) {
                    Bundle msg = NotificationDialog.makeBundle("", getString(R.string.m_report_confirm),
                            6, 37756);
                    // 画面終了中は表示しない
                    if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                } else if (v.getId() == R.id.i_btn_bbs2_block) {
                    MyBbsM.Bbs2BlockUserinfo bbs2BlockUserinfo = new MyBbsM.Bbs2BlockUserinfo();
                    bbs2BlockUserinfo.mid = bbs.mid;
                    bbs2BlockUserinfo.nickname = bbs.nickname;
                    String blockMessage = "";
                    String blockTitle = "";
                    int blockRequestCode = 0;
                    // The blocked flag chooses between the block (48778) and unblock (48779)
                    // confirmations; both end in bbsBlock.
                    if(!menuData.blocked) {
                        blockTitle = getString(R.string.l_want_to_doblock_user);
                        blockMessage = getString(R.string.f_want_to_doblock_user, bbs2BlockUserinfo.nickname);
                        blockRequestCode = 48778;
                    } else {
                        blockTitle = getString(R.string.l_remove_block);
                        blockMessage = getString(R.string.f_want_to_remove_block, bbs2BlockUserinfo.nickname);
                        blockRequestCode = 48779;
                    }
                    Bundle msg = NotificationDialog.makeBundle(blockTitle, blockMessage,
                            2, blockRequestCode, bbs2BlockUserinfo);
                    // 画面終了中は表示しない
                    if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                } else if (v.getId() == R.id.i_btn_bbs2_complete_block) {
                    MyBbsM.Bbs2BlockUserinfo bbs2BlockUserinfo = new MyBbsM.Bbs2BlockUserinfo();
                    bbs2BlockUserinfo.mid = bbs.mid;
                    bbs2BlockUserinfo.nickname = bbs.nickname;
                    String blockMessage = "";
                    String blockTitle = "";
                    int blockRequestCode = 0;
                    // The blacklist flag chooses between complete block (48789) and its removal
                    // (48790); both end in bbsCompleteBlock.
                    if(!menuData.isinmyblacklist) {
                        blockTitle = getString(R.string.l_want_to_docompleteblock_user);
                        blockMessage = getString(R.string.f_want_to_docompleteblock_user, bbs2BlockUserinfo.nickname);
                        blockRequestCode = 48789;
                    } else {
                        blockTitle = getString(R.string.l_want_to_uncompleteblock_user);
                        blockMessage = getString(R.string.f_want_to_uncompleteblock_user, bbs2BlockUserinfo.nickname);
                        blockRequestCode = 48790;
                    }
                    Bundle msg = NotificationDialog.makeBundle(blockTitle, blockMessage,
                            2, blockRequestCode, bbs2BlockUserinfo);
                    // 画面終了中は表示しない
                    if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                } else if (v.getId() == R.id.i_btn_bbs2_mute) {
                    // The muted flag chooses between mute (37768, thread poster) and unmute
                    // (48777).
                    if(!menuData.muted) {
                        Bundle msg = NotificationDialog.makeBundle("", getString(R.string.m_want_to_mute_user),
                                2, 37768);
                        msg.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),
                                getString(R.string.l_want_to_mute_user) });
                        // 画面終了中は表示しない
                        if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                    } else {
                        Bundle msg = NotificationDialog.makeBundle("", getString(R.string.f_want_to_remove_mute, bbs.nickname),
                                2, 48777);
                        msg.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),
                                getString(R.string.l_remove_mute) });
                        // 画面終了中は表示しない
                        if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                    }
                }
            } else { // コメントへの操作扱い
                // Comment branch: the author's mid and nickname are copied into a
                // Bbs2BlockUserinfo that travels with each confirmation.
                MyBbsM.Comment comment = comments.commentList.get(menuData.soucePositon);
                MyBbsM.Bbs2BlockUserinfo bbs2BlockUserinfo = new MyBbsM.Bbs2BlockUserinfo();
                bbs2BlockUserinfo.mid = comment.mid;
                bbs2BlockUserinfo.nickname = comment.nickname;
                if (v.getId() == R.id.i_btn_bbs2_alart) {
                    // The comment index goes with the report confirmation as userdata and comes
                    // back in the 48775 branch.
                    Bundle msg = NotificationDialog.makeBundle("", getString(R.string.m_report_confirm),
                            6, 48775, menuData.soucePositon);
                    // 画面終了中は表示しない
                    if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                } else if (v.getId() == R.id.i_btn_bbs2_block) {
                    if(!menuData.blocked) {
                        Bundle msg = NotificationDialog.makeBundle(
                                getString(R.string.l_want_to_doblock_user),
                                getString(R.string.f_want_to_doblock_user, comment.nickname),
                                2, 48778, bbs2BlockUserinfo);
                        // 画面終了中は表示しない
                        if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                    } else {
                        Bundle msg = NotificationDialog.makeBundle(
                                getString(R.string.l_remove_block),
                                getString(R.string.f_want_to_remove_block, comment.nickname),
                                2, 48779, bbs2BlockUserinfo);
                        // 画面終了中は表示しない
                        if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                    }
                } else if (v.getId() == R.id.i_btn_bbs2_complete_block) {
                    String blockMessage = "";
                    String blockTitle = "";
                    int blockRequestCode = 0;
                    if(!menuData.isinmyblacklist) {
                        blockTitle = getString(R.string.l_want_to_docompleteblock_user);
                        blockMessage = getString(R.string.f_want_to_docompleteblock_user, comment.nickname);
                        blockRequestCode = 48789;
                    } else {
                        blockTitle = getString(R.string.l_want_to_uncompleteblock_user);
                        blockMessage = getString(R.string.f_want_to_uncompleteblock_user, comment.nickname);
                        blockRequestCode = 48790;
                    }
                    Bundle msg = NotificationDialog.makeBundle(blockTitle, blockMessage,
                            2, blockRequestCode, bbs2BlockUserinfo);
                    // 画面終了中は表示しない
                    if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                } else if (v.getId() == R.id.i_btn_bbs2_mute) {
                    // Muting a comment author uses 37780, so the positive answer mutes that author
                    // rather than the thread poster.
                    if(!menuData.muted) {
                        Bundle msg = NotificationDialog.makeBundle("", getString(R.string.m_want_to_mute_user),
                                2, 37780, bbs2BlockUserinfo);
                        msg.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),
                                getString(R.string.l_want_to_mute_user) });
                        // 画面終了中は表示しない
                        if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                    } else {
                        Bundle msg = NotificationDialog.makeBundle("", getString(R.string.f_want_to_remove_mute, comment.nickname),
                                2, 48777, bbs2BlockUserinfo);
                        msg.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),
                                getString(R.string.l_remove_mute) });
                        // 画面終了中は表示しない
                        if (!getActivity().isFinishing()) { showDialog(58764, msg); }
                    }
                }
            }
        } // 通報選択一覧からそれぞれの操作をコール
        else if (requestCode == 48778
                || requestCode == 48779){
            if (v.getId() == R.id.i_btn_positive) {
                // Block when the code is 48778, unblock when it is 48779.
                bbsBlock((MyBbsM.Bbs2BlockUserinfo)userdata, requestCode == 48778);
                return true;
            }
        } else if (requestCode == 48789
                || requestCode == 48790) {
            if (v.getId() == R.id.i_btn_positive) {
                // Complete block when the code is 48789, removal when it is 48790.
                boolean to_complete = (requestCode == 48789) ? true : false;
                bbsCompleteBlock((MyBbsM.Bbs2BlockUserinfo)userdata, to_complete);
                return true;
            }
        }
        // 終了
        return false;
    }

    /**
     * Deletes the whole thread by omid and tno. On success it sets result -1 and closes the
     * screen; on failure it shows the server's error. The loading UI starts after the thread
     * starts and the callback turns it off.
     */
    private void deleteBbsMine() {
        MyBbsThread th = new MyBbsThread("/rpc/social/mybbs/thread/delete");
        th.addParam("omid", bbs.omid);
        th.addParam("tno", bbs.tno);
        th.setCompleteListener(new PocketColonyListener(getActivity(),false) {
            @Override
            @Deprecated
            protected void onComplete(JsonResultModel model,Object object) { }

            @Override
            public void onCompleteAction(JsonResultModel model) {
                MyzipCommentHandler.this.showLoading(false,null);
                MyzipCommentHandler.this.runOnUiThread(()->{
                    MyzipCommentHandler.this.showLoading(false,null);
                    if (model.success)
                    {
                        MyzipCommentHandler.this.setResult(-1);
                        MyzipCommentHandler.this.onBackPressed();
                    }
                    else{
                        MyzipCommentHandler.this.runOnUiThread(()->{
                            MyzipCommentHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                        });
                    }
                });
            }
        });
        th.start();
        showLoading(true,"");
    }

    /**
     * Deletes the given comment numbers as board owner. On success the adapter drops them and the
     * count is taken from the remaining list size, so 10 comments with 3 deleted give 7; then the
     * edit UI is redrawn. Result -1 is set as soon as the request starts, before its reply.
     */
    private void _deleteUserCommentList(final long[] cnolist)
    {
        MyBbsThread th = new MyBbsThread("/rpc/social/mybbs/comment/delbyowner");
        th.addParam("omid", bbs.omid);
        th.addParam("delno", cnolist);
        th.setCompleteListener(new PocketColonyListener(getActivity(),false)
        {
            @Override
            @Deprecated
            protected void onComplete(JsonResultModel model,Object object) {	}

            @Override
            public void onCompleteAction(JsonResultModel model) {
                MyzipCommentHandler.this.showLoading(false,null);
                MyzipCommentHandler.this.runOnUiThread(()->{
                    if (model.success)
                    {
                        MyzipCommentHandler.this.adapter.delCommentItemByCnoList(cnolist);
                        MyzipCommentHandler.this.bbs.commentCnt = MyzipCommentHandler.this.comments.commentList.size();
                        MyzipCommentHandler.this.refleshResNum();
                        MyzipCommentHandler.this.updateEditMode();
                    } else {
                        MyzipCommentHandler.this.runOnUiThread(()->{
                            MyzipCommentHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                        });
                    }
                });
            }
        });
        th.start();
        showLoading(true,"");

        setResult(-1);
    }

    /**
     * Reports the thread itself: comment number 0 with the poster's mid.
     */
    private void doReportThread() {
        ReportM report = new ReportM("mybbs", bbs.tno, 0L, bbs.mid);
        BlockThreadUtil.doReport(getActivity(), report);
    }

    /**
     * Reports one comment by its list index, using that comment's tno, cno and author mid.
     */
    private void doReportComment(int idx) {
        MyBbsM.Comment comment = comments.commentList.get(idx);
        ReportM report = new ReportM("mybbs", comment.tno, comment.cno, comment.mid);
        BlockThreadUtil.doReport(getActivity(), report);
    }
    /**
     * Copies the code to the clipboard. Any exception ends the method quietly with no dialog;
     * success shows a confirmation.
     */
    public void copyMyCode(String myCode)
    {
        try {
            ClipboardUtil.setText(getActivity(), myCode);
        } catch (Exception e) {
            return;
        }

        Bundle msg = NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3));
        showDialog(58764, msg);
    }
    /**
     * Applies the same owner check as setEditButton.
     */
    public void setEditButtonFromAdapter(boolean bAnim)
    {
        // 自分の日記でない場合、編集機能を表示しない
        if(PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
            bedit.setVisibility(View.GONE);
        else
            bedit.setVisibility(View.VISIBLE);
    }
    /**
     * Mutes the given mid. Whatever the reply, the callback hides the loading UI, returns the
     * thread poster's mid in the result intent and closes the screen.
     */
    private void doMute(int mid) {
        TimelineThread th = new TimelineThread("/rpc/social/timeline/mute");
        th.addParam("targetmid", mid);
        th.setCompleteListener((r)->{
            showLoading(false,"");
            // 記事の投稿者IDを結果として返して画面を閉じる
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_ARG_I_MUTE_USERID", bbs.mid);
            setResult(-1, intent);
            MyzipCommentHandler.this.finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        });
        th.start();
        showLoading(true,"");
    }

    /**
     * With no argument the thread poster is unmuted.
     */
    private void doUnMute() {
        doUnMute(bbs.mid);
    }

    /**
     * Unmutes the given mid; unlike doMute, the screen stays open and the callback only hides the
     * loading UI.
     */
    private void doUnMute(int mid) {
        TimelineThread th = new TimelineThread("/rpc/social/timeline/unmute");
        th.addParam("targetmid", mid);
        th.setCompleteListener((r)->{
            showLoading(false,"");

        });
        th.start();
        showLoading(true,"");
    }

    /**
     * ボードのタイトル文字列がレイアウト範囲に余裕があるかないかで文字サイズを調整する
     *
     */
    void changeLayoutHeader(TextView bbsTitleTextView) {
        // On the viewer's own board the title is a fixed string; otherwise the owner's nickname is
        // put into a format string.
        if (isMyBbs()) {
            bbsTitleTextView.setText(R.string.l_myzipboard);
        } else {
            bbsTitleTextView.setText(getResources().getString(R.string.m_zipinfo_who, bbsowner_coloniannickname));
        }

        // Measures the title with at most the screen width and shrinks it when it takes more than
        // 77% of that width. On a 1080-pixel screen a 900-pixel title (0.83) gets 24*1.6875 = 40
        // px text, and a 600-pixel title (0.56) keeps 34*1.6875 = 57 px.
        int limitWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        // ヘッダータイトル文字列の実際の表示幅が幅ぎりぎりなら文字サイズを縮める
        bbsTitleTextView.measure(
                View.MeasureSpec.makeMeasureSpec(limitWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        double _SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640d;

        if ((double) bbsTitleTextView.getMeasuredWidth() / limitWidth > 0.77) {
            bbsTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*_SCR_WIDTH));
        } else {
            bbsTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34*_SCR_WIDTH));
        }
    }

    /**
     * Hides the comment icon and count in edit mode and shows them otherwise.
     */
    void setHeaderEditView(boolean editmode) {
        if (!editmode) {
            ivCommentIcon.setVisibility(View.VISIBLE);
            tvresnum.setVisibility(View.VISIBLE);
        } else {
            ivCommentIcon.setVisibility(View.GONE);
            tvresnum.setVisibility(View.GONE);
        }
    }

    /**
     * to_allow comes from handlePopupButtons and is true for the block confirmation (48778).
     */
    private void bbsBlock(MyBbsM.Bbs2BlockUserinfo muteUserinfo, boolean to_allow) {
        BlockM block = new BlockM(muteUserinfo.mid, to_allow, muteUserinfo.nickname, false);
        BlockThreadUtil.block(getActivity(), block);
    }

    /**
     * to_complete is true for the complete-block confirmation (48789); the BlockM is built as in
     * bbsBlock but sent through completeBlock.
     */
    private void bbsCompleteBlock(MyBbsM.Bbs2BlockUserinfo muteUserinfo, boolean to_allow) {
        BlockM blocklist = new BlockM(muteUserinfo.mid, to_allow, muteUserinfo.nickname, false);
        BlockThreadUtil.completeBlock(getActivity(), blocklist);
    }

    /**
     * Closes the header's reaction picker. It returns true only when the picker view was still
     * attached to a parent, and it always clears both the picker reference and the saved header.
     */
    public boolean removeReactionWindow() {
        boolean result = false;
        if (bbsReactionSelectView!=null) {
            FrameLayout fl = (FrameLayout) bbsReactionSelectView.getParent();
            if (fl!=null) {
                result = true;
                fl.removeAllViews();
            }
            bbsReactionSelectView = null;
        }
        reactionSelectingConvertView = null;
        return result;
    }

    /**
     * For each of the six counts it writes the number, or "999+" from 1000 up, and hides the slot
     * when the count is at most zero; the whole row hides when the sum is at most zero. With
     * {0,3,0,0,0,1200} only slots 2 and 6 show, with "3" and "999+". The array must have at least
     * six entries, which initList ensures.
     */
    private void refreshReactionHist(View lv, MyBbsM.Thread bbs) {
        this.tv = (TextView) lv.findViewById(R.id.i_txt_reaction_cnt_01);
        tv.setText(bbs.reactions[0] < 1000 ? "" + bbs.reactions[0] : "999+");
        lv.findViewById(R.id.i_lay_reaction_01).setVisibility(bbs.reactions[0] <= 0 ? View.GONE : View.VISIBLE);
        tv = (TextView) lv.findViewById(R.id.i_txt_reaction_cnt_02);
        tv.setText(bbs.reactions[1] < 1000 ? "" + bbs.reactions[1] : "999+");
        lv.findViewById(R.id.i_lay_reaction_02).setVisibility(bbs.reactions[1] <= 0 ? View.GONE : View.VISIBLE);
        tv = (TextView) lv.findViewById(R.id.i_txt_reaction_cnt_03);
        tv.setText(bbs.reactions[2] < 1000 ? "" + bbs.reactions[2] : "999+");
        lv.findViewById(R.id.i_lay_reaction_03).setVisibility(bbs.reactions[2] <= 0 ? View.GONE : View.VISIBLE);
        tv = (TextView) lv.findViewById(R.id.i_txt_reaction_cnt_04);
        tv.setText(bbs.reactions[3] < 1000 ? "" + bbs.reactions[3] : "999+");
        lv.findViewById(R.id.i_lay_reaction_04).setVisibility(bbs.reactions[3] <= 0 ? View.GONE : View.VISIBLE);
        tv = (TextView) lv.findViewById(R.id.i_txt_reaction_cnt_05);
        tv.setText(bbs.reactions[4] < 1000 ? "" + bbs.reactions[4] : "999+");
        lv.findViewById(R.id.i_lay_reaction_05).setVisibility(bbs.reactions[4] <= 0 ? View.GONE : View.VISIBLE);
        tv = (TextView) lv.findViewById(R.id.i_txt_reaction_cnt_06);
        tv.setText(bbs.reactions[5] < 1000 ? "" + bbs.reactions[5] : "999+");
        lv.findViewById(R.id.i_lay_reaction_06).setVisibility(bbs.reactions[5] <= 0 ? View.GONE : View.VISIBLE);

        ll = (LinearLayout)lv.findViewById(R.id.i_lay_reaction);
        if ((bbs.reactions[0]+bbs.reactions[1]+bbs.reactions[2]+bbs.reactions[3]+bbs.reactions[4]+bbs.reactions[5]) <= 0) {
            ll.setVisibility(View.GONE);
        }else{
            ll.setVisibility(View.VISIBLE);
        }

        ib = (ImageButton) lv.findViewById(R.id.i_btn_reaction);
        // The button image marks the chosen reaction 1 to 6; with no reaction it shows the neutral
        // image, dimmed when the thread is not writable.
        switch(bbs.reacting){
            case 1:
                ib.setBackgroundResource(R.drawable.bbs2_reaction01_m);
                break;
            case 2:
                ib.setBackgroundResource(R.drawable.bbs2_reaction02_m);
                break;
            case 3:
                ib.setBackgroundResource(R.drawable.bbs2_reaction03_m);
                break;
            case 4:
                ib.setBackgroundResource(R.drawable.bbs2_reaction04_m);
                break;
            case 5:
                ib.setBackgroundResource(R.drawable.bbs2_reaction05_m);
                break;
            case 6:
                ib.setBackgroundResource(R.drawable.bbs2_reaction06_m);
                break;
            default:
                if (isThreadWritable()) {
                    ib.setBackgroundResource(R.drawable.bbs2_reaction00_m);
                } else {
                    ib.setBackgroundResource(R.drawable.bbs2_reaction00_m_off);
                }
                break;
        }
    }

    /**
     * Sends a reaction or a cancel for the thread (cno 0 from both callers). The callback only
     * posts an empty UI task, so the server reply never changes the local counts. Result -1 is set
     * at once so the opener knows to refresh.
     */
    public void sendReaction(int omid, int tno, int cno, int typeno, boolean is_reaction_cencel) {
        MyBbsThread th = new MyBbsThread("/rpc/social/mybbs/reaction");
        th.addParam("omid", omid);
        th.addParam("tno", tno);
        th.addParam("cno", cno);
        th.addParam("typeno", typeno);
        th.addParam("cancel", is_reaction_cencel);
        th.setCompleteListener((json)->{
            runOnUiThread(()->{
            });
        });
        th.start();
        setResult(-1);
    }

    /**
     * In edit mode the delete button is enabled, with its "on" image, only while at least one
     * comment is checked.
     */
    public void onChangeEditStatus()
    {
        if ((adapter!=null)&&adapter.isEditmode()&&(bedit!=null))
        {
            if(adapter.isCheckedDelete()) {
                // 背景画像
                bedit.setBackgroundResource(R.drawable.btn_bbs_delete_on);
                bedit.setEnabled(true);
            }
            else
            {
                // 背景画像
                bedit.setBackgroundResource(R.drawable.btn_bbs_delete_off);
                bedit.setEnabled(false);
            }
        }
    }

    /**
     * Switches the footer and header between view and edit mode. Edit mode hides the write and
     * report buttons and shows cancel; view mode restores them, keeping report invisible on the
     * viewer's own thread. The adapter then redraws its rows.
     */
    private void updateEditMode() {
        // 状態をセット
        boolean editmode = adapter.isEditmode();
        if(editmode)
        {
            // 背景画像
            bedit.setBackgroundResource(adapter.isCheckedDelete()? R.drawable.btn_bbs_delete_on : R.drawable.btn_bbs_delete_off);
            commentButton.setEnabled(false);
            commentButton.setVisibility(View.GONE);
            btnReport.setVisibility(View.GONE);
            cancelEditButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // 背景画像
            bedit.setBackgroundResource(R.drawable.btn_comment_edit_x);
            commentButton.setEnabled(true);
            commentButton.setVisibility(View.VISIBLE);
            // 自分の記事の場合は通報ボタンを表示しない
            if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
                btnReport.setVisibility(View.INVISIBLE);
            } else {
                btnReport.setVisibility(View.VISIBLE);
            }
            cancelEditButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        // The trash button replaces the colonian button only in edit mode and only for the board
        // owner or the thread poster.
        if(editmode && (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid() ||
                bbs.mid == PocketColonyDirector.getInstance().getMyMid()))
        {
            // コロニアンIcon
            bcolonian.setVisibility(android.view.View.GONE);
            // トラッシュIcon
            btrash.setVisibility(android.view.View.VISIBLE);
        }
        else
        {
            // コロニアンIcon
            bcolonian.setVisibility(android.view.View.VISIBLE);
            // トラッシュIcon
            btrash.setVisibility(android.view.View.GONE);
        }


        if(editmode) {
            setHeaderEditView(true);
        }
        else {
            setHeaderEditView(false);
        }
    }

    /**
     * Writable only when a ThreadDetail was passed and its pks flag is true; on the fetch path it
     * is always false.
     */
    public boolean isThreadWritable() {
        return threadDetail != null ? threadDetail.pks : false;
    }

    // -----------------------------------------------------------------------------------------------
    // private
    // -----------------------------------------------------------------------------------------------
    private boolean removeAllReactionWindow() {
        // 他に表示されているリアクションを消す
        boolean result = false;
        if (adapter!=null) { // 個別のリアクションを消す
            result = adapter.removeReactionWindow();
        }
        if (!result) {
            result = removeReactionWindow();
        }
        return result;
    }
}
