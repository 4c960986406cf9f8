/*
 * Holds the recipe and cooking skill data carriers; every nested class extends
 * ColonyBindResultModel and has public fields. RecipeThread names them as result types:
 * RecipePublicList for recipe lists, RecipeInfo, ConditionList, SkillPublicList,
 * SkillConditionList and SkillMyPublicList. Records nest inside each other: a RecipeList row holds
 * a ConditionList and a RecipeInfo, RecipeInfo holds a Cooker and Foods, and each Food holds a
 * Seed. Only RecipePublicList has a method, which merges a second page into itself.
 */
package jp.elbeza.pocketcolony.service.recipe;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class RecipeM extends ColonyBindResultModel  {

	private static final long serialVersionUID = 2506318377746748475L;
	/**
	 * Same paging fields as the quest Paging, plus listtype, matching the entries RecipeThread
	 * sends in a recipe list request.
	 */
	public static class Paging extends ColonyBindResultModel{
		private static final long serialVersionUID = 8433305118747806222L;
		
		public String listtype;
	
		public long rowno;
		public String order;
		public int rowcnt;	
	}
	/**
	 * One recipe row; conditioninfo and recipeinfo nest the same types that the condition and info
	 * requests return on their own.
	 */
	public static class RecipeList extends ColonyBindResultModel{
		
		private static final long serialVersionUID = 3232985371063231307L;
		public int recipeid;
		public boolean islock;
		public int needlevel;
		public int stomachpoint;
		public int category;
		public boolean cancook;
		public int disptype;
		public boolean ismaster;
		public ConditionList conditioninfo;
		public String fname;
		public int order;
		
		public int itemno;
		public int pngchksum;
		public String itemtype;
		
		
		
		public RecipeInfo recipeinfo;
	}
	/**
	 * One page of recipes: its paging fields come from Paging, and recipecnt and cookpnt sit next
	 * to the rows in datas.
	 */
	public static class RecipePublicList extends Paging{
		
		private static final long serialVersionUID = 2164199832938358680L;
		public int recipecnt;
		public int cookpnt;
		public List<RecipeList> datas;
		
		/**
		 * Appends beforedatas' rows after this object's rows and takes every scalar field from
		 * beforedatas. For example, 20 rows here plus 20 there gives 40, with these 20 first, and
		 * rowno, order, rowcnt, listtype and the counts all end up as beforedatas' values.
		 * this.datas must be non-null, and so must beforedatas.datas, or addAll throws a
		 * NullPointerException.
		 */
		public void addData(RecipePublicList beforedatas){
			this.recipecnt = beforedatas.recipecnt;
			this.cookpnt = beforedatas.cookpnt;
			this.datas.addAll(beforedatas.datas);
			
			this.listtype = beforedatas.listtype;
			this.rowno = beforedatas.rowno;
			this.order = beforedatas.order;
			this.rowcnt = beforedatas.rowcnt;
		}
		
	}
	public static class RecipeInfo extends ColonyBindResultModel{
		private static final long serialVersionUID = 2278790724040123813L;
		public String itemname;
		public int itemno;
		public String itemtype;
		public int pngchksum;
		public int count;
		public int stomachpoint;
		public boolean cangetcookpnt;
		public Cooker cooker;
		public List<Food> foods;
	}
	public static class ConditionList extends ColonyBindResultModel{	
		private static final long serialVersionUID = -3517803546090405450L;
		public List<Condition> conditions;
		public int needcookpnt;
		
		public int category;
		
		public int count;
		public int stomachpoint;
		public int recipeid;
		public String itemname;
		public boolean islock;
	}
	/**
	 * Shared by ConditionList and SkillConditionList: each entry pairs a description with a clear
	 * flag.
	 */
	public static class Condition extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 2471190831426692917L;
		public String desc;
		public boolean clear;
	}
	public static class Cooker extends ColonyBindResultModel{
		private static final long serialVersionUID = -2191813860862796569L;
		public int cookertype;
		public int itemno;
		public String itemtype;
		public String itemname;
		public int pngchksum;
		public int count;
		public int price;
	}
	/**
	 * A food ingredient with count and decrement values, plus a nested Seed with its own price.
	 */
	public static class Food extends ColonyBindResultModel{
		
		private static final long serialVersionUID = -4611428734483986743L;
		public int itemno;
		public String type;
		public int count;
		public int decrement;
		public String itemname;
		public int pngchksum;
		public String itemtype;
		public int price;
		public Seed seed;
	}
	public static class Seed extends ColonyBindResultModel{
		
		private static final long serialVersionUID = -6197546455603938395L;
		public String itemname;
		public int itemno;
		public String itemtype;
		public int pngchksum;
		public int price;
	}
	public static class SkillList extends ColonyBindResultModel{
		
		private static final long serialVersionUID = 583187842749776947L;
		public int skillid;
		public String skilltitle;
		public SkillConditionList conditioninfo;
		public String skillinfo;
		public int needlevel;
		public boolean islock;
		public boolean ismaster;
		public String fname;
		public int pngchksum;
		
	}
	/**
	 * Result of the skill list request: the skill rows with cookpnt and recipecnt. It does not
	 * extend Paging, which fits the request, since it sends no paging entries.
	 */
	public static class SkillPublicList extends ColonyBindResultModel{
		
		private static final long serialVersionUID = -4017863180970172826L;
		public int cookpnt;
		public int recipecnt;
		public List<SkillList> datas;
		
	}
	public static class SkillConditionList extends ColonyBindResultModel{
		private static final long serialVersionUID = -5255056089578224495L;
		public List<Condition> conditions;
		public int needcookpnt;
		public int needlevel;
		public int skillid;
		public String skilltitle;
		public String skillinfo;
		public boolean islock;
	}
	public static class SkillMyList extends ColonyBindResultModel{
		private static final long serialVersionUID = 5485785162570547006L;
		public int resultcnt;
		public int skillid;
		
	}
	/**
	 * Result of the my skill list request; each entry pairs a skillid with a resultcnt.
	 */
	public static class SkillMyPublicList extends ColonyBindResultModel{
		private static final long serialVersionUID = 129682797685611779L;
		public List<SkillMyList> list;
	}
}
