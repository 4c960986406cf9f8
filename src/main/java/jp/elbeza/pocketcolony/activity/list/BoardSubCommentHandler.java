/*
 * Drives the screen that shows one board thread and its comments. It builds a header, body and
 * footer sized from a 640-pixel-wide design, adds a list header that describes the thread, and
 * fills the list through BoardSubCommentListAdapter. The thread comes in the launch extras in one
 * of two forms: alone, in which case the first page of comments is fetched through BbsThread, or
 * bundled with that page as a ThreadDetail. The thread model bbs and the comment set comments are
 * shared by every action and are changed in place for votes, reactions and deletions; network
 * callbacks switch to the UI thread with runOnUiThread before they touch views. Taps arrive in
 * handleButtons, and the answers from confirmation dialogs come back through handlePopupButtons
 * keyed by integer request codes, so most actions span one branch in each method.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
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
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.adapter.BoardSubCommentListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.BoardSubCommentWriteActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.block.ReportM;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.TimelineThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;
import jp.elbeza.pocketcolony.utility.block.BlockThreadUtil;
import jp.elbeza.pocketcolony.view.BbsReactionSelectView;

/**
 * Screen handler plugged into the shared list activity: the base class calls the view builders,
 * initList, the button hooks and the lifecycle hooks. State built in initList is read later by the
 * tap and dialog callbacks.
 */
public class BoardSubCommentHandler extends AbstractBaseListUIHandler {

	/**
	 * Extras key holding the category name shown in the title bar; read only when
	 * INTENT_TYPE_BOARD is true.
	 */
	public static final String BBS_TITLE = "BBSTITLE";
	/**
	 * Extras key for a Boolean that picks the launch form: true means OBJECT_NAME holds a bare
	 * BbsM.Thread, false means it holds a BbsM.ThreadDetail with the first page of comments.
	 */
	public static final String INTENT_TYPE_BOARD = "INTENTTYPE";
	/**
	 * Extras key whose serializable value is a Thread or a ThreadDetail, depending on
	 * INTENT_TYPE_BOARD.
	 */
	public static final String OBJECT_NAME = "BBS";
	/**
	 * Request code for the comment-writing activity; onActivityResult reacts only to this code
	 * combined with RESULT_OK.
	 */
	public static final int COMMENT_WRITE_COMPLETE = 1;
	public static final String OBJECT_COMMENT_LIST = "BBS";
	/**
	 * Extras key for pokeshow_rg, read only in the bare-thread launch form and defaulting to 2
	 * when the key is absent.
	 */
	public static final String OBJECT_BBS_POKESHOW_RG = "BBS_POKESHOW_RG";
	/**
	 * Page size sent as rowcnt with every comment-list request.
	 */
	public static final int ROWCNT = 10;

	private BoardSubCommentListAdapter adapter;
	/**
	 * The fields from btn to fl are scratch references that the layout code reassigns widget after
	 * widget; no field keeps a fixed meaning between methods.
	 */
	private Button btn;
	private TextView tv;
	private ImageView iv;
	private LinearLayout ll;
	private FrameLayout.LayoutParams listFllp;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout fl;
	private ImageCacheManager cacheManager;
	/**
	 * Launch form read from INTENT_TYPE_BOARD in initList; it also decides whether initList
	 * fetches comments or builds the adapter straight away.
	 */
	private boolean intentType;
	private String cat_name;
	private BbsM.ThreadDetail threadDetail;
	/**
	 * Thread model shared by the header, the reaction code and every request; counters such as
	 * commentCnt and reactions are changed on this object directly.
	 */
	private BbsM.Thread bbs;
	private ImageView ivCommentIcon;
	private TextView tvresnum;
	private Button bcolonian;
	private Button btrash;
	private Button btnReport;
	private Button bedit;
	private Button commentButton;
	private Button cancelEditButton;
	private boolean isFromMyNews = false;
	/**
	 * Comment targeted by the most recent supportVote call; the vote callback reads it later, so a
	 * second vote sent before the first reply replaces it.
	 */
	private BbsM.Comment commentModel = null;
	/**
	 * List index of the comment being deleted by _deleteUserComment, kept in a field so the
	 * completion callback removes the same row.
	 */
	private int delPosition;
	/**
	 * Current page of comments handed to the adapter; fetchCommentList replaces the whole object
	 * on success instead of merging.
	 */
	private BbsM.Comments comments = new BbsM.Comments();
	/**
	 * Ratio of the screen width to the 640-pixel design width, set at the start of initList and
	 * used by every size computed after that point.
	 */
	private double SCR_WIDTH = 0;
	private ListView lv;
	public int pokeshow_rg = 2;

	/**
	 * Title TextView saved by getHeader so initList can set the category name and pick a text size
	 * that fits.
	 */
	private TextView bbsTitleTextView = null;
	private FrameLayout iLayPokeshow = null;
	private ImageView iPokeshowNoimage = null;
	/**
	 * Menu result kept from the last 58828 popup; its soucePositon selects between the thread
	 * author (-1) and a comment row.
	 */
	private MyBbsM.Bbs2MenuList menuData = null;
	/**
	 * Reaction selector currently open over the list header, or null; removeReactionWindow
	 * detaches it and clears this field.
	 */
	BbsReactionSelectView bbsReactionSelectView = null;
	/**
	 * Header view whose reaction counts must be redrawn when a reaction is picked from the open
	 * selector.
	 */
	private View reactionSelectingConvertView = null;
	/**
	 * Server-side switch for reactions, read once in initList; when false the header hides every
	 * reaction widget.
	 */
	private boolean bbs_reaction_inservice = false;
	private ImageButton ib;
	/**
	 * Picks the VIP styling for the header, background and comment writer; initHandler sets it,
	 * and only from the extras.
	 */
	private boolean vipui = false;

	/**
	 * Handles a tap on one reaction in the header selector. The tag must be "<type>_<number>"; for
	 * example a tag of "3_7" adds one to reactions[2], sets reacting to 3 and sends type 3 for the
	 * thread.
	 */
	View.OnClickListener reactionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}
			String tagData = (String) v.getTag();
			DebugManager.printLog("---------- reactionClickListener tag = " + tagData + " ----------");
			// Both parts of the tag are parsed as integers, so a tag with no underscore or with
			// text that is not a number throws here.
			String[] args = tagData.split("_");
			int reactionTypeNo = Integer.parseInt(args[0]);
			int thumbnailResNo = Integer.parseInt(args[1]);

			// Types 1 to 6 map to reactions[type-1]; any other type leaves the counts and reacting
			// unchanged, but the request below is still sent.
			if (reactionTypeNo == 1) {
				bbs.reactions[0]++;
				bbs.reacting = 1;

			} else if (reactionTypeNo == 2) {
				bbs.reactions[1]++;
				bbs.reacting = 2;

			} else if (reactionTypeNo == 3) {
				bbs.reactions[2]++;
				bbs.reacting = 3;

			} else if (reactionTypeNo == 4) {
				bbs.reactions[3]++;
				bbs.reacting = 4;

			} else if (reactionTypeNo == 5) {
				bbs.reactions[4]++;
				bbs.reacting = 5;

			} else if (reactionTypeNo == 6) {
				bbs.reactions[5]++;
				bbs.reacting = 6;
			}

			SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

			// A cno of 0 sends the reaction to the thread rather than to a comment, and
			// cancel=false adds it.
			sendReaction(bbs.caid, bbs.tno, 0, reactionTypeNo, false);

			AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReaction();

			// The header is redrawn before removeReactionWindow runs, because that call clears
			// reactionSelectingConvertView.
			if (reactionSelectingConvertView != null) {
				refreshReactionHist(reactionSelectingConvertView, bbs);
			}
			removeReactionWindow();

		}
	};

	/**
	 * Reads the VIP flag before any view is built; with no "vipui" key the field keeps its default
	 * of false.
	 */
	@Override
	public void initHandler(Bundle extras) {
		DebugManager.printLog("------- BoardSubListHandler initHandler --------");

		if (extras.containsKey("vipui")) {
			vipui = extras.getBoolean("vipui", false);
		}

	}

	/**
	 * Row taps need no handling here; the thread header and the list widgets use their own click
	 * listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... obj) {

	}

	/**
	 * Returns null for the title image and for the top and bottom areas, so this screen uses only
	 * a header, a body and a footer.
	 */
	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	/**
	 * Inflates the title bar and scales each child from design pixels by the inherited factor
	 * mFactorSW. For example, with a factor of 1.5 the bar height of 122 becomes 183 px and the
	 * close button's left margin of 552 becomes 828 px.
	 */
	@Override
	public View getHeader() {

		View hdr = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_kejiban_comment,
				new LinearLayout(getBaseContext()));

		fl = (FrameLayout) hdr.findViewById(R.id.i_lay_title);
		// The VIP style swaps the bar background, then hides the title image and the help button.
		if (vipui) {
			fl.setBackgroundResource(R.drawable.bgi_header_vipboard);
		}
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (122 * mFactorSW);
		fl.setLayoutParams(lllp);

		iv = (ImageView) hdr.findViewById(R.id.kejiban_header_title);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (244 * mFactorSW);
		fllp.height = (int) (60 * mFactorSW);
		fllp.leftMargin = (int) (198 * mFactorSW);
		fllp.topMargin = (int) (7 * mFactorSW);
		iv.setLayoutParams(fllp);
		if (vipui) {
			iv.setVisibility(View.GONE);
		}

		btn = (Button) hdr.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (70 * mFactorSW);
		fllp.height = (int) (74 * mFactorSW);
		fllp.leftMargin = (int) (18 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		// btn is reused from the back button, so after this point it refers to the help button and
		// the VIP check hides that one.
		btn = (Button) hdr.findViewById(R.id.i_btn_help);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (120 * mFactorSW);
		fllp.height = (int) (76 * mFactorSW);
		fllp.leftMargin = (int) (100 * mFactorSW);
		fllp.topMargin = (int) (9 * mFactorSW);
		btn.setLayoutParams(fllp);
		if (vipui) {
			btn.setVisibility(View.GONE);
		}

		btn = (Button) hdr.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72 * mFactorSW);
		fllp.height = (int) (78 * mFactorSW);
		fllp.leftMargin = (int) (552 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		// The list-top and list-middle images below are fixed at 614 design px wide, which matches
		// the 13 px side margins set on this container out of 640.
		ll = (LinearLayout) hdr.findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (95 * mFactorSW);
		fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(fllp);

		iv = (ImageView)hdr.findViewById(R.id.bg_list2_top);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614 * mFactorSW);
		lllp.height = (int)(24 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView)hdr.findViewById(R.id.bg_list2_mid);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614 * mFactorSW);
		iv.setLayoutParams(lllp);

		tv = (TextView) hdr.findViewById(R.id.kejibanname);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (560 * mFactorSW);
		fllp.height = (int) (68 * mFactorSW);
		fllp.topMargin = (int) (20 * mFactorSW);
		tv.setLayoutParams(fllp);
		// 34 design px is only the first text size; changeLayoutHeader may later drop it to 24
		// when the category name is long.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));

		// Saved for initList, which sets the category name and re-measures it.
		bbsTitleTextView = tv;

		return hdr;
	}

	/**
	 * Wraps the list in the comment background frame. The list gets 26 design px side margins, a
	 * transparent selector so rows do not flash on tap, and a 4 px divider.
	 */
	@Override
	public View getBody(View view) {
		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.comm_list_center_comment,
				new FrameLayout(getBaseContext()));

		ll = (LinearLayout) body.findViewById(R.id.bg_comment);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(fllp);

		iv = (ImageView)body.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614 * mFactorSW);
		iv.setLayoutParams(lllp);

		// Without a list view, only the background frame is returned.
		if (view != null) {
			lv = (ListView) view;
			lv.setSelector(new ColorDrawable(0x00000000));
			Drawable divider = getResources().getDrawable(R.drawable.divider_comments_list);
			lv.setDivider(divider);
			lv.setDividerHeight((int) (4 * mFactorSW));

			listFllp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);
			listFllp.setMargins((int) (26 * mFactorSW), (int) (0 * mFactorSW), (int) (26 * mFactorSW),
					(int) (0 * mFactorSW));
			body.addView(view, listFllp);
		}
		return body;
	}

	/**
	 * Builds the footer. The write and cancel-edit buttons share the same position (177, 7), and
	 * updateEditMode shows only one of them at a time.
	 */
	@Override
	public View getFooter() {
		View ftr = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_comment, new FrameLayout(getBaseContext()));

		ll = (LinearLayout)ftr.findViewById(R.id.bg_comment_bottom);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.height = (int)(171 * mFactorSW);
		ll.setLayoutParams(fllp);

		iv = (ImageView)ftr.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614 * mFactorSW);
		lllp.height = (int)(24 * mFactorSW);
		lllp.leftMargin = (int)(13 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView)ftr.findViewById(R.id.bg_list3_bttm2);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614 * mFactorSW);
		lllp.height = (int)(46 * mFactorSW);
		lllp.leftMargin = (int)(13 * mFactorSW);
		lllp.bottomMargin = (int)(10 * mFactorSW);
		iv.setLayoutParams(lllp);

		fl = (FrameLayout)ftr.findViewById(R.id.i_lay_btn);
		fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
		fllp.height = (int)(156 * mFactorSW);
		ll.setLayoutParams(fllp);

		commentButton = (Button) ftr.findViewById(R.id.i_btn_write_comment);

		fllp = (FrameLayout.LayoutParams) commentButton.getLayoutParams();
		fllp.width = (int) (286 * mFactorSW);
		fllp.height = (int) (94 * mFactorSW);
		fllp.leftMargin = (int) (177 * mFactorSW);
		fllp.topMargin = (int) (7 * mFactorSW);
		commentButton.setLayoutParams(fllp);
		// The write button starts visible; cancelEditButton's visibility is left as inflated until
		// updateEditMode sets it.
		commentButton.setVisibility(View.VISIBLE);

		cancelEditButton = (Button) ftr.findViewById(R.id.i_btn_edit_cancel);
		fllp = (FrameLayout.LayoutParams) cancelEditButton.getLayoutParams();
		fllp.width = (int) (290 * mFactorSW);
		fllp.height = (int) (96 * mFactorSW);
		fllp.leftMargin = (int) (177 * mFactorSW);
		fllp.topMargin = (int) (7 * mFactorSW);
		cancelEditButton.setLayoutParams(fllp);

		// Edit button on the right side of the footer; initList looks up b_edit again and hides it
		// until setEditButton decides.
		bedit = (Button) ftr.findViewById(R.id.b_edit);
		fllp = (FrameLayout.LayoutParams) bedit.getLayoutParams();
		fllp.width = (int) (124 * mFactorSW);
		fllp.height = (int) (94 * mFactorSW);
		fllp.rightMargin = (int) (38 * mFactorSW);
		fllp.topMargin = (int) (7 * mFactorSW);
		bedit.setLayoutParams(fllp);

		return ftr;
	}

	/**
	 * Empty override, so object finalization does nothing here.
	 */
	@Override
	public void finalize() {

	}

	/**
	 * Reads the extras, builds the list header describing the thread, and either requests the
	 * first comment page or builds the adapter from the comments passed in. The header has to be
	 * added to the ListView before the adapter is set.
	 */
	@Override
	public void initList(ListView view, Bundle extras) {

		// Slides the screen in from the right; onBackPressed plays the mirror animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// For a 1080 px wide screen SCR_WIDTH is 1080 / 640 = 1.6875, so a 188 design px icon
		// comes out at 317 px.
		double width = PC_Variables.getDisplayMetrics(null).screenWidth;
		SCR_WIDTH = (double) width / 640.0;

		cacheManager = ImageCacheManager.getInstance(getActivity());

		if (vipui) {
			setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_vipboard"));
		} else {
			setBackgroundColor(0xFFA8EFFF);
		}

		// Cached once; later changes to the server flag do not affect a screen that is already
		// open.
		bbs_reaction_inservice = PocketColonyDirector.getInstance().isBbsReactionEnable();

		// The key must be present: a missing value unboxes null and throws here.
		intentType = (Boolean) extras.get(INTENT_TYPE_BOARD);

		isFromMyNews = extras.getBoolean("is_from_mynews", false);

		// The bare-thread form gets no comments yet; they are requested near the end of this
		// method.
		if (intentType) {
			cat_name = extras.getString(BBS_TITLE);
			bbs = (BbsM.Thread) extras.getSerializable(OBJECT_NAME);
			pokeshow_rg = extras.getInt(OBJECT_BBS_POKESHOW_RG, 2);

		} else {
			// The ThreadDetail form carries the thread and its first page; rowno, rowcnt and order
			// are copied so paging continues from where that page stopped.
			threadDetail = (BbsM.ThreadDetail) extras.getSerializable(OBJECT_NAME);
			if (threadDetail != null) {
				cat_name = threadDetail.catName;
				bbs = threadDetail.thread;

				comments.commentList = new ArrayList<BbsM.Comment>();
				comments.commentList = threadDetail.commentList;
				comments.rowno = threadDetail.rowno;
				comments.rowcnt = threadDetail.rowcnt;
				comments.order = threadDetail.order;

				// Clears leftover delete checks and may append the loader row before the adapter
				// sees the list.
				compileCommentList();

			}
		}

		// 板のタイトル
		View headerView = fitListHeaderdLayout(
				LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_comment_list_header, new LinearLayout(getBaseContext())));

		// The title is only set when getHeader ran first and stored the TextView.
		if (bbsTitleTextView != null) {
			bbsTitleTextView.setVisibility(View.VISIBLE);
			changeLayoutHeader(bbsTitleTextView);
		}

		ImageView iv_imgbody = (ImageView) headerView.findViewById(R.id.i_img_body);
		// The user's own thread shows the cached profile image; any other author's image is loaded
		// by URL from their mid.
		int mid = PocketColonyDirector.getInstance().getMyMid();
		if (bbs.mid == mid) {
			// 自分の場合、キャッシュされているものを返す
			cacheManager.getMyProfileImage("body", iv_imgbody);
		} else {
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(bbs.mid, "body"), iv_imgbody);
		}
		// Opens the author's profile, but only when the profile flag allows it, the list is not in
		// edit mode, and the tap did not just close a reaction selector.
		iv_imgbody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bbs.getActiveflag().profile) {
					return;
				}
				if (adapter != null && adapter.isEditmode()) {
					return;
				}
				// Handlers throughout this class use this check: a true return means the tap only
				// dismissed a selector and must do nothing else.
				if (removeAllReactionWindow()) {
					return;
				}
				((AbsoluteActivity) getActivity()).fetchAndOpenProfileDialog(bbs.mid, false);
			}
		});

		ImageView iv_friend = (ImageView) headerView.findViewById(R.id.i_img_friend);
		if (bbs.friend == true) {
			iv_friend.setVisibility(View.VISIBLE);
		} else {
			iv_friend.setVisibility(View.GONE);
		}

		ImageView iv_supo = (ImageView) headerView.findViewById(R.id.i_img_supo);
		if (bbs.supporter == true) {
			iv_supo.setVisibility(View.VISIBLE);
		} else {
			iv_supo.setVisibility(View.GONE);
		}

		TextView iv_mycode = (TextView) headerView.findViewById(R.id.i_my_code);
		// An empty or null invitation code hides the field; otherwise a tap copies the code to the
		// clipboard.
		if (bbs.invitationcode != null && bbs.invitationcode.length() > 0) {
			iv_mycode.setText(bbs.invitationcode);
			iv_mycode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null && adapter.isEditmode()) {
						return;
					}
					if (removeAllReactionWindow()) {
						return;
					}
					copyMyCode(bbs.invitationcode);
				}
			});
		} else {
			iv_mycode.setVisibility(View.GONE);
		}

		bcolonian = (Button) headerView.findViewById(R.id.i_btn_colonian);
		bcolonian.setVisibility(View.VISIBLE);

		btrash = (Button) headerView.findViewById(R.id.b_trash);
		btrash.setVisibility(View.GONE);

		// Reporting is offered only on another user's thread and only when the reporting flag is
		// set; INVISIBLE keeps its space in the layout.
		btnReport = (Button) headerView.findViewById(R.id.i_btn_report);
		if (bbs.mid != PocketColonyDirector.getInstance().getMyMid() && bbs.getActiveflag().reporting) {
			btnReport.setVisibility(View.VISIBLE);
		} else {
			btnReport.setVisibility(View.INVISIBLE);
		}
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.isEditmode()) {
					return;
				}

				if (removeAllReactionWindow()) {
					return;
				}

				// Opens the user menu as popup 58828. Its reply comes back to handlePopupButtons
				// with a menu model whose soucePositon picks the thread author or a comment.
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_pop_is_wide", !isFromMyNews);
				bundle.putInt("key_pop_bbs2_mid", bbs.mid);
				bundle.putString("key_pop_bbs2_nickname", bbs.nickname);

				bundle.putInt("userdata", 58828);
				showDialog(58828, bundle);

			}
		});

		// Looked up from the whole activity; it stays hidden until setEditButton finds something
		// the user may edit.
		bedit = (Button) findViewById(R.id.b_edit);
		bedit.setVisibility(View.GONE);

		tvresnum = (TextView) headerView.findViewById(R.id.i_comment);
		refleshResNum();

		TextView tv_nickname = (TextView) headerView.findViewById(R.id.i_nickname);
		tv_nickname.setText(bbs.nickname);

		Drawable starIcon = null;
		BbsM.BBSActiveFlags af = bbs.getActiveflag();
		// Icon size is 52 design px square, scaled by the screen ratio; for example, a 1280 px
		// wide screen gives 104 px.
		if (af.star) {
			// 星座アイコンは starsignid 順に連続したリソースID
			starIcon = getResources().getDrawable(bbs.starsignid + 2131166768);
			int width_star = (int) (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F * 52.0);
			int height_star = width_star;
			starIcon.setBounds(0, 0, width_star, height_star);
		}
		tv_nickname.setCompoundDrawables(starIcon, null, null, null);

		TextView tv_content = (TextView) headerView.findViewById(R.id.i_content);
		// Empty or null body text hides the content view completely.
		if (bbs.btx != null && !bbs.btx.isEmpty()) {
			tv_content.setVisibility(View.VISIBLE);

			String content = "";
			if (bbs.btx != null) {
				content = bbs.btx;
			}
			tv_content.setText(content);

		} else {
			tv_content.setVisibility(View.GONE);
		}

		TextView tv_createtime = (TextView) headerView.findViewById(R.id.i_txt_time);
		// Creation time is shown relative to the current clock.
		tv_createtime.setText(TimeUtil.getDateStr(System.currentTimeMillis(), bbs.ct));

		// The mycode flag hides the code with INVISIBLE even when a code exists, which overrides
		// the visibility chosen above.
		if (af.mycode == false) {
			iv_mycode.setVisibility(View.INVISIBLE);
		}

		bcolonian.setVisibility(af.colony ? View.VISIBLE : View.INVISIBLE);

		ivCommentIcon = (ImageView) headerView.findViewById(R.id.i_img_resnum_lead);
		// Opens the comment writer with the thread's category and number. The edit button is
		// disabled until onResume re-enables it, which blocks edit mode while writing.
		ivCommentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (removeAllReactionWindow()) {
					return;
				}
				if (adapter != null && adapter.isEditmode()) {
					return;
				}

				if (bedit != null) {
					bedit.setEnabled(false);
				}

				Intent intent = new Intent(getActivity(), BoardSubCommentWriteActivity.class);
				intent.putExtra("catid", bbs.caid);
				intent.putExtra("tno", bbs.tno);
				intent.putExtra("vipui", vipui);
				startActivityForResult(intent, COMMENT_WRITE_COMPLETE);
			}
		});

		iLayPokeshow = (FrameLayout) headerView.findViewById(R.id.i_lay_pokeshow);
		ImageView iPokeshow = (ImageView) headerView.findViewById(R.id.i_pokeshow);
		iPokeshowNoimage = (ImageView) headerView.findViewById(R.id.i_lay_pokeshow_noimage);

		// An image name of three characters or fewer counts as no image, and both image areas are
		// hidden.
		if (bbs.img != null && bbs.img.length() > 3) {
			// The placeholder is shown and the image frame hidden until the loader reports a
			// result.
			iPokeshowNoimage.setVisibility(View.VISIBLE);
			iLayPokeshow.setVisibility(View.GONE);

			String url = UploadUtil.makePokeshotUrl(bbs.img, false);
			DebugManager.printLog("debug05", "pokeshot url: " + url);
			// Each callback climbs from the image to its frame (parent) and the header
			// (grandparent) to switch between the image and the placeholder.
			cacheManager.getFromUrl(url, iPokeshow, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View v) {
					// Ignores results that arrive after the activity began finishing.
					if (getActivity().isFinishing()) {
						return;
					}
					// A view already detached from the header has no frame or header to update.
					if (v.getParent() == null || v.getParent().getParent() == null) {
						return;
					}
					View iv = (View) v.getParent();
					View hl = (View) v.getParent().getParent();
					// While loading, the placeholder shows the loading image in place of the
					// frame.
					hl.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource(R.drawable.bbs2_loading);
					hl.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
					if (getActivity().isFinishing()) {
						return;
					}
					if (v.getParent() == null || v.getParent().getParent() == null) {
						return;
					}
					View iv = (View) v.getParent();
					View hl = (View) v.getParent().getParent();
					// On failure the placeholder switches to the no-image picture and stays
					// visible.
					hl.findViewById(R.id.i_lay_pokeshow_noimage).setBackgroundResource(R.drawable.bbs2_noimage);
					hl.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
					if (getActivity().isFinishing()) {
						return;
					}
					if (v.getParent() == null || v.getParent().getParent() == null) {
						return;
					}
					View iv = (View) v.getParent();
					View hl = (View) v.getParent().getParent();
					hl.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);

					// A missing bitmap or one with zero size hides both the image and the
					// placeholder.
					if (loadedImage == null) {
						hl.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
						return;
					}

					float w = loadedImage.getWidth();
					float h = loadedImage.getHeight();
					if (!(w > 0 && h > 0)) {
						hl.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
						return;
					}

					// Width is fixed at 534 design px and height keeps the aspect ratio; the frame
					// and mask add 20 px, giving 554 wide. For example, an 800x600 image gives hh
					// = 600 * 534 / 800 = 400.5, so the frame is 554 x 420.5 design px before
					// scaling.
					float fmax = 534.0F;
					float ww = fmax;
					float hh = h * (fmax / w);

					LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (554 * SCR_WIDTH),
							(int) ((hh + 20) * SCR_WIDTH));
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
							iv.findViewById(R.id.i_pokeshow),
							(int) (ww * SCR_WIDTH), (int) (hh * SCR_WIDTH));
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
							iv.findViewById(R.id.i_pokeshow_mask),
							(int) (554 * SCR_WIDTH), (int) ((hh + 20) * SCR_WIDTH));
					hl.findViewById(R.id.i_lay_pokeshow_noimage).setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		} else {

			iLayPokeshow.setVisibility(View.GONE);
			iPokeshowNoimage.setVisibility(View.GONE);
		}
		// Opens the image viewer popup 58827 with the stored image name, unless the list is in
		// edit mode or the tap only closed a selector.
		iPokeshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.isEditmode()) {
					return;
				}

				if (removeAllReactionWindow()) {
					return;
				}

				Bundle b = new Bundle();
				b.putString("pokeshow_url", bbs.img);
				b.putInt("userdata", 37770);
				showDialog(58827, b);
			}

		});

		tvresnum = (TextView) headerView.findViewById(R.id.i_comment);
		refleshResNum();

		// コロニーへ飛ぶ
		registerButtonListener(headerView.findViewById(R.id.i_btn_colonian));

		// Reactions are shown only when the feature is on and the thread allows them. A reactions
		// array shorter than 6 is replaced by six zeros and resets reacting, and a reacting value
		// outside 0 to 6 is reset to 0, so the fixed 0 to 5 indexing later stays in bounds.
		if (bbs_reaction_inservice && bbs.showreaction) {
			if (bbs.reactions.length < 6) {
				bbs.reactions = new int[6];
				for (int i = 0; i < 6; i++) {
					bbs.reactions[i] = 0;
				}
				bbs.reacting = 0;
			} else if (bbs.reacting < 0 || bbs.reacting > 6) {
				bbs.reacting = 0;
			}

			// Draws the counts and the button face before the selector layer is cleared.
			refreshReactionHist(headerView, bbs);

			fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
			fl.removeAllViews();

			ib = (ImageButton) headerView.findViewById(R.id.i_btn_reaction);
			// Toggles the selector. If it is open, it closes. If the user has already reacted, the
			// reaction is withdrawn. Otherwise the selector opens.
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter != null && adapter.isEditmode()) {
						return;
					}

					fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
					if (fl.getChildCount() > 0) {
						fl.removeAllViews();
					} else {

						// Closes selectors elsewhere, in the comment rows or the header, before
						// this one acts.
						removeAllReactionWindow();

						if (bbs.reacting > 0) {
							// リアクションリセット

							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

							// The local count never drops below zero, even when the server and the
							// local copy disagree.
							if(bbs.reactions[bbs.reacting-1] > 0){
								bbs.reactions[bbs.reacting-1]--;
							}

							// The cancel request sends the type that was set, before reacting is
							// reset to 0.
							sendReaction(bbs.caid, bbs.tno, 0, bbs.reacting, true);

							AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReaction();

							bbs.reacting = 0;
							refreshReactionHist(headerView, bbs);

						} else {
							SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

							// リアクション選択ウィンドウを表示
							bbsReactionSelectView = new BbsReactionSelectView(getActivity(), fl,
									FrameLayout.LayoutParams.FILL_PARENT,
									reactionClickListener);
							fl.addView(bbsReactionSelectView);

							// 表示リアクションボタンを保持
							reactionSelectingConvertView = headerView;
						}

					}
				}
			});
		} else {
			// With reactions off, the reaction row, button and layer are hidden, and the comment
			// icon and count move left to take their place.
			ll = (LinearLayout) headerView.findViewById(R.id.i_lay_reaction);
			ll.setVisibility(View.GONE);

			ib = (ImageButton) headerView.findViewById(R.id.i_btn_reaction);
			ib.setVisibility(View.GONE);

			fl = (FrameLayout) headerView.findViewById(R.id.i_lay_reaction_select_layer);
			fl.setVisibility(View.GONE);

			iv = (ImageView) headerView.findViewById(R.id.i_img_resnum_lead);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iv, (int) (27 * SCR_WIDTH),
					(int) (0 * SCR_WIDTH));

			tv = (TextView) headerView.findViewById(R.id.i_comment);
			LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, tv, (int) (75 * SCR_WIDTH), -100000);
		}

		// A tap on empty header space only closes an open reaction selector.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeAllReactionWindow();
			}
		});

		// Header dividers are off so no divider sits between the thread header and the first
		// comment.
		view.addHeaderView(headerView);
		view.setHeaderDividersEnabled(false);
		// Outside edit mode the header shows the comment icon and the count.
		setHeaderEditView(false);

		// コメントリスト取得
		if (intentType) {
			// First page from row 0, with the loading indicator and an error dialog on failure.
			fetchCommentList(0, null, true);

		} else {
			// The ThreadDetail form already holds comments, so the adapter is built now and edit
			// rights are checked against them.
			adapter = new BoardSubCommentListAdapter(getActivity(), comments, bbs, cacheManager, isFromMyNews, this);
			setNewListData(adapter);

			setEditButton();

			refleshResNum();
		}

	}

	/**
	 * Requests one page of comments in ascending order, starting at rowNo with ROWCNT rows. A
	 * caller's listener replaces the default handling completely. The default replaces comments,
	 * rebuilds the adapter and edit state on the UI thread, and shows an error dialog only when
	 * showDialog is true.
	 */
	public void fetchCommentList(final long rowNo, PocketColonyCompleteListener listener, boolean showDialog) {
		BbsThread thread = new BbsThread("/rpc/social/bbs/comment/list");
		thread.addParam("catid", bbs.caid);
		thread.addParam("tno", bbs.tno);
		thread.addParam("rowcnt", ROWCNT);
		thread.addParam("rowno", rowNo);
		thread.addParam("order", "asc");

		if (listener != null) {
			thread.setCompleteListener(listener);
		} else {
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel model) {
					// Runs on the request thread; common response data is processed before
					// checking success.
					showLoading(false, "");
					PocketColonyDirector.getInstance().processCommonData(model);

					if (model.success) {

						// The new page replaces the old set, so the default listener does not
						// append pages.
						comments = (BbsM.Comments) model.getResultData();

						compileCommentList();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter = new BoardSubCommentListAdapter(getActivity(), comments, bbs, cacheManager,
									isFromMyNews, BoardSubCommentHandler.this);

								// A new adapter is set each time, which resets the list to the new
								// data.
								setNewListData(adapter);
								// resNumに変化がある場合もあるので変更
								setEditButton();
								refleshResNum();
							}
						});
					} else {
						if (showDialog) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(58764, NotificationDialog
											.makeBundle(
													"",
													ErrorMessageUtil.makeErrorMessage(model)));
								}
							});
						}
					}
				}

			});
		}

		// The request starts before the loading view is set up; when showDialog is false no
		// loading view is shown at all.
		thread.start();

		if (showDialog) {
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}

	/**
	 * Prepares comments for the adapter. A null set becomes an empty list, every delete check is
	 * cleared, and a positive rowno appends one extra row with ui_loader set. For example, 10
	 * fetched comments with rowno 10 give 11 list entries.
	 */
	private void compileCommentList() {

		if (comments == null) {
			comments = new BbsM.Comments();
			comments.commentList = new ArrayList<BbsM.Comment>();
		}

		for (int i = 0; i < comments.commentList.size(); i++) {
			comments.commentList.get(i).trash_checked = false;
		}

		if (comments.rowno > 0) {
			BbsM.Comment c = new BbsM.Comment();
			c.ui_loader = true;
			comments.commentList.add(c);
		}
	}

	/**
	 * Sends a supporter vote for one comment: cancel is true when the comment's vote is 0. On
	 * success the same Comment object that the adapter holds is changed. For example, votecnt 5
	 * with vote 0 becomes votecnt 4 and vote 1, with the count never below 0.
	 */
	public void supportVote(BbsM.Comment comment) {

		commentModel = comment;

		boolean cancel = commentModel.vote == 0 ? true : false;

		BbsThread thread = new BbsThread("/rpc/social/supporter/vote");
		thread.addParam("catid", commentModel.caid);
		thread.addParam("tno", commentModel.tno);
		thread.addParam("cno", commentModel.cno);
		thread.addParam("cno", commentModel.cno);
		thread.addParam("cancel", cancel);

		// Copied to a final local so the callback sees the value that was sent.
		final boolean finalCancel = cancel;
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel model) {
				showLoading(false, "");
				PocketColonyDirector.getInstance().processCommonData(model);
				if (model.success) {

					// リストとThreadDetailの参照渡しを利用する
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (finalCancel) {
								commentModel.votecnt = commentModel.votecnt - 1;
								if (commentModel.votecnt < 0) {
									commentModel.votecnt = 0;
								}
								commentModel.vote = 1;
							} else {
								commentModel.votecnt = commentModel.votecnt + 1;
								commentModel.vote = 0;
							}
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(58764,
									NotificationDialog.makeBundle(
											"",
											ErrorMessageUtil.makeErrorMessage(model)));

						}
					});
				}
			}
		});
		thread.start();
		showLoading(true, "");
	}

	/**
	 * Routes every registered button by view id and always returns true. Most branches first close
	 * any open reaction selector and stop there if one was open.
	 */
	@Override
	public boolean handleButtons(View view) {

		if (view.getId() == R.id.i_btn_colonian) {
			if (removeAllReactionWindow()) {
				return true;
			}
			((CommonListActivity) getActivity()).loadToMoveToPlanet(bbs.mid, bbs.nickname);
		} else if (view.getId() == R.id.i_btn_backe) {

			// The back button leaves the screen with the slide-out animation.
			onBackPressed();

		} else if (view.getId() == R.id.i_btn_help) {

			openHelpPage();

		} else if (view.getId() == R.id.i_btn_write_comment) {
			if (removeAllReactionWindow()) {
				return true;
			}

			if (adapter != null && adapter.isEditmode()) {
				return true;
			}

			// Disabled while the writer is open; onResume turns it back on.
			if (bedit != null) {
				bedit.setEnabled(false);
			}

			Intent intent = new Intent(getActivity(), BoardSubCommentWriteActivity.class);
			intent.putExtra("catid", bbs.caid);
			intent.putExtra("tno", bbs.tno);
			intent.putExtra("vipui", vipui);
			startActivityForResult(intent, COMMENT_WRITE_COMPLETE);

		} else if (view.getId() == R.id.b_edit) {
			if (removeAllReactionWindow()) {
				return true;
			}

			// The first tap turns on edit mode. A later tap gathers the checked comment numbers
			// and asks for confirmation with popup code 37772, passing the numbers as a long array
			// under userdata2.
			if (adapter.isEditmode() == false) {
				adapter.setEditmode(true);
				updateEditMode();
			} else {
				ArrayList<Long> checkedCnoList = adapter.getCheckedCnoList();
				// With nothing checked, the tap in edit mode does nothing.
				if (checkedCnoList.size() > 0) {
					long[] cnos = new long[checkedCnoList.size()];
					for (int i = 0; i < checkedCnoList.size(); i++) {
						cnos[i] = checkedCnoList.get(i).longValue();
					}

					Bundle bundle = NotificationDialog
							.makeBundle(
									getString(R.string.l_want_to_delete_article),
									getString(R.string.f_want_to_delete_comment_cnt, checkedCnoList.size()),
									2,
									37772);
					bundle.putLongArray("userdata2", cnos);
					showDialog(58764, bundle);

				}

			}
		} else if (view.getId() == R.id.b_trash) {

			if (removeAllReactionWindow()) {
				return true;
			}

			// Thread deletion asks for confirmation under code 37689, which handlePopupButtons
			// maps to deleteBbsMine.
			showDialog(58764,
					NotificationDialog
							.makeBundle(
									getString(R.string.l_want_to_delete_article),
									getString(R.string.m_want_to_delete_article_thread),
									2,
									37689));

		} else if (view.getId() == R.id.i_btn_report) {

			if (removeAllReactionWindow()) {
				return true;
			}

			// Confirming under code 37756 reports the whole thread.
			showDialog(58764,
					NotificationDialog.makeBundle(
						"",
						getString(R.string.m_report_confirm),
						6,
						37756));

		} else if (view.getId() == R.id.i_btn_sanko) {
			if (adapter.isEditmode()) {
				return true;
			}

			if (removeAllReactionWindow()) {
				return true;
			}

			// The support button carries its Comment in the view tag; a button without a tag is
			// ignored.
			BbsM.Comment comment = (BbsM.Comment) view.getTag();
			if (comment != null) {
				supportVote(comment);
			}
		} else if (view.getId() == R.id.i_btn_mute) {

			if (removeAllReactionWindow()) {
				return true;
			}

			// Confirming under code 37768 mutes the thread author; the button labels are set to
			// cancel and mute.
			Bundle bundle = NotificationDialog
					.makeBundle("", getString(R.string.m_want_to_mute_user),
							2,
							37768);
			bundle.putStringArray(
					"buttonNames",
					new String[] { getString(R.string.l_cancel),
							getString(R.string.l_want_to_mute_user) });

			showDialog(58764, bundle);

		} else if (view.getId() == R.id.i_btn_edit_cancel) {
			if (removeAllReactionWindow()) {
				return true;
			}

			// Leaving edit mode also clears every delete check, so reopening starts with nothing
			// selected.
			if (adapter.isEditmode()) {
				adapter.setEditmode(false);
				adapter.resetTrashCheck();
				updateEditMode();
			}

		}

		return true;
	}

	/**
	 * Opens the inquiry screen in help mode.
	 */
	private void openHelpPage() {
		Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
		intent.putExtra("help", true);
		startActivity(intent);
	}

	/**
	 * Acts on confirmation dialogs by request code. The destructive and network actions run only
	 * for the positive button and then return true. All other cases fall through to false,
	 * including the 58828 menu branch once it has opened a follow-up dialog.
	 */
	@Override
	public boolean handlePopupButtons(View v, int requestCode, Object userData) {
		// Code 58795 closes the screen; it is then checked against the other codes, matches none,
		// and returns false.
		if (requestCode == 58795) {
			onBackPressed();
		}

		if (requestCode == 37689) {
			if (v.getId() == R.id.i_btn_positive) {
				deleteBbsMine();

				return true;
			}

		} else if (requestCode == 37772) {
			if (v.getId() == R.id.i_btn_positive) {
				DebugManager.printLog("----------- REQ_CODE_DELETE_COMMENT userdata = " + requestCode + " ----------");
				DebugManager.printObject(userData, "-------- userData2 --------");
				// userData is the long array of comment numbers attached when the b_edit
				// confirmation was built.
				_deleteUserCommentList((long[]) userData);

				return true;
			}

		} else if (requestCode == 48769) {
			if (v.getId() == R.id.i_btn_positive) {
				// userData is the list index of the comment, as an Integer.
				int delpos = (Integer) userData;
				DebugManager.printLog("debug02", "delPos from popup : " + delpos);
				_deleteUserComment(delpos);

				return true;
			}

		} else if (requestCode == 48775) {
			if (v.getId() == R.id.i_btn_positive) {

				int delpos = (Integer) userData;
				doReportComment(delpos);
				return true;
			}

		} else if (requestCode == 37756) {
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

				// Code 37780 carries the comment author's info, so that author is muted instead of
				// the thread author.
				doMute(((MyBbsM.Bbs2BlockUserinfo) userData).mid);
				return true;
			}
		} else if (requestCode == 58828) {
			// The menu model tells which user was chosen and that user's current block and mute
			// state; a null model ends handling.
			menuData = (MyBbsM.Bbs2MenuList) userData;

			if (menuData == null) {
				return false;
			}

			// A position of -1 means the menu was opened for the thread author; the follow-up
			// dialogs take mid and nickname from bbs.
			if (menuData.soucePositon == -1) {

				if (v.getId() == R.id.i_btn_bbs2_alart) {

					Bundle bundle = NotificationDialog
							.makeBundle("", getString(R.string.m_report_confirm),
									6,
									37756);
					if (!getActivity().isFinishing()) {
						showDialog(58764, bundle);
					}
				} else if (v.getId() == R.id.i_btn_bbs2_block) {
					MyBbsM.Bbs2BlockUserinfo uinfo = new MyBbsM.Bbs2BlockUserinfo();
					uinfo.mid = bbs.mid;
					uinfo.nickname = bbs.nickname;

					String title = "";
					String message = "";
					int action = 48778;
					// The block button toggles: unblocked users get a block prompt (48778),
					// blocked users get an unblock prompt (48779).
					if (!menuData.blocked) {
						title = getString(R.string.l_want_to_doblock_user);
						message = getString(R.string.f_want_to_doblock_user, bbs.nickname);
						action = 48778;
					} else {
						title = getString(R.string.l_remove_block);
						message = getString(R.string.f_want_to_remove_block, bbs.nickname);
						action = 48779;
					}

					Bundle bundle = NotificationDialog
							.makeBundle(title, message,
										2,
										action, uinfo);
					if (!getActivity().isFinishing()) {
						showDialog(58764, bundle);
					}

				} else if (v.getId() == R.id.i_btn_bbs2_complete_block) {
					MyBbsM.Bbs2BlockUserinfo uinfo = new MyBbsM.Bbs2BlockUserinfo();
					uinfo.mid = bbs.mid;
					uinfo.nickname = bbs.nickname;

					String title = "";
					String message = "";
					int action = 48789;
					// The complete-block button toggles the same way, with 48789 to add and 48790
					// to remove.
					if (!menuData.isinmyblacklist) {
						title = getString(R.string.l_want_to_docompleteblock_user);
						message = getString(R.string.f_want_to_docompleteblock_user, bbs.nickname);
						action = 48789;
					} else {
						title = getString(R.string.l_want_to_uncompleteblock_user);
						message = getString(R.string.f_want_to_uncompleteblock_user, bbs.nickname);
						action = 48790;
					}

					Bundle bundle = NotificationDialog
							.makeBundle(title, message,
										2,
										action, uinfo);
					if (!getActivity().isFinishing()) {
						showDialog(58764, bundle);
					}

				} else if (v.getId() == R.id.i_btn_bbs2_mute) {
					// The mute button offers mute (37768) when not muted and unmute (48777)
					// otherwise.
					if (!menuData.muted) {

						Bundle bundle = NotificationDialog
								.makeBundle("",
										getString(R.string.m_want_to_mute_user),
										2,
										37768);
						bundle.putStringArray(
								"buttonNames",
								new String[] {
										getString(R.string.l_cancel),
										getString(R.string.l_want_to_mute_user)});

						if (!getActivity().isFinishing()) {
							showDialog(58764, bundle);
						}
					} else {

						Bundle bundle = NotificationDialog
								.makeBundle("",
										getString(R.string.f_want_to_remove_mute,bbs.nickname),
										2,
										48777);
						bundle.putStringArray(
								"buttonNames",
								new String[] {
										getString(R.string.l_cancel),
										getString(R.string.l_remove_mute)});

						if (!getActivity().isFinishing()) {
							showDialog(58764, bundle);
						}
					}

				}
			} else {
				// Any other position indexes the current comment list, so it must still match the
				// list the menu was opened on.
				BbsM.Comment c = comments.commentList.get(menuData.soucePositon);
				MyBbsM.Bbs2BlockUserinfo uinfo = new MyBbsM.Bbs2BlockUserinfo();
				uinfo.mid = c.mid;
				uinfo.nickname = c.nickname;

				if (v.getId() == R.id.i_btn_bbs2_alart) {

					// The comment position goes along as userData so code 48775 can report that
					// comment.
					Bundle bundle = NotificationDialog.makeBundle("",
									getString(R.string.m_report_confirm),
									6,
									48775, menuData.soucePositon);

					if (!getActivity().isFinishing()) {
						showDialog(58764, bundle);
					}

				} else if (v.getId() == R.id.i_btn_bbs2_block) {

					if (!menuData.blocked) {
						Bundle bundle = NotificationDialog.makeBundle(
										getString(R.string.l_want_to_doblock_user),
										getString(R.string.f_want_to_doblock_user,c.nickname),
										2,
										48778, uinfo);
						if (!getActivity().isFinishing()) {
							showDialog(58764, bundle);
						}
					} else {
						Bundle bundle = NotificationDialog.makeBundle(
										getString(R.string.l_remove_block),
										getString(R.string.f_want_to_remove_block, c.nickname),
										2,
										48779, uinfo);
						if (!getActivity().isFinishing()) {
							showDialog(58764, bundle);
						}
					}

				} else if (v.getId() == R.id.i_btn_bbs2_complete_block) {

					int action = 48789;
					String title = "";
					String message = "";
					if (!menuData.isinmyblacklist) {
						title = getString(R.string.l_want_to_docompleteblock_user);
						message = getString(R.string.f_want_to_docompleteblock_user,c.nickname);
						action = 48789;
					} else {
						title = getString(R.string.l_want_to_uncompleteblock_user);
						message = getString(R.string.f_want_to_uncompleteblock_user,c.nickname);
						action = 48790;
					}

					Bundle bundle = NotificationDialog.makeBundle(
									title,
									message,
									2,
									action, uinfo);
					if (!getActivity().isFinishing()) {
						showDialog(58764, bundle);
					}

				} else if (v.getId() == R.id.i_btn_bbs2_mute) {
					if (!menuData.muted) {
						Bundle bundle = NotificationDialog
								.makeBundle("",
										getString(R.string.m_want_to_mute_user),
										2,
										37780, uinfo);

						bundle.putStringArray(
								"buttonNames",
								new String[] {
										getString(R.string.l_cancel),
										getString(R.string.l_want_to_mute_user)});

						if (!getActivity().isFinishing()) {
							showDialog(58764, bundle);
						}
					} else {
						Bundle bundle = NotificationDialog
								.makeBundle("",
										getString(R.string.f_want_to_remove_mute, bbs.nickname),
										2,
										48777);
						bundle.putStringArray(
								"buttonNames",
								new String[] {
										getString(R.string.l_cancel),
										getString(R.string.l_remove_mute)});

						if (!getActivity().isFinishing()) {
							showDialog(58764, bundle);
						}

					}
				}
			}
		} else if (requestCode == 48778 || requestCode == 48779) {
			if (v.getId() == R.id.i_btn_positive) {
				// 48778 adds a block and 48779 removes it; both codes go through bbsBlock.
				bbsBlock((MyBbsM.Bbs2BlockUserinfo)userData, requestCode == 48778 ? true : false);
				return true;
			}
		} else if (requestCode == 48789 || requestCode == 48790) {
			if (v.getId() == R.id.i_btn_positive) {
				// 48789 adds a complete block and 48790 removes it.
				bbsCompleteBlock((MyBbsM.Bbs2BlockUserinfo)userData, requestCode == 48789 ? true : false);
				return true;
			}
		}
		return false;
	}

	/**
	 * 自分のスレッドか、自分のコメントがある場合のみ編集可
	 */
	public void setEditButton() {

		// Shows the edit button when the thread is the user's own or any loaded comment was
		// written by the user. Hiding it also ends an active edit mode. The adapter must already
		// exist, since it is used on both paths.
		boolean isVisible = false;

		if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
			isVisible = true;
		} else {
			// Only the loaded comments are checked, so an own comment on a page not yet loaded
			// does not count.
			if (comments != null && comments.commentList != null && comments.commentList.size() > 0) {
				for (BbsM.Comment c : comments.commentList) {
					if (c.mid == PocketColonyDirector.getInstance().getMyMid()) {
						isVisible = true;
						break;
					}
				}
			}
		}

		if (isVisible) {
			bedit.setVisibility(View.VISIBLE);
		} else {
			bedit.setVisibility(View.GONE);
			// Leaving edit mode here resets the button face and re-enables writing, but not the
			// other header buttons that updateEditMode changes.
			if (adapter.isEditmode()) {
				adapter.setEditmode(false);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
				commentButton.setEnabled(true);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 自分のスレッドか、自分のコメントがある場合のみ編集可（ページング対応）
	 *
	 * @param hasOwnComment 自分のコメントがあるとき true
	 */
	public void setEditButtonForPaging(boolean hasOwnComment) {
		// Same rule as setEditButton, with the caller saying whether the user has a comment
		// instead of scanning the loaded page.
		DebugManager.printLog("-------- setEditButtonForPaging hasOwnComment = " + hasOwnComment + " ---------");
		boolean isVisible = false;

		if (bbs.mid == PocketColonyDirector.getInstance().getMyMid() || hasOwnComment) {
			isVisible = true;
		}
		DebugManager.printLog("-------- canedit = " + isVisible + " ---------");
		if (isVisible) {
			bedit.setVisibility(View.VISIBLE);
		} else {
			bedit.setVisibility(View.GONE);
			if (adapter.isEditmode()) {
				adapter.setEditmode(false);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
				commentButton.setEnabled(true);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true so the base class treats the back press as handled.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful write raises the count at once, then reloads from row 0 and passes
		// RESULT_OK back so the previous screen can refresh.
		if (requestCode == COMMENT_WRITE_COMPLETE && resultCode == Activity.RESULT_OK) {
			bbs.commentCnt = bbs.commentCnt + 1;
			refleshResNum();
			fetchCommentList(0, null, true);
			setResult(Activity.RESULT_OK);
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Writes the comment count to the header. Counts from 0 to 999 are shown as they are, anything
	 * above as "999+", and a negative count leaves the text unchanged. For example, 1200 shows
	 * "999+".
	 */
	public void refleshResNum() {
		if (bbs != null && tvresnum != null) {
			if (bbs.commentCnt >= 0 && bbs.commentCnt < 1000) {
				tvresnum.setText(String.valueOf(bbs.commentCnt));
			} else if (bbs.commentCnt > 999) {
				tvresnum.setText("999+");
			}
		}
	}

	/**
	 * Sizes and places the list-header widgets from 640-pixel design values times SCR_WIDTH, so
	 * SCR_WIDTH must already be set. For example, at SCR_WIDTH 1.5 the profile image is 282 px
	 * square and the nickname text is 42 px.
	 */
	private View fitListHeaderdLayout(View vv) {

		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
				vv.findViewById(R.id.i_lay_data),
				(int) (0 * SCR_WIDTH), -100000,
				-100000, -100000);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				vv.findViewById(R.id.fr_img_body),
				(int) (27 * SCR_WIDTH), (int) (18 * SCR_WIDTH),(int)(13 * SCR_WIDTH),(int)(0 * SCR_WIDTH),
				(int)(534 * SCR_WIDTH), (int) (188 * SCR_WIDTH));

		// ユーザアイコン
		iv = (ImageView) vv.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv,
				(int) (188 * SCR_WIDTH), (int) (188 * SCR_WIDTH));

		// friend
		iv = (ImageView) vv.findViewById(R.id.i_img_friend);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv,
				(int) (30 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		// supporter
		iv = (ImageView) vv.findViewById(R.id.i_img_supo);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv,
				(int) (133 * SCR_WIDTH), (int) (61 * SCR_WIDTH),
				(int) (55 * SCR_WIDTH), (int) (53 * SCR_WIDTH));

		// ニックネーム
		tv = (TextView) vv.findViewById(R.id.i_nickname);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, (int) (208 * SCR_WIDTH),
				(int) (12 * SCR_WIDTH), (int) (325 * SCR_WIDTH), (int) (52 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

		// Mycode
		tv = (TextView) vv.findViewById(R.id.i_my_code);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, tv, (int) (208 * SCR_WIDTH),
				(int) (74 * SCR_WIDTH), (int) (138 * SCR_WIDTH), (int) (30 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * SCR_WIDTH));

		// 日付
		tv = (TextView) vv.findViewById(R.id.i_txt_time);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv,
				(int) (208 * SCR_WIDTH), (int) (118 * SCR_WIDTH),
				-100000, -100000, -100000,
				(int) (30 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * SCR_WIDTH));

		// colonian
		btn = (Button) vv.findViewById(R.id.i_btn_colonian);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn,
				-100000, (int) (74 * SCR_WIDTH),
				(int) (13 * SCR_WIDTH), -100000,
				(int) (70 * SCR_WIDTH), (int) (78 * SCR_WIDTH));

		// In good-sleep mode the button that goes to the author's colony is disabled.
		if (PocketColonyDirector.getInstance().getGoodSleepMode()) {
			btn.setEnabled(false);
		}

		// ゴミ箱ボタン
		btn = (Button) vv.findViewById(R.id.b_trash);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn,
				-100000, -100000, (int) (16 * SCR_WIDTH),
				-100000, (int) (64 * SCR_WIDTH),
				(int) (64 * SCR_WIDTH));

		ll = (LinearLayout) vv.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, ll, 0,
				(int) (10 * SCR_WIDTH),
				0, (int) (40 * SCR_WIDTH));

		// 本文テキスト
		tv = (TextView) vv.findViewById(R.id.i_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (27 * SCR_WIDTH), 0,
				(int) (13 * SCR_WIDTH), (int) (0 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));

		// ポケショット画像
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				vv.findViewById(R.id.i_lay_pokeshow),
				(int) (17 * SCR_WIDTH), (int) (3 * SCR_WIDTH), -100000, -100000,
				(int) (554 * SCR_WIDTH), (int) (287 * SCR_WIDTH));
		iv = (ImageView) vv.findViewById(R.id.i_pokeshow);
		// The image sits 10 design px inside its 554 x 287 frame, with the mask covering the whole
		// frame; the image-load callback later resizes all three to the real aspect ratio.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv,
				(int) (10 * SCR_WIDTH), (int) (10 * SCR_WIDTH), -100000, -100000,
				(int) (534 * SCR_WIDTH), (int) (267 * SCR_WIDTH));
		iv = (ImageView) vv.findViewById(R.id.i_pokeshow_mask);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv,
				(int) (554 * SCR_WIDTH), (int) (287 * SCR_WIDTH));

		// Noイメージ表示
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				vv.findViewById(R.id.i_lay_pokeshow_noimage),
				(int) (27 * SCR_WIDTH), (int) (13 * SCR_WIDTH), -100000, (int) (10 * SCR_WIDTH),
				(int) (534 * SCR_WIDTH), (int) (62 * SCR_WIDTH));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				vv.findViewById(R.id.i_lay_bottom),
				(int) (0 * SCR_WIDTH), (int) (8 * SCR_WIDTH),
				(int) (27 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				-100000, (int) (70 * SCR_WIDTH));

		// 通報ボタン
		btn = (Button) vv.findViewById(R.id.i_btn_report);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
				btn, (int) (43 * SCR_WIDTH), (int) (45 * SCR_WIDTH));

		// コメントアイコン
		iv = (ImageView) vv.findViewById(R.id.i_img_resnum_lead);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv,
				(int) (210 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (43 * SCR_WIDTH), (int) (45 * SCR_WIDTH));
		// コメント数
		tv = (TextView) vv.findViewById(R.id.i_comment);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv,
				(int) (258 * SCR_WIDTH), -100000, -100000, -100000,
				(int) (60 * SCR_WIDTH), -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		// ミュートボタン
		btn = (Button) vv.findViewById(R.id.i_btn_mute);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn,
				(int) (350 * SCR_WIDTH), -100000, -100000, -100000,
				(int) (36 * SCR_WIDTH), (int) (36 * SCR_WIDTH));

		iv = (ImageView) vv.findViewById(R.id.bg_coment_hukidasi);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (588 * SCR_WIDTH), (int) (77 * SCR_WIDTH));

		// リアクション
		ll = (LinearLayout) vv.findViewById(R.id.i_lay_reaction);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, ll,
				(int) (27 * SCR_WIDTH), (int) (14 * SCR_WIDTH), -100000, -100000,
				-100000, -100000);

		// The six reaction counters use the same layout: a 34 px icon followed by a 24 px count
		// with 6 px and 14 px side margins.
		iv = (ImageView) vv.findViewById(R.id.i_img_reaction_cnt_01);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		tv = (TextView) vv.findViewById(R.id.i_txt_reaction_cnt_01);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (6 * SCR_WIDTH), -100000, (int) (14 * SCR_WIDTH), -100000,
				-100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		iv = (ImageView) vv.findViewById(R.id.i_img_reaction_cnt_02);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		tv = (TextView) vv.findViewById(R.id.i_txt_reaction_cnt_02);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (6 * SCR_WIDTH), -100000, (int) (14 * SCR_WIDTH), -100000,
				-100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		iv = (ImageView) vv.findViewById(R.id.i_img_reaction_cnt_03);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		tv = (TextView) vv.findViewById(R.id.i_txt_reaction_cnt_03);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (6 * SCR_WIDTH), -100000, (int) (14 * SCR_WIDTH), -100000,
				-100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		iv = (ImageView) vv.findViewById(R.id.i_img_reaction_cnt_04);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		tv = (TextView) vv.findViewById(R.id.i_txt_reaction_cnt_04);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (6 * SCR_WIDTH), -100000, (int) (14 * SCR_WIDTH), -100000,
				-100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		iv = (ImageView) vv.findViewById(R.id.i_img_reaction_cnt_05);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		tv = (TextView) vv.findViewById(R.id.i_txt_reaction_cnt_05);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (6 * SCR_WIDTH), -100000, (int) (14 * SCR_WIDTH), -100000,
				-100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		iv = (ImageView) vv.findViewById(R.id.i_img_reaction_cnt_06);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (34 * SCR_WIDTH), (int) (34 * SCR_WIDTH));

		tv = (TextView) vv.findViewById(R.id.i_txt_reaction_cnt_06);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, tv,
				(int) (6 * SCR_WIDTH), -100000, (int) (14 * SCR_WIDTH), -100000,
				-100000, -100000);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		ib = (ImageButton) vv.findViewById(R.id.i_btn_reaction);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib,
				(int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH),
				(int) (110 * SCR_WIDTH), (int) (90 * SCR_WIDTH));

		fl = (FrameLayout) vv.findViewById(R.id.i_lay_reaction_select_layer);
		// Left and bottom padding position the selector that opens inside this layer.
		fl.setPadding((int) (83 * SCR_WIDTH), (int) (0 * SCR_WIDTH), 0, (int) (40 * SCR_WIDTH));

		return vv;
	}

	/**
	 * BBSの削除
	 */
	private void deleteBbsMine() {

		// Deletes the whole thread. On success the screen sets RESULT_OK and closes; on failure it
		// shows the server's error message.
		BbsThread thread = new BbsThread("/rpc/social/bbs/thread/delete");
		thread.addParam("catid", bbs.caid);
		thread.addParam("tno", bbs.tno);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel model) {
				showLoading(false, null);
				// Loading is hidden and common data processed on the request thread before
				// switching to the UI thread.
				PocketColonyDirector.getInstance().processCommonData(model);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (model.success) {
							setResult(Activity.RESULT_OK);
							onBackPressed();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(58764,
											NotificationDialog.makeBundle(
													"",
													ErrorMessageUtil.makeErrorMessage(model)));
								}
							});
						}
					}
				});

			}
		});

		thread.start();
		showLoading(true, "");
	}

	/**
	 * Deletes one comment by its list position. Catid and cno come from the comment, tno from the
	 * thread. The position is kept in delPosition so the callback removes the same row, lowers the
	 * count by one and rechecks edit rights.
	 */
	private void _deleteUserComment(final int delPosition) {
		this.delPosition = delPosition;
		// The position indexes the current list, so it must be read before the list changes.
		BbsM.Comment c = comments.commentList.get(this.delPosition);

		BbsThread thread = new BbsThread("/rpc/social/bbs/comment/delete");
		thread.addParam("catid", c.caid);
		thread.addParam("cno", c.cno);
		thread.addParam("tno", bbs.tno);

		DebugManager.printLog("debug02", "delPosition of func : "+delPosition);
		DebugManager.printLog("debug02", "CATID : "+c.caid);
		DebugManager.printLog("debug02", "CNO : "+c.cno);


		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel model) {
				showLoading(false, "");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (model.success) {

							adapter.delCommentItem(BoardSubCommentHandler.this.delPosition);
							bbs.commentCnt = bbs.commentCnt - 1;
							refleshResNum();
							setEditButton();

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(58764, NotificationDialog
													.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(model)));
								}
							});
						}
					}
				});
			}
		});
		thread.start();
		showLoading(true, "");

		setResult(Activity.RESULT_OK); // コメント数を変更する為
	}

	/* 通報画面の出し方 */
	private void doReportThread() {
		// A cno of 0 marks the report as being about the thread rather than one comment.
		ReportM rConf = new ReportM("bbs", bbs.tno, 0, bbs.mid);
		BlockThreadUtil.doReport(getActivity(), rConf);
	}

	/**
	 * Reports one comment; the index must point into the current comment list.
	 */
	private void doReportComment(int communitCursor) {
		BbsM.Comment c = comments.commentList.get(communitCursor);
		ReportM rConf = new ReportM("bbs", c.tno, c.cno, c.mid);
		BlockThreadUtil.doReport(getActivity(), rConf);
	}

	/**
	 * Sends the mute request and, whatever the reply, closes the screen with RESULT_OK and the
	 * extra BUNDLE_ARG_I_MUTE_USERID set to bbs.mid.
	 */
	private void doMute(final int stargetmid) {
		TimelineThread thread = new TimelineThread("/rpc/social/timeline/mute");
		thread.addParam("targetmid", stargetmid);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel model) {
				showLoading(false, "");
				Intent intent = new Intent();
				intent.putExtra("BUNDLE_ARG_I_MUTE_USERID", bbs.mid);

				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		thread.start();
		showLoading(true, "");
	}

	/**
	 * Copies text to the clipboard and confirms with a dialog; if the copy throws, no dialog is
	 * shown.
	 */
	public void copyMyCode(String str) {
		try {
			ClipboardUtil.setText(getActivity(), str);
		} catch (Exception e) {
			return;
		}
		showDialog(58764, NotificationDialog.makeBundle("",
				getString(R.string.p_setting_mycode_3)));
	}

	/**
	 * Sets the category name and shrinks its text when it is wide. The width is measured at most
	 * at screen width, and above 77% the text drops from 34 to 24 design px. For example, on a
	 * 1080 px screen a 900 px name is 83%, so it gets 24 * 1.6875 = 40 px.
	 */
	void changeLayoutHeader(TextView tv) {
		tv.setText(cat_name);

		tv.measure(View.MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = tv.getMeasuredWidth();
		int disp_width = PC_Variables.getDisplayMetrics(null).screenWidth;

		double scr_width = (double) PC_Variables.getDisplayMetrics(null).screenWidth / (double) 640;
		if ((double) width / disp_width > 0.77) {

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scr_width * 24));
		} else {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scr_width * 34));
		}
	}

	/**
	 * In edit mode the header hides the comment icon and count, which also removes the comment
	 * writer shortcut in the header.
	 */
	void setHeaderEditView(boolean b) {
		final boolean v = b;

		if (!v) {
			ivCommentIcon.setVisibility(View.VISIBLE);
			tvresnum.setVisibility(View.VISIBLE);

		} else {
			ivCommentIcon.setVisibility(View.GONE);
			tvresnum.setVisibility(View.GONE);

		}
	}

	/**
	 * Adds or removes a normal block for the given user.
	 */
	private void bbsBlock(MyBbsM.Bbs2BlockUserinfo info, boolean blockAdd) {
		BlockM blockC = new BlockM(info.mid, blockAdd, info.nickname, false);
		BlockThreadUtil.block(getActivity(), blockC);
	}

	/**
	 * Adds or removes a complete block for the given user.
	 */
	private void bbsCompleteBlock(MyBbsM.Bbs2BlockUserinfo info, boolean blockAdd) {
		BlockM blockC = new BlockM(info.mid, blockAdd, info.nickname, false);
		BlockThreadUtil.completeBlock(getActivity(), blockC);
	}

	/**
	 * Closes the header reaction selector. It returns true only if the selector was still attached
	 * to a parent, and always clears the selector and the stored header view.
	 */
	public boolean removeReactionWindow() {
		boolean foundReaction = false;

		if (bbsReactionSelectView != null) {

			FrameLayout vg = (FrameLayout) bbsReactionSelectView.getParent();
			if (vg != null) {
				vg.removeAllViews();
				foundReaction = true;
			}

			bbsReactionSelectView = null;
		}

		reactionSelectingConvertView = null;

		return foundReaction;
	}

	/**
	 * ヘッダのリアクションヒストグラムを refresh
	 */
	private void refreshReactionHist(View convertView, BbsM.Thread thread) {

		// Redraws the header reaction counts: each of the six types shows its count, or "999+"
		// from 1000 up, and is hidden at zero. The whole row is hidden when all six are zero.
		// reactions must have at least 6 entries.
		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_01);
		tv.setText(thread.reactions[0] < 1000 ? "" + thread.reactions[0] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_01).setVisibility(
				thread.reactions[0] > 0 ? View.VISIBLE : View.GONE);

		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_02);
		tv.setText(thread.reactions[1] < 1000 ? "" + thread.reactions[1] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_02).setVisibility(
				thread.reactions[1] > 0 ? View.VISIBLE : View.GONE);

		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_03);
		tv.setText(thread.reactions[2] < 1000 ? "" + thread.reactions[2] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_03).setVisibility(
				thread.reactions[2] > 0 ? View.VISIBLE : View.GONE);

		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_04);
		tv.setText(thread.reactions[3] < 1000 ? "" + thread.reactions[3] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_04).setVisibility(
				thread.reactions[3] > 0 ? View.VISIBLE : View.GONE);

		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_05);
		tv.setText(thread.reactions[4] < 1000 ? "" + thread.reactions[4] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_05).setVisibility(
				thread.reactions[4] > 0 ? View.VISIBLE : View.GONE);

		tv = (TextView) convertView.findViewById(R.id.i_txt_reaction_cnt_06);
		tv.setText(thread.reactions[5] < 1000 ? "" + thread.reactions[5] : "999+");
		convertView.findViewById(R.id.i_lay_reaction_06).setVisibility(
				thread.reactions[5] > 0 ? View.VISIBLE : View.GONE);

		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_reaction);
		if (thread.reactions[0] + thread.reactions[1] + thread.reactions[2] + thread.reactions[3] + thread.reactions[4]
				+ thread.reactions[5] > 0) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}

		ib = (ImageButton)convertView.findViewById(R.id.i_btn_reaction);
		// The button face shows the user's current reaction; 0 or any value outside 1 to 6 shows
		// the neutral face.
		switch (thread.reacting) {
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
			case 0:
			default:
				ib.setBackgroundResource(R.drawable.bbs2_reaction00_m);
				break;
		}
	}

	/**
	 * リアクションを送信する
	 *
	 * @param catid
	 * @param tno
	 * @param cno 0のときはスレッドに対するリアクション。cno指定のときはコメントに対するリアクション。
	 * @param typeno
	 * @param cancel リアクションのキャンセルのとき true 。
	 */
	public void sendReaction(int catid, int tno, long cno, int typeno, boolean cancel) {
		// Sends a reaction without waiting. The local counts were already changed by the caller,
		// and the reply is not used to correct them. RESULT_OK is set at once so the previous
		// screen knows something changed.
		BbsThread thread = new BbsThread("/rpc/social/bbs/reaction");
		thread.addParam("catid", catid);
		thread.addParam("tno", tno);
		thread.addParam("cno", cno);
		thread.addParam("typeno", typeno);
		thread.addParam("cancel", cancel);

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {

						} else {

						}
					}
				});
			}
		});
		thread.start();

		setResult(Activity.RESULT_OK);
	}

	/**
	 * Meant to be called when delete checks change: in edit mode the delete button is enabled and
	 * lit only while at least one comment is checked; outside edit mode nothing changes.
	 */
	public void onChangeEditStatus() {
		if (adapter != null && adapter.isEditmode() && bedit != null) {
			if (adapter.isCheckedDelete()) {
				bedit.setBackgroundResource(R.drawable.btn_bbs_delete_on);
				bedit.setEnabled(true);
			} else {
				bedit.setBackgroundResource(R.drawable.btn_bbs_delete_off);
				bedit.setEnabled(false);
			}
		}
	}

	/**
	 * Switches the screen between normal and edit mode. It swaps the write button for the cancel
	 * button, hides report and colony access while editing, offers thread deletion only on the
	 * user's own thread, and hides the header comment count.
	 */
	private void updateEditMode() {
		boolean isEditMode = adapter.isEditmode();
		if (isEditMode) {
			bedit.setBackgroundResource(
				adapter.isCheckedDelete() ? R.drawable.btn_bbs_delete_on
										: R.drawable.btn_bbs_delete_off);

			commentButton.setEnabled(false);
			commentButton.setVisibility(View.GONE);

			btnReport.setVisibility(View.GONE);
			cancelEditButton.setVisibility(View.VISIBLE);
		} else {
			bedit.setBackgroundResource(R.drawable.btn_comment_edit_x);

			commentButton.setEnabled(true);
			commentButton.setVisibility(View.VISIBLE);

			if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
				btnReport.setVisibility(View.INVISIBLE);
			} else {
				btnReport.setVisibility(View.VISIBLE);
			}

			cancelEditButton.setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();

		BbsM.BBSActiveFlags af = bbs.getActiveflag();
		bcolonian.setVisibility(!isEditMode && af.colony ? View.VISIBLE : View.INVISIBLE);

		// Thread deletion appears only in edit mode and only for the thread's author.
		if (isEditMode && bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
			btrash.setVisibility(View.VISIBLE);
		} else {
			btrash.setVisibility(View.GONE);
		}

		if (isEditMode) {
			setHeaderEditView(true);
		} else {
			setHeaderEditView(false);
		}

	}

	/**
	 * Deletes several of the user's comments at once by number. On success the rows are removed,
	 * the count is reset from the list size, and the edit rights and mode are recomputed.
	 */
	private void _deleteUserCommentList(final long[] cnolist) {
		BbsThread thread = new BbsThread("/rpc/social/bbs/comment/delmine");
		thread.addParam("delno", cnolist);
		thread.setCompleteListener(new PocketColonyListener(getActivity(), false) {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				showLoading(false, null);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							adapter.delCommentItemByCnoList(cnolist);
							// The count is taken from the list after removal instead of being
							// lowered by the number deleted.
							bbs.commentCnt = comments.commentList.size();
							refleshResNum();
							setEditButton();
							updateEditMode();
						} else {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(58764, NotificationDialog
													.makeBundle("",
														ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}

			// Empty override of a method the listener type declares; all handling happens in
			// onCompleteAction.
			@Override
			@Deprecated
			protected void onComplete(JsonResultModel model, Object o) {
			}
		});

		thread.start();
		showLoading(true, "");

		setResult(Activity.RESULT_OK); // コメント数を変更する為
	}

	/**
	 * Closes selectors in the comment rows first and stops if one was closed; only then does it
	 * try the header selector.
	 */
	private boolean removeAllReactionWindow() {
		if (adapter != null && adapter.removeReactionWindow()) {
			return true;
		}

		return removeReactionWindow();
	}

	@Override
	public void onResume() {
		DebugManager.printLog("------ BoardSubCommentHandler onResume ---------");

		super.onResume();

		// Re-enables the edit button that was disabled when the writer opened, but not while edit
		// mode is active.
		if (adapter != null && !adapter.isEditmode()) {
			bedit.setEnabled(true);
		}

	}
}
