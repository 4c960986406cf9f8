/*
 * Response models for food calls: paging fields shared by the list responses, ingredient entries
 * with their detail, and dish entries. IngredientPublicList and DishPublicList each add a datas
 * list to Paging and grow it page by page through addData. A caller keeps the first response and
 * merges each later one into it. IngredientList nests an IngredientInfo, the same type FoodThread
 * parses a single-ingredient detail response into.
 */
package jp.elbeza.pocketcolony.service.food;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FoodM extends ColonyBindResultModel {

	private static final long serialVersionUID = 5042153135573996194L;
	
	/**
	 * FoodThread sends ordertype, order, rowcnt and rowno as request parameters under the same
	 * names as these four fields.
	 */
	public static class Paging extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -297186490883445227L;
		
		/** 該当の result 一覧の行番号 */
		public long rowno;
		
		/** ソート基準項目 */
		public String ordertype;
		
		/** asc / desc */
		public String order;
		
		/** 一度に取得する件数 */
		public int rowcnt;
	}
	
	public static class IngredientInfo extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -89967556420771428L;
		
		public int itemno;
		public String itemname;
		public String itemtype;
		public List<Integer> recipeords;
		public int       count;
	}
	
	public static class IngredientList extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -5649008661823632286L;
		
		public int itemno;
		public int pngchksum;
		public String itemtype;
		public String fname;
		public int count;
		public IngredientInfo ingredientinfo;
	}
	
	public static class IngredientPublicList extends Paging
	{
		private static final long serialVersionUID = -6079185661861531683L;
		
		/**
		 * ２回目からは、すでに取得済みのリストに追加する。
		 */
		public void addData(IngredientPublicList iml)
		{
			// Appends the later page's rows and takes over its rowno, order and rowcnt, while
			// ordertype keeps the value first received. For example, merging a 20-row page into a
			// 20-row list leaves 40 rows and the second page's rowno.
			datas.addAll(iml.datas);
			this.rowno = iml.rowno;
			this.order = iml.order;
			this.rowcnt = iml.rowcnt; 
		}
		
		public List<IngredientList> datas;
	}
	
	
	public static class DishList extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 946931687393258829L;
		
		public int itemno;
		public int cbfchksum;
		public int pngchksum;
		public int stomachpoint;
		public int eatnum;
		public String itemname;
		public String itemtype;
		public String fname;
		public boolean isfood;
		public int count;
	}
	
	public static class DishPublicList extends Paging
	{
		private static final long serialVersionUID = -7606762832740393289L;

		/**
		 * ２回目からは、すでに取得済みのリストに追加する。
		 */
		public void addData(DishPublicList dpl)
		{
			// Same merge as IngredientPublicList.addData, applied to dish rows.
			datas.addAll(dpl.datas);
			this.rowno = dpl.rowno;
			this.order = dpl.order;
			this.rowcnt = dpl.rowcnt; 
		}
		
		public List<DishList> datas;
	}
}
