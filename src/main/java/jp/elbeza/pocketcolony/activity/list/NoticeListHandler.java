/*
 * Shows notices in a popup-styled list that the user can filter by planet. initList starts an
 * InfoThread to fetch the notice list. On success, checkNewFlag marks each notice new or not,
 * keeps the subset for the current filter and hands it to the base list through a NoticeAdapter,
 * then may open one notice named in the launch arguments. Tapping a row or following that link
 * opens a detail dialog and clears the notice's new flag. The option button overlays a radio-group
 * picker whose choice refilters model into filteredModel. finalize writes model back to
 * NotificationListStorage, which checkNewFlag reads on the next load.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.adapter.NoticeAdapter;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.NotificationListStorage;
import jp.elbeza.pocketcolony.common.NotificationPopupStorage;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.info.InfoM.Info;
import jp.elbeza.pocketcolony.service.info.InfoM.InfoList;
import jp.elbeza.pocketcolony.service.info.InfoThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class NoticeListHandler extends AbstractBaseListUIHandler {
	/**
	 * Radio group of the picker now on screen; showOrderOption replaces it with a freshly inflated
	 * one each time.
	 */
	private RadioGroup orderOptionList = null;
	/**
	 * Dim overlay built once and reused; toggleOrderOption and hideOrderOption detect that it is
	 * showing by getBackground() having more than one child.
	 */
	private FrameLayout orderOptionLayer = null;
	/**
	 * Serves both as an index into shortConditionNames and as the offset from R.id.i_rdo_01;
	 * filterIndexToPlanetNo turns it into the planet number used for filtering.
	 */
	private int orderCriteriaIndex = 0;
	/**
	 * Labels for the option button, read once from R.array.a_notification_filter in initList.
	 */
	private String[] shortConditionNames;
	/**
	 * Subset of model that the list shows; adapter positions index into it, so it is always
	 * replaced together with a new NoticeAdapter.
	 */
	private ArrayList<Info> filteredModel;
	/* 取得したリストを格納する */
	private ArrayList<Info> model;
	/**
	 * Image cache passed to every NoticeAdapter this handler builds.
	 */
	private ImageCacheManager cacheManager;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_title_notice);
	}

	@Override
	public View getTop() {
		// With attachToRoot true, inflate returns the new wrapper FrameLayout rather than the
		// layout's own root, which is why the result is cast to FrameLayout.
		return fitTopLayout((FrameLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.hdr_common_list,
						new FrameLayout(getBaseContext()), true));
	}

	/**
	 * 主要なコンテンツをリスト形式で表示するレイアウトの取得
	 */
	@Override
	public View getBody(final View list) {
		// attachToRoot is false, so the LinearLayout only supplies layout params and the inflated
		// layout root is returned.
		final FrameLayout v = (FrameLayout) LayoutInflater.from(
				getBaseContext()).inflate(R.layout.bdy_common_list,
				new LinearLayout(getBaseContext()), false);

		((FrameLayout) v.findViewById(R.id.bg_popuplist_mid)).addView(list);

		return fitBodyLayout(v);
	}

	@Override
	public View getBottom() {
		return fitFooterLayout((LinearLayout) LayoutInflater.from(
				getBaseContext()).inflate(R.layout.ftr_notification_list,
				new LinearLayout(getBaseContext()), false));
	}

	@Override
	public View getFooter() {
		// This screen has no footer view.
		return null;
	}

	@Override
	public View getHeader() {
		return fitHeaderLayout((LinearLayout) LayoutInflater.from(
				getBaseContext()).inflate(R.layout.hdr_notification_list,
				new LinearLayout(getBaseContext()), false));
	}

	@Override
	public void initList(final ListView listView, final Bundle args) {
		setBackgroundColor(Color.parseColor("#e0cbff"));
		/* セレクターを無効化 */
		listView.setSelector(new ColorDrawable(0));
		listView.setDivider(getResources()
				.getDrawable(R.drawable.divider_pop_list));
		// Divider height scales with the screen factor, e.g. mFactorSW 1.5 gives a 6 px divider.
		listView.setDividerHeight((int) (4 * mFactorSW));

		// Loaded only on the first call, so later initList calls reuse the same array.
		if (shortConditionNames == null) {
			shortConditionNames = getResources().getStringArray(
					R.array.a_notification_filter);
		}
		// The starting filter comes from the current planet type's ordinal, e.g. ordinal 5 gives
		// index 3; the button label below depends on this index being set first.
		orderCriteriaIndex = planetNoToFilterIndex(PocketColonyDirector
				.getInstance().getPlanetType().ordinal());
		((Button) findViewById(R.id.i_btn_option))
				.setText(shortConditionNames[orderCriteriaIndex]);
		cacheManager = ImageCacheManager.getInstance(getActivity());

		// The fetch runs off the UI thread, so both callback branches post their view work through
		// runOnUiThread.
		final InfoThread thread = new InfoThread("/rpc/info/info/list");
		thread.setCompleteListener(new PocketColonyListener(
				(AbsoluteActivity) getActivity(), false) {
			@Override
			@Deprecated
			protected void onComplete(final JsonResultModel result,
					final Object obj) {
			}

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// Hides the loading indicator opened by prepareToReceiveNewListData, whether or
				// not the fetch succeeded.
				showLoading(false, null);
				if (result.success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final InfoList rs = (InfoList) result
									.getResultData();
							// checkNewFlag must run before moveToNotice, because it builds the
							// filteredModel that moveToNotice searches; a notice outside the
							// current filter is therefore not opened.
							checkNewFlag(rs);
							if (args != null && args.containsKey("ba_type")) {
								moveToNotice(args.getString("ba_type"));
							}

						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final Bundle bundle = NotificationDialog
									.makeBundle(
											getString(R.string.l_loading_data_fail),
											getString(R.string.m_notice_loading_data_fail));
							showDialog(58764, bundle);
						}
					});
				}
			}
		});
		thread.start();
		prepareToReceiveNewListData(getString(R.string.m_notice_loading_data));
		// When no badge info is stored, the new image keeps its layout default visibility.
		BadgeM badgeInfo = BadgeUtil.getInstance().getBadgeInfo();
		if (badgeInfo != null) {
			if (badgeInfo.bugInfo) {
				findViewById(R.id.i_img_new_fuguai).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.i_img_new_fuguai).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 指定されたお知らせへ画面遷移
	 * 
	 * @param noticeid
	 */
	private void moveToNotice(String noticeid) {
		// A null or non-numeric id makes parseInt throw; the exception is swallowed and seq stays
		// 0, so e.g. "abc" returns without opening anything.
		int seq = 0;
		try {
			seq = Integer.parseInt(noticeid);
		} catch (Exception e) {
		}
		if (seq <= 0) {
			return;
		}
		Info infomodel = null;
		// count ends as the matching notice's position in filteredModel, which changeNewFlag
		// needs.
		int count = 0;
		for (Info item : filteredModel) {
			if (item.infoseq == seq) {
				infomodel = item;
				break;
			}
			count++;
		}
		if (infomodel == null) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", infomodel.title);
		// The "desciption" key is spelled the same way as in onItemClick, so both paths build
		// identical bundles.
		bundle.putString("desciption", infomodel.detail);
		bundle.putString("noticeurl", infomodel.url);
		bundle.putString("pathfrom", "noticelink");
		bundle.putLong("noticeid", seq);
		showDialog(58816, bundle);
		// Only the data flag is cleared here; unlike onItemClick, no row view is touched.
		changeNewFlag(count);
	}

	public void checkNewFlag(InfoList list) {
		// Replaces the cached list outright with the server result.
		model = list.infolist;

		ArrayList<Info> nlist = NotificationListStorage.getInstance().getList();
		long systime = PocketColonyDirector.getInstance().getSysTime();

		/* 開始から5日未満のお知らせは新着扱い */
		for (Info ninfo : model) {
			// 432000000 ms is 5 × 86400000 ms, so a notice that started four days before systime
			// is marked new and one that started six days before is not.
			if ((systime - ninfo.starttime) < 432000000L) {
				ninfo.is_new = true;
			}
		}
		// A stored flag for the same infoseq overrides the age rule, whatever value it holds. The
		// inner loop does not break, so if several stored entries match, the last one wins.
		if (nlist != null && nlist.size() > 0) {
			for (Info ninfo : model) {
				for (Info sninfo : nlist) {
					if (ninfo.infoseq == sninfo.infoseq) {
						ninfo.is_new = sninfo.is_new;
					}
				}
			}
		}

		// Filtering runs after the flags are set, so the shown subset shares the same Info objects
		// and flags as model.
		filteredModel = getFilteredModelFromPlanetno(filterIndexToPlanetNo(orderCriteriaIndex));
		setNewListData(new NoticeAdapter(getActivity(), filteredModel,
				cacheManager));
	}

	/**
	 * p 0 keeps every notice, p 3 or 4 keeps notices with planetid 3 or 4, and any other p keeps
	 * only an exact planetid match, e.g. p 2 keeps planetid 2 only. Reads model, so it must run
	 * after checkNewFlag has set it.
	 */
	ArrayList<Info> getFilteredModelFromPlanetno(int p) {
		ArrayList<Info> result = new ArrayList<Info>();
		for (Info item : model) {
			boolean accept = ((p == 3 || p == 4) ? (3 == item.planetid
					|| 4 == item.planetid) : (p == 0 || p == item.planetid));
			if (!accept) {
				continue;
			}

			result.add(item);
		}
		return result;
	}

	@Override
	public boolean handleButtons(final View v) {
		// Both branches fall through to return false.
		if (v.getId() == R.id.i_btn_option) {
			toggleOrderOption();
		} else if (v.getId() == R.id.i_btn_fuguaiinfo) {
			Bundle b = new Bundle();
			b.putString("url", getString(R.string.l_link_fuguai_info));
			showDialog(58807, b);
			// The badge flag is cleared and saved only when it was set, but the new image is
			// hidden in either case.
			BadgeM badgeInfo = BadgeUtil.getInstance().getBadgeInfo();
			if (badgeInfo != null) {
				if (badgeInfo.bugInfo) {
					badgeInfo.bugInfo = false;
					saveBadgeInfo(badgeInfo);
				}
			}
			findViewById(R.id.i_img_new_fuguai).setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... param) {
		// 何もしない
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// filteredModel stays null until the first successful load, so taps before then are
		// ignored.
		if (filteredModel == null) {
			DebugManager.printLog("------- filteredModel = null ---------");
			return;
		}
		Info item = filteredModel.get(position);

		Bundle bundle = new Bundle();
		bundle.putString("title", item.title);
		bundle.putString("desciption", item.detail);
		bundle.putString("noticeurl", item.url);
		bundle.putString("pathfrom", "noticelist");
		// Here noticeid is the adapter's row id, whereas moveToNotice stores the parsed infoseq.
		bundle.putLong("noticeid", id);
		showDialog(58816, bundle);
		changeNewFlag(position);
		// The adapter is not rebuilt after a tap, so the row's new image is hidden directly.
		View alert = view.findViewById(R.id.i_img_new);
		alert.setVisibility(View.GONE);
		// The row id is narrowed to int for the popup storage, and the change is saved at once.
		NotificationPopupStorage.getInstance().remove((int) id);
		NotificationPopupStorage.getInstance().save();
	}

	@Override
	public boolean handleDialogEvent(
			AbstractCommonDialog.OnCommonDialogListener.DialogEvent eventid, int arg2, Object arg3) {
		DebugManager.printLog("-------- handleDialogEvent eventid = "
				+ eventid + " ---------");
		// An inner link closes the screen with result code 15 and the link as an extra, without
		// passing the event on; other events go to the superclass.
		if (eventid == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK) {
			final Intent intent = new Intent();
			final InnerLinkM link = (InnerLinkM) arg3;
			intent.putExtra("ba_inner_link", link);
			setResult(15, intent);
			closeActivity();
			return false;
		}
		return super.handleDialogEvent(eventid, arg2, arg3);
	}

	@Override
	public boolean handlePopupButtons(final View v, final int id,
			final Object obj) {
		return super.handlePopupButtons(v, id, obj);
	}

	@Override
	public void finalize() {
		/* キャッシュ済みのお知らせリストを更新して保存 */
		NotificationListStorage.getInstance().update(model);
		NotificationListStorage.getInstance().save();
	}

	/**
	 * position indexes filteredModel. Because its items are the same objects as in model, the
	 * cleared flag also reaches the list saved in finalize.
	 */
	public void changeNewFlag(int position) {
		filteredModel.get(position).is_new = false;
	}

	// -- 背景、サイズ調整
	private View fitTopLayout(final View v) {
		// Corners are 22 scaled px square, e.g. 33 px when mFactorSW is 1.5; the middle strip gets
		// only the scaled height.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.bg_popuplist_top), (int) (15 * mFactorSW),
				0, (int) (15 * mFactorSW), 0);
		ImageView leftIv = (ImageView) v.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, leftIv,
				(int) (22 * mFactorSW), (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(leftIv, R.drawable.bg_popuplist_lt);
		ImageView middleIv = (ImageView) v.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, middleIv,
				-100000, (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(middleIv, R.drawable.bg_popuplist_mt);
		ImageView rightIv = (ImageView) v.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, rightIv,
				(int) (22 * mFactorSW), (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(rightIv, R.drawable.bg_popuplist_rt);
		return v;
	}

	private View fitBodyLayout(final View v) {
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.bg_popuplist_middle),
				(int) (15 * mFactorSW), -100000,
				(int) (15 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.bg_popuplist_ml), (int) (22 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.bg_popuplist_mr), (int) (22 * mFactorSW),
				-100000);

		return v;
	}

	private View fitFooterLayout(final View v) {
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.bg_popuplist_buttom), (int) (15 * mFactorSW),
				-100000, (int) (15 * mFactorSW),
				-100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW),
				(int) (46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.bg_popuplist_mb), -100000,
				(int) (46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW),
				(int) (46 * mFactorSW));

		// 不具合情報ボタン:マージン調整
		int marginSize = (int) (15 * mFactorSW);
		// The button's margin, 15 scaled px on every side, is reused for all four edges, and its
		// size is 274 by 61 scaled px.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.i_btn_fuguaiinfo), marginSize, marginSize,
				marginSize, marginSize, (int) (274f * mFactorSW),
				(int) (61f * mFactorSW));
		// new画像
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.i_img_new_fuguai), (int) (52 * mFactorSW),
				(int) (52 * mFactorSW));

		return v;
	}

	private View fitHeaderLayout(final View v) {
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				v.findViewById(R.id.i_lay_title), -100000,
				(int) (122 * mFactorSW));
		// タイトル画像サイズ
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.i_img_title), (int) (298 * mFactorSW),
				(int) (68 * mFactorSW));
		// 閉じるボタン
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				v.findViewById(R.id.i_btn_close_header), 0,
				(int) (10 * mFactorSW), (int) (18 * mFactorSW), 0,
				(int) (72 * mFactorSW), (int) (78 * mFactorSW));
		// ボタン：表示項目
		final Button orderOptionButton = (Button) v
				.findViewById(R.id.i_btn_option);
		mRmpManager.addBackgroundBitmap(orderOptionButton,
				R.drawable.btn_name_zyun);
		// The option button sits 10 scaled px from the left and 18 from the top, which the picker
		// overlay's padding in showOrderOption roughly lines up under.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, orderOptionButton,
				(int) (10 * mFactorSW), (int) (18 * mFactorSW), 0, 0,
				(int) (188 * mFactorSW), (int) (64 * mFactorSW));
		orderOptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (26 * mFactorSW));
		orderOptionButton.setPadding((int) (20 * mFactorSW),
				(int) (10 * mFactorSW), (int) (18 * mFactorSW), 0);

		return v;
	}

	/**
	 * 表示アイテムボタン押下時
	 */
	private void toggleOrderOption() {
		// A second child on the background means the overlay is showing; removing it also
		// re-enables the close button that showOrderOption disabled.
		if (getBackground().getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
			findViewById(R.id.i_btn_close_header).setEnabled(true);
		} else {
			showOrderOption();
		}
	}

	private void showOrderOption() {
		// The overlay is created once; tapping its dim area outside the picker hides it.
		if (orderOptionLayer == null) {
			orderOptionLayer = new FrameLayout(getBaseContext());
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					hideOrderOption();
				}
			});
		}
		// Clears the previous picker so that only one is ever inside the overlay.
		orderOptionLayer.removeAllViews();

		final FrameLayout optionListViewBg = (FrameLayout) LayoutInflater
				.from(getBaseContext()).inflate(
						R.layout.cmp_notification_filter_option_bg,
						new LinearLayout(getBaseContext()), false);

		// Render.
		fitLayoutOptionList(optionListViewBg);
		/* 絞り込み選択肢 */
		orderOptionList = (RadioGroup) optionListViewBg
				.findViewById(R.id.rdo_group);
		// Relies on i_rdo_01 to i_rdo_03 having consecutive ids, e.g. index 2 checks i_rdo_01 + 2;
		// the listener below inverts this arithmetic.
		orderOptionList.check(orderCriteriaIndex + R.id.i_rdo_01);
		// Set listener.
		orderOptionList
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final RadioGroup group,
							final int checkedId) {
						// The overlay is hidden first, then the label and the list are updated for
						// the new index.
						hideOrderOption();
						orderCriteriaIndex = checkedId - R.id.i_rdo_01;
						((Button) findViewById(R.id.i_btn_option))
								.setText(shortConditionNames[orderCriteriaIndex]);
						filterNotification();
					}
				});

		orderOptionLayer.addView(optionListViewBg, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		orderOptionLayer.setPadding((int) (10 * mFactorSW),
				(int) (100 * mFactorSW), 0, 0);

		getBackground().addView(
				orderOptionLayer,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		// The close button stays disabled while the picker is open and is re-enabled when it is
		// hidden.
		findViewById(R.id.i_btn_close_header).setEnabled(false);
	}

	private void hideOrderOption() {
		// Unlike toggleOrderOption, this re-enables the close button even when no overlay was
		// attached.
		if (getBackground().getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		}
		findViewById(R.id.i_btn_close_header).setEnabled(true);
	}

	private void filterNotification() {
		// Only the shown subset and adapter change; model and its flags stay as they are.
		filteredModel = getFilteredModelFromPlanetno(filterIndexToPlanetNo(orderCriteriaIndex));
		setNewListData(new NoticeAdapter(getActivity(), filteredModel,
				cacheManager));
	}

	// 一覧絞り込み選択肢を描画する
	void fitLayoutOptionList(final View MngView) {
		// -- ベース背景
		final LinearLayout opbg = (LinearLayout) MngView
				.findViewById(R.id.bg_option);
		// The cast requires bg_option's parent in the layout to be a FrameLayout; the box becomes
		// 272 by 270 scaled px.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) opbg.getLayoutParams();
		params.width = (int) (272f * mFactorSW);
		params.height = (int) (270f * mFactorSW);
		opbg.setLayoutParams(params);

		// - 左上
		ImageView img = (ImageView) MngView.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_lu);
		// The top corners are placed 25 scaled px down, matching the top margin of the middle
		// strips, so the triangle above them can be 59 px tall while the frame starts lower.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, img, 0, (int) (25 * mFactorSW),
				(int) (34 * mFactorSW), (int) (34 * mFactorSW));

		// - 中上
		img = (ImageView) MngView.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_middle_up);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) img
				.getLayoutParams();
		lparams.height = (int) (34 * mFactorSW);
		lparams.topMargin = (int) (25 * mFactorSW);
		img.setLayoutParams(lparams);

		// -- 三角
		img = (ImageView) MngView.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_sankaku);
		lparams = (LinearLayout.LayoutParams) img.getLayoutParams();
		lparams.width = (int) (46 * mFactorSW);
		lparams.height = (int) (59 * mFactorSW);
		img.setLayoutParams(lparams);

		// - 中上
		img = (ImageView) MngView.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_middle_up);
		lparams = (LinearLayout.LayoutParams) img.getLayoutParams();
		lparams.height = (int) (34 * mFactorSW);
		lparams.topMargin = (int) (25 * mFactorSW);
		img.setLayoutParams(lparams);

		// -- 右上
		img = (ImageView) MngView.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, img, 0, (int) (25 * mFactorSW),
				(int) (34 * mFactorSW), (int) (34 * mFactorSW));

		// -- 中左
		img = (ImageView) MngView.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_middle_left);
		lparams = (LinearLayout.LayoutParams) img.getLayoutParams();
		lparams.width = (int) (34 * mFactorSW);
		img.setLayoutParams(lparams);

		// -- 中右
		img = (ImageView) MngView.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_middle_right);
		lparams = (LinearLayout.LayoutParams) img.getLayoutParams();
		lparams.width = (int) (34 * mFactorSW);
		img.setLayoutParams(lparams);

		// -- 左下
		img = (ImageView) MngView.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, img, 0, 0,
				(int) (34 * mFactorSW), (int) (46 * mFactorSW));

		// -- 中下
		img = (ImageView) MngView.findViewById(R.id.bg_option_mb);
		mRmpManager
				.addBackgroundBitmap(img, R.drawable.bg_y_popup_middle_down);
		lparams = (LinearLayout.LayoutParams) img.getLayoutParams();
		lparams.height = (int) (46 * mFactorSW);
		img.setLayoutParams(lparams);

		// -- 右下
		img = (ImageView) MngView.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(img, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, img, 0, 0,
				(int) (34 * mFactorSW), (int) (46 * mFactorSW));

		// -- フィルター選択肢
		// -- ラジオグループ
		final RadioGroup rdogrp = (RadioGroup) MngView
				.findViewById(R.id.rdo_group);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rdogrp
				.getLayoutParams();
		// Insets the radio group inside the frame border.
		layoutParams.leftMargin = (int) (19 * mFactorSW);
		layoutParams.topMargin = (int) (48 * mFactorSW);
		rdogrp.setLayoutParams(layoutParams);

		// -- 選択肢1
		RadioButton rdobtn = (RadioButton) MngView.findViewById(R.id.i_rdo_01);
		RadioGroup.LayoutParams rdoParams = (RadioGroup.LayoutParams) rdobtn
				.getLayoutParams();
		// Every option gets the same 230 by 64 size, 26 px text and 12 px left padding, scaled.
		rdoParams.width = (int) (230f * mFactorSW);
		rdoParams.height = (int) (64 * mFactorSW);
		rdobtn.setLayoutParams(rdoParams);
		rdobtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
		setRadioBtnPanding(rdobtn, (int) (12 * mFactorSW));

		// -- 選択肢2
		rdobtn = (RadioButton) MngView.findViewById(R.id.i_rdo_02);
		rdoParams = (RadioGroup.LayoutParams) rdobtn.getLayoutParams();
		rdoParams.width = (int) (230f * mFactorSW);
		rdoParams.height = (int) (64 * mFactorSW);
		rdobtn.setLayoutParams(rdoParams);
		rdobtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
		setRadioBtnPanding(rdobtn, (int) (12 * mFactorSW));

		// -- 選択肢3
		rdobtn = (RadioButton) MngView.findViewById(R.id.i_rdo_03);
		rdoParams = (RadioGroup.LayoutParams) rdobtn.getLayoutParams();
		rdoParams.width = (int) (230f * mFactorSW);
		rdoParams.height = (int) (64 * mFactorSW);
		rdobtn.setLayoutParams(rdoParams);
		rdobtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
		setRadioBtnPanding(rdobtn, (int) (12 * mFactorSW));

	}

	void setRadioBtnPanding(View radioBtn, int heightPaddingVal) {

		// Only the left padding is replaced with the given value; the top, right and bottom
		// padding are read back and kept.
		int leftPadding = radioBtn.getPaddingLeft();
		int topPadding = radioBtn.getPaddingTop();
		int rightPadding = radioBtn.getPaddingRight();
		int bottomPadding = radioBtn.getPaddingBottom();

		leftPadding = heightPaddingVal;
		radioBtn.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	/**
	 * フィルターインデックスを惑星NOへ変換
	 * 
	 * @param index
	 *            : フィルターインデックス
	 * @return 惑星NO
	 */
	int filterIndexToPlanetNo(int index) {
		// Maps index 1 to planet 1, 2 to 2 and 3 to 5; 0 and any other index give 0, which keeps
		// every notice.
		int result = 0;
		switch (index) {
		case 1:
			result = 1;
			break;
		case 2:
			result = 2;
			break;
		case 3:
			result = 5;
			break;
		case 0:
		default:
			// すべて
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * 惑星NOをフィルターインデックスへ変換
	 * 
	 * @param planetNo
	 *            : 惑星NO
	 * @return フィルターインデックス
	 */
	int planetNoToFilterIndex(int planetNo) {
		// Maps planet 2 to index 2 and 5 to index 3; every other value, including 1, 3 and 4,
		// gives index 0.
		int result = 0;
		switch (planetNo) {
		case 2:
			result = 2;
			break;
		case 5:
			result = 3;
			break;
		case 1:
		case 3:
		case 4:
		case 0:
		default:
			// すべて
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * バッジ情報を保存
	 */
	private void saveBadgeInfo(BadgeM badge) {
		// Saves locally first, then merges into native storage. Any exception is printed and
		// swallowed, so the button handler that calls this still hides the new image.
		try {
			BadgeUtil.getInstance().saveBadgeInfo(badge);
			/* ネイティブへも保存 */
			BadgeUtil.getInstance().mergeToNative();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
