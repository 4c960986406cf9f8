/*
 * Base for quest popups. makeBundle stores a quest message under "content", and prepare reads it
 * back to fill in the NPC and quest titles. Attaching to the window builds an RmpManager for the
 * watch icon, the popup background and the NPC icon, and detaching releases it. fitDialogSize
 * scales each fixed child from a 640 px reference width. The inner QuestRewardAdapter fills one
 * row per QuestReward, picking a cached image path or a bundled icon from the reward's type code,
 * so prepare must run before the dialog is attached.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.ItemThumbView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

	public class AbstractQuestDialog extends AbstractCommonDialog {

		/**
		 * Multiplier applied to every text size below; at 1.0 the scaled pixel sizes are used as
		 * they are.
		 */
		public static final double FONT_RATE = 1.0;
			
		public static final String DATA_KEY_S_BUTTON_NAME = "buttonname";
		public static final String DATA_KEY_L_END_TIME = "endtime";
		
		/**
		 * Quest information.
		 * クエスト情報。
		 */
		protected CommonMessageM.CommonMessageData questInfo;
		
	    /**
	     * Screen width scale relative to a 640px base width.
	     */
	    private double SCR_WIDTH = 0;
	    
	    /**
	     * Manager for bitmaps set on the dialog's views.
	     */
	    private RmpManager rmpManager = null;
		
		private Context context;
	    
		public AbstractQuestDialog(Context context) {
			super(context);
			
			this.context = context;
		}

		@Override
		public void prepare(Bundle args) {
			super.prepare(args);
			
			// args must carry a CommonMessageData under "content", as makeBundle puts it; the
			// value is dereferenced straight away for the two title fields.
			questInfo = (CommonMessageM.CommonMessageData)args.get("content");
			{
				((TextView)this.findViewById(R.id.i_txt_npc_name)).setText(questInfo.npcname);
				((TextView)this.findViewById(R.id.i_txt_quest_name)).setText(questInfo.title);			
			}
		}
		
		@Override
		public void onAttachedToWindow() {
			super.onAttachedToWindow();
			
			((RecyclableButton)findViewById(R.id.i_btn_confirm)).setBackground(0, R.drawable.btn_quest_ok, R.drawable.btn_quest_ok,0);
			
			// Clears a manager left from an earlier attach before a new one is built, so its
			// bitmaps are not kept alongside the new ones.
			if(rmpManager != null) {
				rmpManager.clear();
				rmpManager = null;
			}
			rmpManager = new RmpManager(this.context, this.getWindow());

			rmpManager.addSrcBitmap(R.id.time_cover, R.drawable.icn_watch);
			rmpManager.addBackgroundBitmap(R.id.i_lay_pop_quest, R.drawable.popup_quest);
			
			//npcアイコン：リソースにあればそれを使い、なければローカルキャッシュから読み込む
			Resources r = getOwnerActivity().getResources();
			String rs = "";
			try {
				// Treats the drawable ids as consecutive, offsetting from the no-icon id by npcid;
				// when no resource has that id, getResourceName throws and rs keeps no resource
				// name.
				rs = r.getResourceName(R.drawable.ico_npc_noicon+questInfo.npcid);
			} catch (Resources.NotFoundException e) {
				rs = "";
			}
			
			// Only an id whose name carries the rectangle NPC prefix counts as a bundled icon; any
			// other name, or none, sends the icon to the local thumbnail cache under the NPC's
			// path.
			if(rs.contains("ico_npc_rect_")){
				rmpManager.addSrcBitmap(R.id.i_img_npc, R.drawable.ico_npc_noicon+questInfo.npcid);
			}else{
				ImageView nImg = (ImageView)findViewById(R.id.i_img_npc);
				cacheManager.findFromLocal(PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(questInfo.npcid),
						nImg,
						false);
			}
			
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			
			if(rmpManager != null) {
				rmpManager.clear();
				rmpManager = null;
			}
		}
		
		/**
		 * Returns an empty Bundle when qstInfo is null, so prepare would then find no "content"
		 * entry.
		 */
		public static Bundle makeBundle	(CommonMessageM.CommonMessageData qstInfo){
			Bundle json = new Bundle();
			if(null != qstInfo){
				json.putSerializable(
						"content", qstInfo);
			}
			
			return json;
		}
		
		/**
		 * Returns the given bundle in every case; it gains the "content" entry only when both
		 * arguments are non-null, and a null bundle comes back as null.
		 */
		public static Bundle makeBundle(Bundle bundle,CommonMessageM.CommonMessageData qstInfo) {
			if ((null != bundle) && (null != qstInfo)) {
				bundle.putSerializable("content", qstInfo);
				return bundle;
			}
			return bundle;
		}
		
		/**
		 * Replaces every "(COLONIAN_NAME)" token with the player's nickname; if the text, the
		 * director, the profile or the nickname is null, the input is returned unchanged.
		 */
		public String replaceColonianName(String s){
		
			String result = s;
			
			if(s != null && PocketColonyDirector.getInstance()!=null && PocketColonyDirector.getInstance().getMyUserProfile()!=null && PocketColonyDirector.getInstance().getMyUserProfile().nickname!=null){
				result = s.replace("(COLONIAN_NAME)", PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			}
			
			return result;
		}
		
		@Override
		public void finalize(){
			// Logs when the dialog is collected, then leaves the rest to the superclass finalize.
			DebugManager.printLog("----- AbstractQuestDialog finalize ------");
			super.finalize();
		}
		
		/**
		 * Scratch view and layout-param references shared by fitDialogSize and fitLayout; each is
		 * reassigned before use, so they hold no state between calls.
		 */
		private ImageView iv;
		private FrameLayout.LayoutParams fllp;
		private RelativeLayout.LayoutParams rllp;
		private TextView tv;
		private RelativeLayout rl;
		private FrameLayout fl;
		private Button btn;
		private LinearLayout ll;
		private LinearLayout.LayoutParams lllp;
		
		public void fitDialogSize() {
			
			// Each size below is a base-pixel value times this scale and truncated by the int
			// cast; at 1080 px the popup becomes 568×1.6875 = 958 wide and 764×1.6875 = 1289 high.
			SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth / 640.0;
			
			fl = (FrameLayout) findViewById(R.id.i_lay_pop_quest);
			android.view.ViewGroup.LayoutParams lp = fl.getLayoutParams();
			lp.width = (int)(568 * SCR_WIDTH);
			lp.height = (int)(764 * SCR_WIDTH);
			fl.setLayoutParams(lp);

			iv = (ImageView) findViewById(R.id.i_img_npc);
			fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
			fllp.width = (int) (136 * SCR_WIDTH);
			fllp.height = (int) (136 * SCR_WIDTH);
			fllp.leftMargin = (int) (44 * SCR_WIDTH);
			fllp.topMargin = (int) (114 * SCR_WIDTH);
			iv.setLayoutParams(fllp);
			
			tv = (TextView) findViewById(R.id.i_txt_npc_name);
			fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
			fllp.width = (int) (261 * SCR_WIDTH);
			fllp.height = (int) (38 * SCR_WIDTH);
			fllp.leftMargin = (int) (212 * SCR_WIDTH);
			fllp.topMargin = (int) (116 * SCR_WIDTH);
			tv.setLayoutParams(fllp);
			// Text sizes use COMPLEX_UNIT_PX so they follow the same screen-width scale as the
			// boxes rather than the device density.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28*SCR_WIDTH*FONT_RATE));
			
			tv = (TextView) findViewById(R.id.i_txt_quest_name);
			fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
			fllp.width = (int) (328 * SCR_WIDTH);
			fllp.height = (int) (90 * SCR_WIDTH);
			fllp.leftMargin = (int) (194 * SCR_WIDTH);
			fllp.topMargin = (int) (165 * SCR_WIDTH);
			tv.setLayoutParams(fllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*SCR_WIDTH*FONT_RATE));

			rl = (RelativeLayout) findViewById(R.id.lay_time);
			fllp = (FrameLayout.LayoutParams) rl.getLayoutParams();
			fllp.width = (int) (478 * SCR_WIDTH);
			fllp.height = (int) (42 * SCR_WIDTH);
			fllp.leftMargin = (int) (45 * SCR_WIDTH);
			fllp.topMargin = (int) (263 * SCR_WIDTH);
			rl.setLayoutParams(fllp);

			iv = (ImageView) findViewById(R.id.time_cover);
			rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rllp.width = (int) (24 * SCR_WIDTH);
			rllp.height = (int) (24 * SCR_WIDTH);
			rllp.rightMargin = (int) (15 * SCR_WIDTH);
			iv.setLayoutParams(rllp);
			
			tv = (TextView) findViewById(R.id.i_txt_time_till);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*SCR_WIDTH*FONT_RATE));

			ScrollView sv = (ScrollView) findViewById(R.id.i_srroll_txt_quest_desc);
			fllp = (FrameLayout.LayoutParams) sv.getLayoutParams();
			fllp.width = (int) (473 * SCR_WIDTH);
			fllp.height = (int) (286 * SCR_WIDTH);
			fllp.leftMargin = (int) (48 * SCR_WIDTH);
			fllp.topMargin = (int) (317 * SCR_WIDTH);
			sv.setLayoutParams(fllp);
			
			// At scales below 1 this truncates to 0; at 480 px wide, 1×0.75 gives no padding.
			int svPadding = (int)(1 * SCR_WIDTH);
			sv.setPadding(svPadding, svPadding, svPadding, svPadding);

			tv = (TextView) findViewById(R.id.i_txt_quest_desc);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*SCR_WIDTH*FONT_RATE));
			int txPaddHor = (int)(5 * SCR_WIDTH);
			int txPaddVrt = (int)(3 * SCR_WIDTH);
			tv.setPadding(txPaddHor, txPaddVrt, txPaddHor, txPaddVrt);

			// Sized and placed on the same rectangle as the description scroll view above.
			ListView lv = (ListView) findViewById(R.id.i_lay_rewards);
			fllp = (FrameLayout.LayoutParams) lv.getLayoutParams();
			fllp.width = (int) (473 * SCR_WIDTH);
			fllp.height = (int) (286 * SCR_WIDTH);
			fllp.leftMargin = (int) (48 * SCR_WIDTH);
			fllp.topMargin = (int) (317 * SCR_WIDTH);
			lv.setLayoutParams(fllp);
			
			// A transparent selector keeps tapped reward rows from showing a highlight.
			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lv.setDivider(context.getResources().getDrawable(R.drawable.divider_pop_quest_line));
			lv.setDividerHeight((int)(4 * SCR_WIDTH));
				
			btn = (Button) findViewById(R.id.i_btn_confirm);
			fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
			fllp.width = (int) (238 * SCR_WIDTH);
			fllp.height = (int) (94 * SCR_WIDTH);
			fllp.leftMargin = (int) (164 * SCR_WIDTH);
			fllp.topMargin = (int) (620 * SCR_WIDTH);
			btn.setLayoutParams(fllp);
		}
		
		/**
		 * Binds an array of QuestReward to rows built from itm_quest_reward; a null array yields
		 * an empty list.
		 */
		protected class QuestRewardAdapter extends BaseAdapter {
			
			private LayoutInflater inflater;
			private CommonMessageM.CommonMessageData.QuestReward[] rewardList; 
		
			public QuestRewardAdapter(Context context, CommonMessageM.CommonMessageData.QuestReward[] rewardListData) {
				inflater = LayoutInflater.from(context);
				rewardList = rewardListData;
			}
		
			public int getCount() {
				return rewardList == null ? 0 : rewardList.length;
			}
		
			public Object getItem(int id) {
				// An index outside the array throws, as for any Java array access; only a null
				// list returns null.
				return rewardList == null ? null : rewardList[id];
			}
		
			public long getItemId(int id) {
				return id;
			}
		
			public View getView(int index, View view, ViewGroup parent) {
				// Only freshly inflated rows go through fitLayout; recycled rows keep the sizes
				// they were given when first built.
				if (view == null) {
					view = inflater.inflate(R.layout.itm_quest_reward, parent, false);
					fitLayout(view);
				}
				
				//reward
				CommonMessageM.CommonMessageData.QuestReward itm = rewardList[index];

				DebugManager.printLog(" type = " + itm.type);
				
				// Item path.
				final String itemKey = itm.itemNo + "_" + itm.itemType;
				int srcImageId =0;
				String filePath_tmp =null;
				String xtratxt = null;
				
				// Each branch sets either filePath_tmp for a cached image or srcImageId for a
				// bundled icon, and some also set xtratxt to replace the count text; a type that
				// matches no branch leaves all three unset.
				if(itm.type.equals("F") || itm.type.equals("R")){
					//object系アイテム
					filePath_tmp = PC_ItemFolderPolicy.objectImagePathWithName(itm.itemNo, itm.itemType);
				}
				else if(itm.type.equals("P")){
					//惑星
					filePath_tmp = PC_ItemFolderPolicy.planetImagePathWithName(itemKey);
				}
				else if(itm.type.equals("A")){
					//宇宙アイテム
					filePath_tmp = PC_ItemFolderPolicy.itemImagePathWithName(itemKey);
				}
				else if(itm.type.equals("FP")){
					//取得報酬アイコンのみ表示
					filePath_tmp = PC_ItemFolderPolicy.bodyImagePathWithName(itemKey);
					// When the planet type's ordinal is 5, a bundled icon is shown instead of the
					// body image, so the path is cleared for the resource branch below.
					if (5 == PocketColonyDirector.getInstance().getPlanetType().ordinal()) {
						srcImageId = R.drawable.ico_reward_tuript;
						filePath_tmp = null;
					}
					
				}
				else if(itm.type.equals("ST")){
					//スタミナ
					srcImageId =R.drawable.ico_reward_stamina;
				}
				else if(itm.type.equals("D")){
					//ドーナ
					xtratxt = "" + itm.value + itm.itemName;
					// xtratxt joins value and itemName with no separator and replaces the "×value"
					// text shown in the count field.
					srcImageId =R.drawable.ico_reward_dona;
				}
				else if(itm.type.equals("S")){
					//満腹度
					srcImageId =R.drawable.ico_reward_manpuku;
				}
				else if(itm.type.equals("M")){
					//メダル（rule1がメダルID）
					filePath_tmp = PC_ItemFolderPolicy.questMedalImageWithId(""+ itm.rule1);
					
				}
				else if(itm.type.equals("G")){
					//ガチャ券
					filePath_tmp = PC_ItemFolderPolicy.questGachaTicketImageWithId(itm.itemNo);
				}
				else if(itm.type.equals("C")){
					//料理ポイント
					xtratxt = getString(R.string.l_quset_receive_cook_point,itm.rule2);
					srcImageId =R.drawable.ico_reward_cookpt;
				}
				else if(itm.type.equals("B3")||itm.type.equals("B4")){
					//pet body
					filePath_tmp = PC_ItemFolderPolicy.petBodyItemImagePathWithName(itemKey);
				}
				else if(itm.type.equals("F3")||itm.type.equals("F4")
						||itm.type.equals("T3")||itm.type.equals("T4")){
					//pet goods
					filePath_tmp = PC_ItemFolderPolicy.petGoodsItemImagePathWithName(itemKey);
				}
				else if(itm.type.equals("S3")||itm.type.equals("S4")){
					//pet action
					filePath_tmp = PC_ItemFolderPolicy.petActionItemImagePathWithName(itemKey);
				}
				else if(itm.type.equals("A3")||itm.type.equals("A4")){
					//pet fashion
					filePath_tmp = PC_ItemFolderPolicy.petFashionItemImagePathWithName(itemKey);
				}
				else if(itm.type.equals("PP")){
					//宇宙ペットポイント
					srcImageId = PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG ?
									R.drawable.ico_reward_dog_point : R.drawable.ico_reward_cat_point;
				}
				else if(itm.type.equals("P3")){
					//ペットの星
					filePath_tmp = PC_ItemFolderPolicy.planetDogImagePathWithName(itemKey);
				}
				else if(itm.type.equals("P4")){
					//ペットの星
					filePath_tmp = PC_ItemFolderPolicy.planetCatImagePathWithName(itemKey);
				}
				else if(itm.type.equals("P5")){
					//釣り宇宙：惑星
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("planet_5/", itemKey);
				}
				else if(itm.type.equals("B5")){
					//釣り宇宙：えさ
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("fish/bait/", itemKey);
				}
				else if(itm.type.equals("R5")){
					//釣り宇宙：竿
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("fish/rod/", itemKey);
				}
				else if(itm.type.equals("F5")){	// Fish body.
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("fish/body/", itemKey);
				}
				else if(itm.type.equals("I5")){	// Fish item.
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("fish/item/", itemKey);
				}
				else if(itm.type.equals("A5")){	// Fish action.
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("fish/action/", itemKey);
				}
				else if(itm.type.equals("S5")){	// Fish swim.
					filePath_tmp = PC_ItemFolderPolicy.fishPlanetImagePathWithName("fish/swim/", itemKey);
				}else if (itm.type.equals("P2")) {
					filePath_tmp = PC_ItemFolderPolicy.getPathByBtype("P2", itemKey);
				}
				
				// Same 640-base scale as SCR_WIDTH but taken from float division; at 720 px wide
				// it is 1.125, giving a 112×99 thumbnail.
				double dScrrenRate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
				
				ItemThumbView itemThumb = (ItemThumbView)view.findViewById(R.id.ivmedal);
				
				// With no path, a "blank_item_thumb" key is looked up in its place, so a bundled
				// icon, if set, sits over a blank thumbnail.
				if(filePath_tmp != null){
					cacheManager.findFromLocal(filePath_tmp, itemThumb.getThumbImageView(), true, true, 0, 0);
				}else{
					cacheManager.findFromLocal("blank_item_thumb", itemThumb.getThumbImageView(), true, true, 0, 0);
				}
				
				itemThumb.setSize((int)(100 * dScrrenRate), (int)(88 * dScrrenRate));
				// The bundled icon is shown only when no image path was chosen; at a scale of
				// 1.125 it is 79×79 px. Otherwise the resource view is reset so a recycled row
				// does not keep an icon from its earlier reward.
				if(filePath_tmp == null && srcImageId > 0){
					int nRS = (int)(71 * dScrrenRate);
					itemThumb.setResourceSize(nRS, nRS);
					itemThumb.setResourceView(srcImageId);
				}
				else{
					itemThumb.setResourceView(0);
					itemThumb.setResourceSize(0, 0);
				}

				//Text
				TextView txtMain = (TextView)view.findViewById(R.id.i_txt_main_todo);
				txtMain.setText(itm.itemName);

				//Number
				TextView txtCount = (TextView)view.findViewById(R.id.i_txt_count);
				String numberText;
				// Without extra text the count reads "×" plus the value, so a value of 3 shows
				// "×3".
				if(xtratxt == null)
					numberText = "×" + itm.value;
				else
					numberText = xtratxt;
				txtCount.setText(numberText);

				return view;
			}
		}
		
		/**
		 * Scales one reward row's height, margins and text sizes using the same 640-base factor as
		 * fitDialogSize, and writes SCR_WIDTH and the shared scratch fields.
		 */
		private void fitLayout(View view) {
			
			SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth / 640.0;
			
			ll = (LinearLayout) view.findViewById(R.id.i_lay_itm_quest_reward);
			fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
			// Row height of 100 base px matches the thumbnail height the adapter sets with
			// setSize.
			fllp.height = (int) (100 * SCR_WIDTH);
			ll.setLayoutParams(fllp);
	
			ItemThumbView itemThumb = (ItemThumbView)view.findViewById(R.id.ivmedal);
			lllp = (LinearLayout.LayoutParams) itemThumb.getLayoutParams();
			lllp.leftMargin = (int) (13 * SCR_WIDTH);
			itemThumb.setLayoutParams(lllp);
			
			tv = (TextView) view.findViewById(R.id.i_txt_main_todo);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*SCR_WIDTH*FONT_RATE));
			lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lllp.leftMargin = (int) (23 * SCR_WIDTH);
			tv.setLayoutParams(lllp);
			
			tv = (TextView) view.findViewById(R.id.i_txt_count);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*PC_Variables.getDisplayMetrics(this.getOwnerActivity()).screenWidth*FONT_RATE));
			lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lllp.rightMargin = (int) (14 * SCR_WIDTH);
			tv.setLayoutParams(lllp);
			
			// This call comes after the one above, so the count text ends at 24 base px times
			// SCR_WIDTH, the same size as the item name.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24*SCR_WIDTH*FONT_RATE));
		}

	}
