/*
 * Builds and drives a screen listing the threads of one bulletin-board category in a
 * pull-to-refresh list, with header, body and footer views sized by mFactorSW. initHandler reads
 * the vipui flag first; getHeader, initList and the adapter then use it to change visibility,
 * background and row style. initList reads the category from the bundle and calls fetchList, which
 * runs a BbsThread request and, on the UI thread, installs a new adapter and enables the post
 * button from the server's postflag. Popup dialogs are chained through request codes: a choice on
 * the thread menu opens a confirmation dialog, and its positive button comes back here under
 * another code to report, block or completely block a user. Returning from a child screen with
 * RESULT_OK reloads the list.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.adapter.BoardSubListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.sub.BoardSubWriteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.block.BlockM;
import jp.elbeza.pocketcolony.service.block.ReportM;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.block.BlockThreadUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;
import jp.elbeza.pocketcolony.view.CommonListBottomCenterButtonView;

public class BoardSubListHandler extends AbstractBaseListUIHandler {
    /**
     * Bundle key for the serialized BbsM.CategoryList that initList needs; initList reads it
     * without a null check, so a missing entry fails when the header text is set.
     */
    public static final String CATEGORY = "CATEGORY";
    /**
     * Page size sent as rowcnt; fetchList always asks for the first page (rowno 0), so at most
     * this many threads are requested per load.
     */
    public static final int ROWCNT = 10;
    /**
     * Request code that onActivityResult treats as a reason to reload the list when the result is
     * RESULT_OK.
     */
    public static final int COMMENT_CHANGED = 4;
    /**
     * When this key is present and true, initList hides the back button and moves the help button
     * into its place.
     */
    public static final String BUNDLE_KEY_FROM_WRITE = "fromwrite";

    private BoardSubListAdapter adapter = null;
    private BbsM.CategoryList category;
    /**
     * Replaced by each successful fetch; handlePopupButtons indexes into its threadList using the
     * position saved in menuData.
     */
    private BbsM.ThreadList list;
    private ListView lv;

    /**
     * Saved when a thread-menu button is pressed (code 58828) and read again when the report
     * confirmation (code 37756) returns, so it must survive between the two dialogs.
     */
    private MyBbsM.Bbs2MenuList menuData = null;

    /**
     * The view and layout-param fields below are scratch holders reused in getHeader and initList;
     * each assignment overwrites the previous one.
     */
    private TextView tvheader;
    private Button btn;
    private ImageView iv;
    private TextView tv;
    private LinearLayout ll;
    private FrameLayout fl;
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams listFllp;

    private ImageCacheManager cacheManager;
    /**
     * Stays false unless initHandler finds the key, and must be set before getHeader and initList
     * run because both read it.
     */
    private boolean vipui = false;
    /**
     * Built once and reused, so fetchList's getFooter call reaches the same bottom-center button
     * that is on screen.
     */
    private CommonListBottomCenterButtonView bottom;

    @Override
    public View getHeader() {
        DebugManager.printLog("------- BoardSubListHandler getHearder --------");
        // Inflates the header, then scales every child's size and margins by mFactorSW; for
        // example, with mFactorSW at 1.5 the 244 by 60 title image becomes 366 by 90 pixels, with
        // the (int) casts truncating fractions.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_board_sublist, new LinearLayout(getBaseContext()), false);

        fl = (FrameLayout) layout.findViewById(R.id.i_lay_title);
        // In the VIP layout the title frame gets a different background, the title image and help
        // button are hidden and the user-policy button is shown.
        if (vipui) {
            fl.setBackgroundResource(R.drawable.bgi_header_vipboard);
        }
        // The cast requires the title frame's parent to be a LinearLayout; the buttons below
        // require a FrameLayout parent, or getLayoutParams yields a type that throws
        // ClassCastException.
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (122.0 * mFactorSW);
        fl.setLayoutParams(lllp);

        iv = (ImageView) layout.findViewById(R.id.kejiban_header_title);
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (244.0 * mFactorSW);
        fllp.height = (int) (60.0 * mFactorSW);
        fllp.leftMargin = (int) (198.0 * mFactorSW);
        fllp.topMargin = (int) (7.0 * mFactorSW);
        iv.setLayoutParams(fllp);
        if (vipui) {
            iv.setVisibility(View.GONE);
        }

        btn = (Button) layout.findViewById(R.id.i_btn_backe);
        // The same fllp field is pointed at each button's own params in turn, edited in place and
        // applied again with setLayoutParams.
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (70.0 * mFactorSW);
        fllp.height = (int) (74.0 * mFactorSW);
        fllp.leftMargin = (int) (18.0 * mFactorSW);
        fllp.topMargin = (int) (10.0 * mFactorSW);
        btn.setLayoutParams(fllp);

        btn = (Button) layout.findViewById(R.id.i_btn_help);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (120.0 * mFactorSW);
        fllp.height = (int) (76.0 * mFactorSW);
        fllp.leftMargin = (int) (100.0 * mFactorSW);
        fllp.topMargin = (int) (9.0 * mFactorSW);
        btn.setLayoutParams(fllp);
        if (vipui) {
            btn.setVisibility(View.GONE);
        }

        btn = (Button) layout.findViewById(R.id.i_btn_userporicy);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (88.0 * mFactorSW);
        fllp.height = (int) (64.0 * mFactorSW);
        fllp.leftMargin = (int) (20.0 * mFactorSW);
        fllp.topMargin = (int) (20.0 * mFactorSW);
        btn.setLayoutParams(fllp);
        if (vipui) {
            // Only the VIP case changes this button's visibility; otherwise it keeps what the
            // layout XML sets.
            btn.setVisibility(View.VISIBLE);
        }

        btn = (Button) layout.findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (72.0 * mFactorSW);
        fllp.height = (int) (78.0 * mFactorSW);
        fllp.leftMargin = (int) (552.0 * mFactorSW);
        fllp.topMargin = (int) (10.0 * mFactorSW);
        btn.setLayoutParams(fllp);

        ll = (LinearLayout) layout.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.height = (int) (95.0 * mFactorSW);
        fllp.setMargins((int) (15.0 * mFactorSW), 0, (int) (15.0 * mFactorSW), 0);
        ll.setLayoutParams(fllp);

        // The corner pieces get a square 22-unit size, the top middle piece only a height and the
        // side pieces only a width; their other dimension is left to the layout XML.
        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        lllp.height = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        lllp.height = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        iv = (ImageView) layout.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * mFactorSW);
        iv.setLayoutParams(lllp);

        tv = (TextView) layout.findViewById(R.id.kejibanname);
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (560.0 * mFactorSW);
        fllp.height = (int) (68.0 * mFactorSW);
        fllp.leftMargin = (int) (40.0 * mFactorSW);
        fllp.topMargin = (int) (25.0 * mFactorSW);
        tv.setLayoutParams(fllp);
        // The size is given in raw pixels so the text scales by the same factor as the surrounding
        // views rather than by the scaled-pixel setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34.0 * mFactorSW));
        tv.setVisibility(View.VISIBLE);

        return layout;
    }

    @Override
    public View getBody(View listParentView) {
        // The parent is cast to PullToRefreshListView, so any other non-null view type throws;
        // when it is null, lv keeps its earlier value and the list is added only if lv is already
        // set.
        if (listParentView != null) {
            lv = ((PullToRefreshListView) listParentView).getRefreshableView();
        }

        CommonListBodyView cv = new CommonListBodyView(getActivity(), AbstractBaseListUIHandler.ListId.BOARDSUB_LIST, mRmpManager);
        cv.setBgTopVisibility(View.GONE);
        cv.setBgBottomVisibility(View.GONE);

        if (lv != null) {
            // A transparent selector removes the highlight on pressed rows.
            lv.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            lv.setDividerHeight((int) (4.0 * mFactorSW));

            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START);
            // Scaled margins of 40 on each side, 2 at the top and 3 at the bottom keep the list
            // inside the header's framed background.
            listFllp.setMargins((int) (40.0 * mFactorSW), (int) (2.0 * mFactorSW), (int) (40.0 * mFactorSW), (int) (3.0 * mFactorSW));
            cv.addView(listParentView, listFllp);
        }

        return cv;
    }

    @Override
    public View getFooter() {
        // Lazy creation keeps a single footer instance across the repeated getFooter calls made
        // from fetchList.
        if (bottom == null) {
            bottom = new CommonListBottomCenterButtonView(getActivity());
            bottom.setCenterButtonById(R.drawable.btn_board_post_x);
        }
        return bottom;
    }

    @Override
    public void initHandler(Bundle extra) {
        DebugManager.printLog("------- BoardSubListHandler initHandler --------");
        // The bundle must be non-null; vipui keeps its false default when the key is absent.
        if (extra.containsKey("vipui")) {
            vipui = extra.getBoolean("vipui", false);
        }
    }

    @Override
    public void initList(ListView parent, Bundle data) {
        // Sets the slide-in animation for entry; onBackPressed sets the reverse pair on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        DebugManager.printLog("-------- BoardSubListHandler initList ---------");

        cacheManager = ImageCacheManager.getInstance(getActivity());

        if (vipui) {
            // 背景イメージを設定
            setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_vipboard"));
        }
        else {
            // Non-VIP screens use a solid opaque ARGB colour instead of an asset image.
            setBackgroundColor(0xffa8efff);
        }

        category = (BbsM.CategoryList) data.getSerializable(CATEGORY);
        tvheader = (TextView) findViewById(R.id.kejibanname);
        tvheader.setText(category.cat_name);

        if (data.containsKey(BUNDLE_KEY_FROM_WRITE)) {
            boolean fromwrite = data.getBoolean(BUNDLE_KEY_FROM_WRITE, false);
            // With the back button gone, the help button's left margin drops to 18, the back
            // button's own margin, so it takes the freed spot.
            if (fromwrite) {
                findViewById(R.id.i_btn_backe).setVisibility(View.GONE);
                Button button = (Button) findViewById(R.id.i_btn_help);
                if (button != null) {
                    fllp = (FrameLayout.LayoutParams) button.getLayoutParams();
                    fllp.leftMargin = (int) (18.0 * mFactorSW);
                }
            } else {
                findViewById(R.id.i_btn_backe).setVisibility(View.VISIBLE);
            }
        }

        // Passing true means a failed first load shows an error dialog.
        fetchList(true);
    }

    private void fetchList(boolean loading) {
        // Requests the first ROWCNT threads of this category, newest first; the completion
        // listener updates views only through runOnUiThread.
        BbsThread thread = new BbsThread("/rpc/social/bbs/thread/list");
        thread.addParam("catid", category.catid);
        thread.addParam("rowcnt", ROWCNT);
        thread.addParam("rowno", 0);
        thread.addParam("order", "desc");
        thread.setCompleteListener(model -> {
            showLoading(false, "");
            // Common response data is passed to the director before success is checked, so it is
            // processed even for failed responses.
            PocketColonyDirector.getInstance().processCommonData(model);
            if (model.success) {
                list = model.getResultData();

                // Copied into a final local so the UI-thread lambda captures the value from this
                // response.
                final boolean postflag = list.postflag;
                runOnUiThread(() -> getFooter().findViewById(R.id.i_btn_bottom_center).setEnabled(postflag));

                // 続きがあるなら、ローディングアイコンをつける
                if( list.rowno > 0 ) {
                    BbsM.Thread loderSet = new BbsM.Thread();
                    loderSet.ui_loader = true;
                    list.threadList.add( loderSet );
                }

                runOnUiThread(() -> {
                    // A fresh adapter is built on every load rather than the old one being
                    // updated, so handleButtons sees the adapter for the latest list.
                    adapter = new BoardSubListAdapter(getActivity(), list, category, cacheManager, vipui);
                    setNewListData(adapter);
                    onRefreshComplete();
                });
            } else {
                runOnUiThread(() -> onRefreshComplete());
                // loading is true for initial and result-driven reloads and false for
                // pull-to-refresh; both end the refresh spinner, but only the former show the
                // error dialog.
                if (loading) {
                    runOnUiThread(() -> {
                        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                    });
                }
            }
        });
        thread.start();
        showLoading(true, "");
    }

    @Override
    public boolean handlePopupButtons(View v, int RequestCode, Object data) {

        // 37756: report confirm, 58828: thread menu, 48778/48779: block/unblock, 48789/48790: complete block/unblock
        if (RequestCode == 37756) {
            if (v.getId() == R.id.i_btn_positive) {
                // The saved position indexes the current list, so this assumes the list has not
                // been replaced by a reload since the thread menu was opened.
                BbsM.Thread t = list.threadList.get(menuData.soucePositon);
                DebugManager.printObject(t, "==========");
                int targetId = list.threadList.get(menuData.soucePositon).tno;
                // Reports the thread by its tno together with the poster's mid from the saved menu
                // data.
                BlockThreadUtil.doReport(getActivity(), new ReportM("bbs", targetId, 0L, menuData.mid));
                return true;
            }
        } else if (RequestCode == 58828) {
            // The menu data is stored before the button is checked; a null result returns false so
            // the popup event is not consumed.
            menuData = (MyBbsM.Bbs2MenuList) data;
            if (menuData == null) {
                return false;
            }
            if (v.getId() == R.id.i_btn_bbs2_alart) {
                // The confirmation dialog is tagged with 37756, which routes its positive button
                // back to the report branch above.
                Bundle extra = NotificationDialog.makeBundle("",
                        getString(R.string.m_report_confirm), 6, 37756);
                // No dialog is shown once the activity is finishing.
                if (!getActivity().isFinishing()) {
                    showDialog(58764, extra);
                }
            } else if (v.getId() == R.id.i_btn_bbs2_block) {
                boolean isDeleteBlock = false;
                String t = "";
                String m = "";
                // The user info travels as the dialog's data and comes back as the data argument
                // in the 48778/48779 branch.
                MyBbsM.Bbs2BlockUserinfo userinfo = new MyBbsM.Bbs2BlockUserinfo();
                userinfo.mid = menuData.mid;
                userinfo.nickname = menuData.nickname;
                if (menuData.blocked == false) {
                    t = getString(R.string.l_want_to_doblock_user);
                    m = getString(R.string.f_want_to_doblock_user, menuData.nickname);
                } else {
                    // ブロック解除情報を構築
                    isDeleteBlock = true;
                    t = getString(R.string.l_remove_block);
                    m = getString(R.string.f_want_to_remove_block, menuData.nickname);
                }
                // For example, a user not yet blocked gives code 48778, and confirming then calls
                // bbsBlock with doBlock true; an already blocked user gives 48779 and doBlock
                // false.
                int rc = isDeleteBlock ? 48779 : 48778;
                Bundle extra = NotificationDialog.makeBundle(t, m, 2,
                        rc,
                        userinfo);
                if (!getActivity().isFinishing()) {
                    showDialog(58764, extra);
                }
            } else if (v.getId() == R.id.i_btn_bbs2_complete_block) {
                boolean isDeleteBlock = false;
                String t = "";
                String m = "";
                MyBbsM.Bbs2BlockUserinfo userinfo = new MyBbsM.Bbs2BlockUserinfo();
                userinfo.mid = menuData.mid;
                userinfo.nickname = menuData.nickname;
                if (menuData.isinmyblacklist == false) {
                    t = getString(R.string.l_want_to_docompleteblock_user);
                    m = getString(R.string.f_want_to_docompleteblock_user, menuData.nickname);
                } else {
                    // ブロック解除情報を構築
                    isDeleteBlock = true;
                    t = getString(R.string.l_want_to_uncompleteblock_user);
                    m = getString(R.string.f_want_to_uncompleteblock_user, menuData.nickname);
                }
                // A user already in the blacklist gives 48790, so confirming calls
                // bbsCompleteBlock with doBlock false to lift the complete block.
                int rc = isDeleteBlock ? 48790 : 48789;
                Bundle extra = NotificationDialog.makeBundle(t, m, 2,
                        rc,
                        userinfo);
                if (!getActivity().isFinishing()) {
                    showDialog(58764, extra);
                }
            } else if (v.getId() == R.id.i_btn_bbs2_mute) {
                // The mute and unmute dialogs replace the default button labels with cancel and
                // the matching action label.
                if (!menuData.muted) {
                    Bundle extra = NotificationDialog.makeBundle("",
                            getString(R.string.m_want_to_mute_user), 2, 37768);
                    extra.putStringArray("buttonNames",
                            new String[]{getString(R.string.l_cancel), getString(R.string.l_want_to_mute_user)});
                    if (!getActivity().isFinishing()) {
                        showDialog(58764, extra);
                    }
                } else {
                    Bundle extra = NotificationDialog.makeBundle("",
                            getString(R.string.f_want_to_remove_mute, menuData.nickname), 2, 48777);
                    extra.putStringArray("buttonNames",
                            new String[]{getString(R.string.l_cancel), getString(R.string.l_remove_mute)});
                    if (!getActivity().isFinishing()) {
                        showDialog(58764, extra);
                    }
                }
            }
        } else if (RequestCode == 48778 || RequestCode == 48779) {
            if (v.getId() == R.id.i_btn_positive) {
                // The request code alone decides the direction: 48778 blocks and 48779 unblocks
                // the user carried in the dialog data.
                bbsBlock(((MyBbsM.Bbs2BlockUserinfo) data), RequestCode == 48778);
                return true;
            }
        } else if (RequestCode == 48789 || RequestCode == 48790) {
            if (v.getId() == R.id.i_btn_positive) {
                bbsCompleteBlock(((MyBbsM.Bbs2BlockUserinfo) data), RequestCode == 48789);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleButtons(View v) {
        if (v.getId() == R.id.i_btn_bottom_center) {
            // When the adapter has a reaction window open, the tap only closes it and no write
            // screen opens.
            if(adapter!=null && adapter.removeReactionWindow()){
                return true;
            }
            Intent i = new Intent(getActivity(), BoardSubWriteActivity.class);
            i.putExtra("catid", category.catid);
            if (category != null) {
                // A value of 2 in pokeshot_auth or pickup_rg becomes true for the matching extra;
                // any other value becomes false.
                if (category.pokeshot_auth == 2) i.putExtra("pokeshot_pks", true);
                else i.putExtra("pokeshot_pks", false);
                if (category.pickup_rg == 2) i.putExtra("pickup_pks", true);
                else i.putExtra("pickup_pks", false);
            }
            i.putExtra("vipui", vipui);
            // BOARD_CHANGED comes back through onActivityResult, which reloads the list on
            // RESULT_OK.
            startActivityForResult(i, BoardActivity.BOARD_CHANGED);
            return true;
        } else if (v.getId() == R.id.i_btn_backe) {
            onBackPressed();
            return true;
        } else if (v.getId() == R.id.i_btn_help) {
            openHelpPage();
            return true;
        } else if (v.getId() == R.id.i_btn_userporicy) {
            prohibition();
            return true;
        }

        return false;
    }

    private void bbsBlock(MyBbsM.Bbs2BlockUserinfo userinfo, boolean doBlock) {
        // Both block helpers build the same BlockM from the dialog's user info and differ only in
        // which BlockThreadUtil call receives it.
        BlockM blockM = new BlockM(userinfo.mid, doBlock, userinfo.nickname, false);
        BlockThreadUtil.block(getActivity(), blockM);
    }

    private void bbsCompleteBlock(MyBbsM.Bbs2BlockUserinfo userinfo, boolean doBlock) {
        BlockM blockM = new BlockM(userinfo.mid, doBlock, userinfo.nickname, false);
        BlockThreadUtil.completeBlock(getActivity(), blockM);
    }

    private void openHelpPage() {
        // Opens the inquiry screen with the help flag set.
        Intent i = new Intent(getBaseContext(), InquiryActivity.class);
        i.putExtra("help", true);
        startActivity(i);
    }

    public void prohibition() {
        // Uses the caution dialog under code 58773 to show the prohibited-content notice.
        showDialog(58773, CautionDialog.makeBundle(
                getString(R.string.l_prohibition), getString(R.string.m_prohibiton_info)));
    }

    @Override
    public boolean onBackPressed() {
        // The exit animation is set after finish so it applies to this activity's closing
        // transition.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    @Override
    public void finalize() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int r, Intent data) {
        // After a post, this screen also reports RESULT_OK to its own caller before reloading, so
        // the parent board can refresh too.
        if (requestCode == BoardActivity.BOARD_CHANGED && r == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            fetchList(true);
            return true;
        }
        if ( requestCode == COMMENT_CHANGED && r == Activity.RESULT_OK) {
            fetchList(true);
            return true;
        }
        // Any RESULT_OK under this code triggers the same full reload as the other two cases.
        if ( requestCode == 857 && r == Activity.RESULT_OK) {
            fetchList(true);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
    }

    @Override
    public Bitmap getTitleBitmap() { return null; }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
    }

    @Override
    public void onPullListRefresh() {
        // Pull-to-refresh reloads with loading false, so a failure only stops the spinner without
        // showing a dialog.
        fetchList(false);
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }
}
