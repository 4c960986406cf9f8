/*
 * Groups the billing data models as nested classes with public fields. BillThread parses the
 * resultData string of bill RPC responses into these classes. The outer class itself holds only
 * string code constants and an action enum. The models nest in one another: PublicDonaListPage
 * holds DonaPageInfo rows, banners and SubsList entries, SubsList holds a Receipt, ChargeInfo
 * holds GachaItem lists, and Data wraps one PurchaseInfo. DonaPageInfo.Item also builds string
 * keys from its own fields.
 */
package jp.elbeza.pocketcolony.service.bill;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.room.RoomM;

public class BillM extends ColonyBindResultModel {

	private static final long serialVersionUID = 3608108348507691922L;

	/**
	 * These are string codes rather than booleans, so compare them with equals, not ==.
	 */
	public static final String NEW_YN_Y = "Y";
	public static final String NEW_YN_N = "N";
	
	/**
	 * A, AB, R and P are the same strings that DonaPageInfo.Item.buildKeyWithPng(String) writes as
	 * the kind part of a key.
	 */
	public static final String B_TYPE_A	= "A";
	public static final String B_TYPE_P	= "P";
	public static final String B_TYPE_AB = "AB";
	public static final String B_TYPE_R	= "R";
	public static final String B_TYPE_PA = "PA";
	public static final String B_TYPE_PB = "PB";
	public static final String B_TYPE_PG = "PG";
	public static final String B_TYPE_PI = "PI";	
	public static final String B_TYPE_G	= "G";
	
	// フォームタイプ(T:テキスト, V:動画)
	public static final String F_TYPE_T	= "T";
	public static final String F_TYPE_V	= "V";
	
	/**
	 * Declaration order fixes the ordinals at 0, 1 and 2, so reordering the constants changes the
	 * value of ordinal() for each of them.
	 */
	public enum ACTION_NUMS {
		// 何もなし
		ACTION_NONE,
		// 即収穫する.
		ACTION_HAARVEST_QUICK,
		// 魔力を増やす.
		ACTION_MAGIC_POWER
	}

	/**
	 * The model that BillThread.displayDonaList parses from the displaydonalist response.
	 */
	public static class PublicDonaList extends ColonyBindResultModel {

		private static final long serialVersionUID = -7729273725471436666L;
		
		public int category;
		public List<DonaInfo> donaList;
		public DonaStage vipstage;
		public List<CommonMessageM.CommonMessageData.DonaVipstageplus> vipstageplus;
	}

	/**
	 * The model that BillThread.displayDonaListPage parses. bannerlist is initialised to null
	 * explicitly, so callers must null-check it unless parsing sets it.
	 */
	public static class PublicDonaListPage extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -7729273725471433452L;
	  
		public int donarate;
		public BannerInfo banner;
		public List<DonaPageInfo> donaList;
		public DonaStage vipstage;
		public List<CommonMessageM.CommonMessageData.DonaVipstageplus> vipstageplus;
		public List<SubsList> subslist;
		public List<BannerInfo> bannerlist = null;
		
	}

	/**
	 * One row of subslist in PublicDonaListPage. It carries its own Receipt, so each entry holds
	 * its purchase and expiry times.
	 */
	public static class SubsList extends ColonyBindResultModel {
		
		/** シリアルバージョン */
		private static final long serialVersionUID = -3872461823930068021L;
		/** プロダクトID */
		public String productid;
		/** アイテム種別 */
		public String itemtype;
		/** アイテムNO */
		public int itemno;
		/** 表示金額 */
		public int disp_price;
		/** 表示文字列 */
		public String disp;
		/** 説明 */
		public String desc;
		/** レシート */
		public Receipt receipt;
		/** 価格 */
		public int price;
	}

	/**
	 * Stage and charging figures shared by PublicDonaList and PublicDonaListPage through their
	 * vipstage field.
	 */
	public static class DonaStage extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 2936635655153098444L;
	
		public int cur_max_charging;
		public int cur_min_charging;
		public boolean release_yn;
		public int this_month_stage_no;
		public String this_month_stage_name;
		public int this_month_charging;
		public int last_month_stage_no;
		public int last_month_charging;
		public int max_stage_no;
		public boolean star_stage_on;

	}

	public static class BannerInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -7729273729531433452L;
	
		public String bannerurl;
		public long endtime;
	}
	
	/**
	 * BillThread.verifyPurchase returns signedData from this model, or null when the model or the
	 * field is absent.
	 */
	public static class VerifyPurchaseResult extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -7319555629019496531L;
		
		public String signedData;
	}

	/**
	 * The first ten fields match GachaResultItemInfoM's constructor parameters in name, type and
	 * order. The remaining fields exist only here.
	 */
	public static class GachaItem extends ColonyBindResultModel {

		private static final long serialVersionUID = -1419999068622686804L;
		public int itemno;
		public String itemtype;
		public String itemkind;
		public String itemname;
		public int rarity;
		public String direction;
		public float ef_scale;
		public float ef_posx;
		public float ef_posy;
		public String dummy;
		public boolean plantflag;
		public boolean s_instore;
		public int cbfchksum;
		public int pngchksum;
		public int collect_cnt;
	}
	
	/**
	 * The result model of BillThread.startCharge. otonapackgachaitems and evtbtns are concrete
	 * ArrayLists and may stay null when the response has no such lists.
	 */
	public static class ChargeInfo extends ColonyBindResultModel {
	
		private static final long serialVersionUID = -1435048984269898016L;
		public int mid;
		public int chargeno;
		public int chargeresult;
		public int ticketcnt;
		public int donafreeamt;
		public int donapayamt;
		public ArrayList<GachaItem> otonapackgachaitems;
		public ArrayList<RoomM.EventInfo> evtbtns;
		public int collaboticketcnt;
		public int appid;

	}

	/**
	 * The result model of BillThread.pending. Its xcno is the same key that chargefail,
	 * startCharge and receiveServerResult read from their parameters.
	 */
	public static class PendingInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 1996425618341738909L;
	
		public String xcno;
	}

	public static class Receipt extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -8920735230859882541L;
	
		public long purchase_date;
		public long expires_date;
		public boolean available;

	}
	
	/**
	 * Used as the result model of both the registchargeinfo call and the receiveserverresult call.
	 */
	public static class RegistChargeInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 8585918891161225322L;
		public String xcno;
		public int failreason;
	}

	public static class PurchaseInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 2327983278922138455L;
	
		public String productid;
		public int price;
		public String disp;
		public int disp_price;
		public int itemno;
		public int inappno;
		public String desc;
		public int packid;
		public long itemseq;
		public String itemtype;
		public int act_lookup_type;
		public int actionno;
	}

	/**
	 * A wrapper whose only content is a single PurchaseInfo.
	 */
	public static class Data extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -5050927207784087042L;
	
		public PurchaseInfo purchaseInfo;
	}

	public static class DonaInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -8499486921976126716L;

		public int appid;
		public int donaamt;
		public String donaname;
		public int price;
		public String productid;
		public int tier;
		public int bonusamt;
		public int disp_price;
		public int itemno;
		public String itemtype;
		public String ispresentitem;
	}

	public static class DonaPremium extends ColonyBindResultModel {

		private static final long serialVersionUID = 6992925365567199768L;
		
		public boolean banneron;
		public long bannershowing;
		public long bannerdelay;
		public int premiumno;
	}
	
	// 購入アイテム情報
	public static class DonaPageInfo extends ColonyBindResultModel {

		private static final long serialVersionUID = -8499486964679126716L;

		public int donaamt;
		public String donaname;
		public int price;
		public String productid;
		public int tier;
		public int bonusamt;
		public int disp_price;
		public int buystageinfo;
		public int appid;
		public int iconno;
		public int itemno;
		public String itemtype;
		public String ispresentdona;
		public String ispresentitem;

		public List<PresentDona> presentdonas;
		public List<Item> presentitems;
		/**
		 * The initialisers give premiumno the value -1 and donarate the value 0 before any
		 * parsing. These are the values that remain when parsing does not set the fields.
		 */
		public int premiumno = -1;
		public int donarate = 0;

		/**
		 * One entry of presentdonas, pairing a storetype with an amount.
		 */
		public static class PresentDona extends ColonyBindResultModel {
			/** シリアルバージョン */
			private static final long serialVersionUID = -4077381089987477124L;

			/** ストアタイプ */
			public int storetype;
			public int amt;
		}

		/**
		 * One entry of presentitems. Its number, type, kind and checksum fields feed the
		 * key-building methods below.
		 */
		public static class Item extends ColonyBindResultModel {
			/** シリアルバージョン */
			private static final long serialVersionUID = 3849937165952034078L;

			/* アイテムNO */
			public int itemno;
			/* アイテム種類 */
			public String itemtype;
			/* アイテム種別 */
			public String itemkind;
			/* 枚数 */
			public int itemcount;
			/* 重み */
			public int weight;

			public int cbfchksum;
			public int pngchksum;
			public int bmcchksum;

			// itemkindから種別を決め、該当しない場合はnullを返す
			public String buildKeyWithPng(String category) {
				String kind = "";
				if("FP".equals(this.itemkind)) {
					kind = "AB";
				} else if("R".equals(this.itemkind) || "S".equals(this.itemkind) || "F".equals(this.itemkind) || "I".equals(this.itemkind)) {
					kind = "R";
				} else if("U".equals(this.itemkind)) {//洋服
					kind = "A";
				} else if("P".equals(this.itemkind)) {//壁紙
					kind = "P";
				}

				// An empty kind means itemkind had no mapping, so the method returns null instead
				// of a key; callers must handle null.
				if(kind.equals("")){
					return null;
				}else{
					return itemno + "_" + itemtype + "-" + kind + "-" + category;
				}

			};

			/**
			 * Uses the given kind as is, with no mapping, so it never returns null; null arguments
			 * appear in the key as the text "null".
			 */
			public String buildKeyWithPng(String kind, String category) {
				return itemno + "_" + itemtype + "-" + kind + "-" + category;
			}
		}

	}
}
