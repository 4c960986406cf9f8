/*
 * Binds a paged list of present records to list rows for one of three tabs (sent, received, system
 * box), choosing a row layout, a thumbnail path and a type icon from each item's itemkind and
 * itemtype. An entry flagged ui_loader acts as a placeholder: when its row is drawn, the adapter
 * shows a loading strip and starts a PresentThread request for the next page. The completion
 * callback runs on the UI thread. It removes the last entry, appends the new items, copies the
 * paging cursors back into the shared PresentList and calls notifyDataSetChanged. A synchronized
 * isLoadingNextPage flag keeps at most one page request running, and row sizes are scaled from a
 * 640-pixel-wide design by the screen width.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.GiftListHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.ItemThumbView;

/**
 * Holds a reference to the caller's PresentList rather than a copy, so pages appended here are
 * visible to whoever else holds that list.
 */
public class GiftListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Resource id of the tab button (i_btn_sent, i_btn_received or i_btn_system_received). It
	 * picks the row layout, the sender text, the request endpoint and the paging parameters, and
	 * it is only assigned in the constructor.
	 */
	private int selected_tab;
	private PresentM.PresentList presents;
	private ImageCacheManager cacheManager;
	private GiftListHandler handler;
	/**
	 * Value 2 selects the _nagu detail button and the nagusame list endpoint on the non-system
	 * tabs, and sends pno=2 on the system tab; any other value sends pno=-1.
	 */
	private int planetno;
	/**
	 * Guarded by this adapter's monitor. It is true from the moment a loader row starts a request
	 * until that request's callback runs, so redrawing the loader row in between does not start a
	 * second request.
	 */
	private boolean isLoadingNextPage;
	/**
	 * Cached child views of one row, stored in the row's tag so that recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ItemThumbView imgItemPic;
		ImageView imgType;
		ImageView imgNew;
		TextView txtFrom;
		TextView txtItemName;
		TextView txtDate;
		ImageView imgDetail;
	}

	/**
	 * Scratch fields overwritten on each fitLayout call; they carry no state between rows.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	/**
	 * Ratio of screen width to the 640-pixel design width, e.g. 1080 / 640.0 = 1.6875 on a
	 * 1080-pixel-wide screen.
	 */
	private double SCR_WIDTH = 0;
	private RmpManager rmpManager = null;
	
	public GiftListAdapter(Activity activity, int selected_tab, PresentM.PresentList presents, ImageCacheManager cacheManager, GiftListHandler handler, int planetno) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.selected_tab = selected_tab;
		this.presents = presents;
		this.cacheManager = cacheManager;
		this.handler = handler;
		this.planetno = planetno;
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
		// GC
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		// Holds the bitmaps set as backgrounds for the detail buttons and the system-box type
		// icons.
		rmpManager = new RmpManager(this.activity, this.activity.getWindow());
	}

	/**
	 * Clears and drops the bitmap holder; a later getView builds a fresh one, so the adapter stays
	 * usable after this call.
	 */
	public void unloadBitmap() {
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
	}
	@Override
	public int getCount() {
		// The loader placeholder is an ordinary entry of presentlist, so it is counted like any
		// item.
		if (presents == null || presents.presentlist == null || presents.presentlist.size() == 0) {
			return 0;
		}
		return presents.presentlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for positions outside 0..size-1. The check size <
		// position + 1 is the upper bound, e.g. with 5 entries position 5 is rejected.
		if (presents == null || presents.presentlist == null || presents.presentlist.size() == 0 || position < 0
				|| presents.presentlist.size() < position + 1) {
			return null;
		}
		return presents.presentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (presents == null || presents.presentlist == null || presents.presentlist.size() == 0 || position < 0
				|| presents.presentlist.size() < position + 1) {
			return 0;
		}
		// Uses the server seq as the row id; out-of-range positions yield 0.
		return presents.presentlist.get(position).seq;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// GC
		if (rmpManager == null) {
			rmpManager = new RmpManager(this.activity, this.activity.getWindow());
		}
		
		ViewHolder holder;
		View view;
		
		// The layout is chosen only at inflation, so a recycled view keeps its layout; this holds
		// because selected_tab never changes for this adapter.
		if (convertView == null) {
			int row = R.layout.itm_gift;
			if (selected_tab == R.id.i_btn_system_received) {
				row = R.layout.itm_gift_system_box;
			}

			// Scales the row once, when it is inflated, not each time it is reused.
			view = fitLayout(inflater.inflate(row, parent, false));
			holder = new ViewHolder();
			holder.imgItemPic = (ItemThumbView) view.findViewById(R.id.i_img_item_pic);					// アイテム画像
			holder.imgType = (ImageView) view.findViewById(R.id.i_img_item_type);						// アイテム種類
			holder.imgNew = (ImageView) view.findViewById(R.id.i_img_item_new);							// アイテム新規
			holder.txtFrom = (TextView) view.findViewById(R.id.i_txt_from);								// アイテム送り主
			holder.txtItemName = (TextView) view.findViewById(R.id.i_txt_item_name);					// アイテム名
			holder.txtDate = (TextView) view.findViewById(R.id.i_txt_date);								// アイテム期限
			holder.imgDetail = (ImageView) view.findViewById(R.id.i_btn_detail);
			// The detail button background is set once per inflated row; recycled rows keep it.
			if (planetno == 2) {
				rmpManager.addBackgroundBitmap(holder.imgDetail, R.drawable.btn_item_detail_nagu);
			} else {
				rmpManager.addBackgroundBitmap(holder.imgDetail, R.drawable.btn_item_detail);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// ローダー処理
		PresentM.PresentItem item = (PresentM.PresentItem) getItem(position);
		// An out-of-range position returns the view without binding any data.
		if (item == null) {
			return view;
		}
		// Placeholder row: switches to the loading strip and starts a request unless one is
		// already running.
		if (item.ui_loader) {
			// Checking and setting the flag under one lock keeps two draws of the loader row from
			// both starting a request.
			synchronized(this) {
				view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				view.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if (isLoadingNextPage) {
					return view;
				}
				isLoadingNextPage = true;
			}
			
			// 次ページ読み込み
			PresentThread t;
			if (planetno == 2 && selected_tab != R.id.i_btn_system_received) {
				t = new PresentThread("/rpc/nagusame/present/list");
			} else {
				t = new PresentThread("/rpc/present/list");
			}
			t.addParam("rowcnt", GiftListHandler.ROWCNT);
			// The system tab pages by lastobjectid and pno, the other tabs by rowno; all tabs also
			// send rowcnt, order=desc and listtype from the current PresentList.
			if (selected_tab != R.id.i_btn_system_received) {
				t.addParam("rowno", presents.rowno);
			} else {
				t.addParam("lastobjectid", presents.lastobjectid);
				t.addParam("pno",planetno == 2 ? planetno : -1);
			}
			t.addParam("order", "desc");
			t.addParam("listtype", presents.listtype);
			t.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// The complete listener is called from the request thread, so the list edits
					// and notifying the list view are posted to the UI thread.
					GiftListAdapter.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							// Removes the last entry, expected to be the loader placeholder,
							// before appending, so new items follow the existing ones. This runs
							// on failure as well as success.
							presents.presentlist.remove(presents.presentlist.size() - 1);
							handler.isAdapter = true;
							if (result.success == true) {
								final PresentM.PresentList relist = (PresentM.PresentList) result.getResultData();
								if (relist != null && relist.presentlist != null && relist.presentlist.size() > 0) {
									GiftListAdapter.this.presents.presentlist.addAll(relist.presentlist);
								}
								// Cursors are copied even when the page brought no items, so the
								// PresentList holds the server's latest rowno, rowcnt and
								// lastobjectid.
								if (relist != null) {
									GiftListAdapter.this.presents.rowno = relist.rowno;
									GiftListAdapter.this.presents.rowcnt = relist.rowcnt;
									GiftListAdapter.this.presents.lastobjectid = relist.lastobjectid;
								}
								// The flag is cleared before notifyDataSetChanged. If the appended
								// items end with another loader entry, its redraw can therefore
								// start the next request.
								synchronized(GiftListAdapter.this) {
									isLoadingNextPage = false;
								}
								// 追加後処理 (再表示)
								GiftListAdapter.this.notifyDataSetChanged();
								// The native download for the new page's items starts only when
								// the page actually brought items.
								if (relist != null && relist.presentlist != null && relist.presentlist.size() > 0) {
									// ダウンロード処理(アイテムリスト)
									JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue(relist.presentlist, "items"));
								}
							} else {
								// The placeholder was already removed on this path too, so the
								// failed page is not retried from that row.
								synchronized(GiftListAdapter.this) {
									isLoadingNextPage = false;
								}
								GiftListAdapter.this.notifyDataSetChanged();
								String[] strAry = {"next page load error"}; 
								DebugManager.printObject(MynewsAdapter.class, strAry);
							}
						}
					});
				}
			});
			t.start();
			// Returns the loading row at once; placeholder rows never reach the data binding
			// below.
			return view;
		} else {
			// Data rows reset both strips because a recycled view may last have shown a loader
			// row.
			view.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		}

		// itemnoとitemtypeの組み合わせで画像ファイル名を作る
		String fileName = "";
		int typeIcon = 0;
		// Base image name is itemno_itemtype, e.g. itemno 123 with itemtype hair gives 123_hair.
		String itemBody = item.itemno + "_" + item.itemtype;

		// pathを取得
		String path = null;
		// A null itemkind is replaced with NA on the item itself, so the equals chain cannot
		// throw; NA then falls through to getPathByBtype.
		item.itemkind = item.itemkind == null?"NA":item.itemkind;
		if (item.itemkind.equals("F") || item.itemkind.equals("I")) {
			// 料理
			path = PC_ItemFolderPolicy.objectImagePathWithName(itemBody);
			typeIcon = R.drawable.ico_gift_type_food;
		}  else if (item.itemkind.equals("R") || item.itemkind.equals("S")) {
			// インテリア//種
			path = PC_ItemFolderPolicy.objectImagePathWithName(itemBody);
			typeIcon = R.drawable.ico_gift_type_interior;
		} else if (item.itemkind.equals("U")) {
			// ファッション
			String[] ary = itemBody.split("_");
			fileName = ary[0];
			if ("hair".equals(ary[1])) {
				fileName += "_thair";
			} else {
				fileName = itemBody;
			}
			path = PC_ItemFolderPolicy.itemImagePathWithName(fileName);
			typeIcon = R.drawable.ico_gift_type_fashion;
		} else if (item.itemkind.equals("P")) {
			// コロニー(惑星)
			path = PC_ItemFolderPolicy.planetImagePathWithName(itemBody);
			typeIcon = R.drawable.ico_gift_type_planet;
		}else if (item.itemkind.equals("I")) {
			// Object
			path = PC_ItemFolderPolicy.objectImagePathWithName(itemBody);
			typeIcon = R.drawable.ico_gift_type_interior;
		} else if (item.itemkind.equals("FP")) {
			// 顔
			path = PC_ItemFolderPolicy.bodyImagePathWithName(itemBody);
			typeIcon = R.drawable.ico_gift_type_kao;
		} else if (item.itemkind.equals("P2")) {
			// なぐさめの星
			path = PC_ItemFolderPolicy.planetNagusameImagePathWithName(itemBody);
			typeIcon = R.drawable.ico_gift_type_planet;
		}  else if (item.itemkind.equals(PresentThread.ItemKind.PET_DOG_FASHION.getValue())) {
			// ペット犬ファッション
			path = PC_ItemFolderPolicy.petFashionItemImagePathWithName(itemBody);
		} else if (item.itemkind.equals(PresentThread.ItemKind.PET_CAT_FASHION.getValue())) {
			// ペット猫ファッション
			path = PC_ItemFolderPolicy.petFashionItemImagePathWithName(itemBody);
		} else {
			// Kinds not matched above get their path here; the null check below handles a missing
			// path.
			path = PC_ItemFolderPolicy.getPathByBtype(item.itemkind, itemBody);
		}

		// 画像読み込み
		if (path != null) {
			// Loads the thumbnail from the local cache into the thumb's inner ImageView.
			cacheManager.findFromLocal(path, holder.imgItemPic.getThumbImageView(), true, true, 0, 0);
		} else {
			// With no path, resource 0 is set, so the previous item's thumbnail is not left on a
			// recycled row.
			holder.imgItemPic.setResourcePortrait(0);
		}
		// New アイコン
		if (selected_tab == R.id.i_btn_received && item.checked == false) {
			// The new badge shows only for unchecked items on the received tab. INVISIBLE rather
			// than GONE keeps the badge's space in the layout.
			holder.imgNew.setVisibility(View.VISIBLE);
		} else {
			holder.imgNew.setVisibility(View.INVISIBLE);
		}
		// アイテム区分
		if (typeIcon != 0 
			&& this.selected_tab != R.id.i_btn_system_received) {
			holder.imgType.setImageResource(typeIcon);
		} else {
			// Reached when typeIcon stayed 0, as for pet fashion and getPathByBtype kinds, or on
			// the system tab.
			holder.imgType.setVisibility(View.INVISIBLE);
		}
		// アイテムヌシ
		switch (selected_tab) {
		// Sent rows show the nickname as recipient through f_to, received rows as sender through
		// f_from, and system rows show it unformatted.
		case R.id.i_btn_sent:
			holder.txtFrom.setText(this.activity.getString(R.string.f_to, item.nickname));
			break;
		case R.id.i_btn_received:
			holder.txtFrom.setText(this.activity.getString(R.string.f_from, item.nickname));
			break;
		case R.id.i_btn_system_received:
			holder.txtFrom.setText(item.nickname);
			break;
		}
		// テキスト
		holder.txtItemName.setText(item.itemname);
		// 日付
		holder.txtDate.setText(android.text.format.DateFormat.format(this.activity.getString(R.string.f_date_till_3), item.create_time));
		// システムボックス
		if (selected_tab == R.id.i_btn_system_received) {
			// These lookup tables are rebuilt on every bind of a system-tab row. categoryMap turns
			// itemkind into the category label shown in i_txt_category.
			HashMap<String, String> categoryMap = new HashMap<String, String>();
			categoryMap.put("U", "ファッション");
			categoryMap.put("P", "コロニー");
			categoryMap.put("R", "インテリア");
			categoryMap.put("S", "種");
			categoryMap.put("F", "料理");
			categoryMap.put("I", "料理");
			categoryMap.put("FP", "顔");
			categoryMap.put("P2", "なぐさめの星");
			categoryMap.put("NABOTTLE", "なぐさめの星");
			categoryMap.put("NAFLOWER", "なぐさめの星");
			categoryMap.put("A3", "ペット(わんこ)");
			categoryMap.put("F3", "ペット(わんこ)");
			categoryMap.put("T3", "ペット(わんこ)");
			categoryMap.put("B3", "ペット(わんこ)");
			categoryMap.put("A4", "ペット(にゃんこ)");
			categoryMap.put("F4", "ペット(にゃんこ)");
			categoryMap.put("T4", "ペット(にゃんこ)");
			categoryMap.put("B4", "ペット(にゃんこ)");
			categoryMap.put("I5", "つり");
			categoryMap.put("B5", "つり");
			categoryMap.put("R5", "つり");
			
			HashMap<String, Integer> interiorTypeMap = new HashMap<String, Integer>();
			interiorTypeMap.put("wall", R.drawable.icon_interior_wallfloor);
			interiorTypeMap.put("floor", R.drawable.icon_interior_wallfloor);
			interiorTypeMap.put("table", R.drawable.icon_interior_tablechair);
			interiorTypeMap.put("chair", R.drawable.icon_interior_tablechair);
			interiorTypeMap.put("goods", R.drawable.icon_interior_goods);
			interiorTypeMap.put("object", R.drawable.icon_interior_goods);
			interiorTypeMap.put("sleep", R.drawable.icon_interior_sleep);
			interiorTypeMap.put("sanitary", R.drawable.icon_interior_sanitary);
			interiorTypeMap.put("rag", R.drawable.icon_interior_rag);
			interiorTypeMap.put("interior", R.drawable.icon_interior_touch);
			interiorTypeMap.put("kitchen", R.drawable.icon_interior_kitchen);
			interiorTypeMap.put("front", R.drawable.icon_interior_front);
			interiorTypeMap.put("case", R.drawable.icon_interior_case);
			interiorTypeMap.put("elec", R.drawable.icon_interior_elec);
			interiorTypeMap.put("potplant", R.drawable.icon_interior_potplant);
			interiorTypeMap.put("planter", R.drawable.icon_interior_planter);
			
			
			HashMap<String, Integer> colonyTypeMap = new HashMap<String, Integer>();
			colonyTypeMap.put("planet", R.drawable.icon_colony_planet);
			colonyTypeMap.put("hill", R.drawable.icon_colony_hill);
			colonyTypeMap.put("tree", R.drawable.icon_colony_tree);
			colonyTypeMap.put("step", R.drawable.icon_colony_step);
			colonyTypeMap.put("door", R.drawable.icon_colony_door);
			colonyTypeMap.put("deco2", R.drawable.icon_colony_deco2);
			colonyTypeMap.put("deco1", R.drawable.icon_colony_deco1);
			colonyTypeMap.put("fence", R.drawable.icon_colony_fence);
			colonyTypeMap.put("object", R.drawable.icon_colony_object);
			colonyTypeMap.put("sky2", R.drawable.icon_colony_sky2);
			colonyTypeMap.put("sky", R.drawable.icon_colony_sky);
			colonyTypeMap.put("haikei", R.drawable.icon_colony_space);
			
			HashMap<String, Integer> fashionTypeMap = new HashMap<String, Integer>();
			fashionTypeMap.put("hair", R.drawable.icon_fashion_hair);
			fashionTypeMap.put("thair", R.drawable.icon_fashion_hair);
			fashionTypeMap.put("top", R.drawable.icon_fashion_clothes);
			fashionTypeMap.put("bottom", R.drawable.icon_fashion_clothes);
			fashionTypeMap.put("op", R.drawable.icon_fashion_op);
			fashionTypeMap.put("shoes", R.drawable.icon_fashion_shoes);
			fashionTypeMap.put("acc", R.drawable.icon_fashion_acc);
			fashionTypeMap.put("outer", R.drawable.icon_fashion_outer);

			HashMap<String, Integer> petDogTypeMap = new HashMap<String, Integer>();
			petDogTypeMap.put("dogAccF", R.drawable.icon_pet_hat);
			petDogTypeMap.put("dogAccH", R.drawable.icon_pet_hat);
			petDogTypeMap.put("dogAccTOP", R.drawable.icon_pet_clothes);
			petDogTypeMap.put("dogAccONE", R.drawable.icon_pet_onepieces);
			petDogTypeMap.put("dogAccSHO", R.drawable.icon_pet_shoes);
			petDogTypeMap.put("dogAccETC", R.drawable.icon_pet_accessory);
			petDogTypeMap.put("dogAccBOT", R.drawable.icon_pet_clothes);
			petDogTypeMap.put("dogItmF", R.drawable.icon_pet_food);
			petDogTypeMap.put("dogItmT", R.drawable.icon_pet_toys_c);
			petDogTypeMap.put("food", R.drawable.icon_pet_food);
			
			HashMap<String, Integer> petCatTypeMap = new HashMap<String, Integer>();
			petCatTypeMap.put("catAccF", R.drawable.icon_pet_hat);
			petCatTypeMap.put("catAccH", R.drawable.icon_pet_hat);
			petCatTypeMap.put("catAccTOP", R.drawable.icon_pet_clothes);
			petCatTypeMap.put("catAccONE", R.drawable.icon_pet_onepieces);
			petCatTypeMap.put("catAccSHO", R.drawable.icon_pet_shoes);
			petCatTypeMap.put("catAccETC", R.drawable.icon_pet_accessory);
			petCatTypeMap.put("catAccBOT", R.drawable.icon_pet_clothes);
			petCatTypeMap.put("catItmF", R.drawable.icon_pet_food);
			petCatTypeMap.put("catItmT", R.drawable.icon_pet_toys_c);
			petCatTypeMap.put("food", R.drawable.icon_pet_food);
			
			HashMap<String, Integer> cookingFoodTypeMap = new HashMap<String, Integer>();
			cookingFoodTypeMap.put("object", R.drawable.icon_cooking_food);
			
			HashMap<String, Integer> cookingIngredientTypeMap = new HashMap<String, Integer>();
			cookingIngredientTypeMap.put("object", R.drawable.icon_cooking_ingredient);
			
			HashMap<String, Integer> faceTypeMap = new HashMap<String, Integer>();
			faceTypeMap.put("F", R.drawable.icon_face_shape);
			faceTypeMap.put("EYE", R.drawable.icon_face_eye);
			faceTypeMap.put("EYB", R.drawable.icon_face_eyebrow);
			faceTypeMap.put("NS", R.drawable.icon_face_nose);
			faceTypeMap.put("MT", R.drawable.icon_face_mouth);
			faceTypeMap.put("CK", R.drawable.icon_face_cheek);
			
			HashMap<String, Integer> seedTypeMap = new HashMap<String, Integer>();	
			seedTypeMap.put("object", R.drawable.icon_seed_food);
			seedTypeMap.put("flower", R.drawable.icon_seed_flower);
			
			HashMap<String, Integer> nagusameTypeMap = new HashMap<String, Integer>();	
			nagusameTypeMap.put("nabottle", R.drawable.icon_nagusame_bottle);
			nagusameTypeMap.put("naplanet", R.drawable.icon_nagusame_planet);
			nagusameTypeMap.put("nahalfmoon", R.drawable.icon_nagusame_step);
			nagusameTypeMap.put("nabottletree", R.drawable.icon_nagusame_tree);
			nagusameTypeMap.put("nahill", R.drawable.icon_nagusame_planet);
			nagusameTypeMap.put("nadesk", R.drawable.icon_nagusame_furniture);
			nagusameTypeMap.put("nachair", R.drawable.icon_nagusame_furniture);
			nagusameTypeMap.put("nabook", R.drawable.icon_nagusame_furniture);
			nagusameTypeMap.put("nashelf", R.drawable.icon_nagusame_furniture);
			nagusameTypeMap.put("napicture", R.drawable.icon_nagusame_fence);
			nagusameTypeMap.put("nastand", R.drawable.icon_nagusame_fence);
			nagusameTypeMap.put("nafence", R.drawable.icon_nagusame_fence);
			nagusameTypeMap.put("nacage", R.drawable.icon_nagusame_fence);
			nagusameTypeMap.put("nafish", R.drawable.icon_nagusame_sky);

			HashMap<String, Integer> fishingTypeMap = new HashMap<String, Integer>();	
			fishingTypeMap.put("feed", R.drawable.icon_fishing_feed);
			fishingTypeMap.put("fsbait", R.drawable.icon_fishing_feed);
			fishingTypeMap.put("fsitem", R.drawable.icon_fishing_feed);
			fishingTypeMap.put("fsrod", R.drawable.icon_fishing_feed);
			
			// Two-level lookup: itemkind picks a per-family map and itemtype picks the icon within
			// it. For example, kind R with type sanitary gives icon_interior_sanitary; kinds of
			// one family share the same inner map.
			HashMap<String, HashMap<String, Integer>> bigTypeMap = new HashMap<String, HashMap<String, Integer>>();
			bigTypeMap.put("U", fashionTypeMap);
			bigTypeMap.put("P", colonyTypeMap);
			bigTypeMap.put("R", interiorTypeMap);
			bigTypeMap.put("S", seedTypeMap);
			bigTypeMap.put("F", cookingFoodTypeMap);
			bigTypeMap.put("I", cookingIngredientTypeMap);
			bigTypeMap.put("FP", faceTypeMap);
			bigTypeMap.put("P2", nagusameTypeMap);
			bigTypeMap.put("NABOTTLE", nagusameTypeMap);
			bigTypeMap.put("NAFLOWER", nagusameTypeMap);
			bigTypeMap.put("A3", petDogTypeMap);
			bigTypeMap.put("F3", petDogTypeMap);
			bigTypeMap.put("T3", petDogTypeMap);
			bigTypeMap.put("B3", petDogTypeMap);
			bigTypeMap.put("A4", petCatTypeMap);
			bigTypeMap.put("F4", petCatTypeMap);
			bigTypeMap.put("T4", petCatTypeMap);
			bigTypeMap.put("B4", petCatTypeMap);
			bigTypeMap.put("I5", fishingTypeMap);
			bigTypeMap.put("B5", fishingTypeMap);
			bigTypeMap.put("R5", fishingTypeMap);

			// 利用カテゴリ
			String category = categoryMap.get(item.itemkind);
			// Unknown kinds show an empty category rather than stale text from a recycled row.
			if (category == null) {
				category = "";
			}
			((TextView)view.findViewById(R.id.i_txt_category)).setText(category);
			
			// アイテムの種類
			ImageView itemType =  (ImageView) view.findViewById(R.id.i_img_itemtype);
			ImageView itemArrow =  (ImageView) view.findViewById(R.id.i_img_arrow);
			// Both views start hidden on every bind so a recycled row never keeps the previous
			// icon; they reappear only when both lookups find an entry.
			itemArrow.setVisibility(View.INVISIBLE);
			itemType.setVisibility(View.INVISIBLE);
			HashMap<String, Integer> typeMap = bigTypeMap.get(item.itemkind);
			if (typeMap != null) {
				Integer type = typeMap.get(item.itemtype);
				if (type != null) {
					// The icon is set through the bitmap holder, so unloadBitmap also releases it.
					rmpManager.addBackgroundBitmap(itemType, type);
					itemArrow.setVisibility(View.VISIBLE);
					itemType.setVisibility(View.VISIBLE);
				}
			} else {
				// テスト用
				DebugManager.printLog("itemtype : " + item.itemtype);
			}
		}
		return view;
	}

	/**
	 * Sets pixel sizes for a freshly inflated row by multiplying 640-wide design values by the
	 * width ratio, e.g. row height (int)(149 × 1.6875) = 251 on a 1080-pixel screen. Every layout
	 * passed here must contain i_lay_data, i_lay_loading, progress_bar and progress_text, since
	 * these are dereferenced directly.
	 */
	private View fitLayout(View v) {
		// Recomputed from display metrics with a null activity argument; it scales the LayoutUtil
		// and text-size calls, while SCR_WIDTH scales the two strips and the progress views.
		double SCREEN_SCALE = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

		// listitem
		ll = (LinearLayout) v.findViewById(R.id.i_lay_data);
		// The cast requires i_lay_data to sit in a FrameLayout; any other parent type throws
		// ClassCastException here.
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (149 * SCR_WIDTH); // 149 <- Fixed!!!
		fllp.setMargins((int) (2 * SCR_WIDTH), 0, (int) (5 * SCR_WIDTH), 0);
		ll.setLayoutParams(fllp);
		// Indents the item area and the name block by 5 design pixels on the left.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_item),
				(int) (5 * SCREEN_SCALE), -100000, -100000, -100000);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_item_name),
                (int) (5 * SCREEN_SCALE), -100000, -100000, -100000);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_btn_detail),
				-100000, -100000, (int) (5 * SCREEN_SCALE), -100000);
		// The detail button is 70×74 design pixels, e.g. 118×124 on a 1080-pixel screen.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_btn_detail),
				(int) (70 * SCREEN_SCALE), (int) (74 * SCREEN_SCALE));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_item_type),
				(int) (44 * SCREEN_SCALE), (int) (46 * SCREEN_SCALE));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_img_item_new),
				(int) (70 * SCREEN_SCALE), (int) (72 * SCREEN_SCALE));
		((TextView) v.findViewById(R.id.i_txt_from)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCREEN_SCALE));
		((TextView) v.findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCREEN_SCALE));
		((TextView) v.findViewById(R.id.i_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCREEN_SCALE));

		// loading
		ll = (LinearLayout) v.findViewById(R.id.i_lay_loading);
		// The loading strip gets the same height as the data strip so the row does not change size
		// when it turns into data.
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (149 * SCR_WIDTH); // 149 <- Fixed!!!
		fllp.setMargins((int) (2 * SCR_WIDTH), 0, (int) (2 * SCR_WIDTH), 0);
		ll.setLayoutParams(fllp);

		// Progressbar
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams) pb.getLayoutParams();
		// The progress bar is 30 design pixels square, e.g. (int)(30 × 1.6875) = 50 on a
		// 1080-pixel screen.
		lllp.width = (int) (30 * SCR_WIDTH);
		lllp.height = (int) (30 * SCR_WIDTH);
		lllp.leftMargin = (int) (24 * SCR_WIDTH);
		pb.setLayoutParams(lllp);

		// Text
		tv = (TextView) v.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (200 * SCR_WIDTH);
		lllp.height = (int) (80 * SCR_WIDTH);
		lllp.leftMargin = (int) (24 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		// Text size is given in raw pixels so that it scales with the screen ratio rather than the
		// font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

		return v;
	}
}
