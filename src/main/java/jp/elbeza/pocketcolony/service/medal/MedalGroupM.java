/*
 * Holds the medal models. MedalGroupList wraps the groups returned by medalgrouplist, and Medalist
 * wraps the medals returned by medallist; each keeps its list in a field named data. The outer
 * class has no fields of its own.
 */
package jp.elbeza.pocketcolony.service.medal;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class MedalGroupM extends ColonyBindResultModel {
		
	private static final long serialVersionUID = -6889076899321764832L;
	
	public static class MedalGroupList extends ColonyBindResultModel {
		private static final long serialVersionUID = 5192849776151726938L;
		public List<MedalGroup> data;
	}
	public static class Medalist extends ColonyBindResultModel {
		private static final long serialVersionUID = 3034178209268166928L;
		public List<Medal> data;
	}
	public static class MedalGroup extends ColonyBindResultModel {
		private static final long serialVersionUID = -8868773294817569002L;
		public int medalGroupid;
		public String name;
		public int userCnt;
	}
	/**
	 * A separate type from LazyMedalInfoM.Medal, which has the same name but more fields.
	 */
	public static class Medal extends ColonyBindResultModel {
		private static final long serialVersionUID = -36303728378490169L;
		public int medalid;
		public String name;
		public int userCnt;
	}
	
}
