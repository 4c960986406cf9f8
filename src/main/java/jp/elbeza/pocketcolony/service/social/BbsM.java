/*
 * Plain data holders for board responses, each nested type extending ColonyBindResultModel so it
 * can be passed as the result class of an RPC call. BbsPublicList pairs favorites with categories.
 * ThreadList, ThreadDetail and Comments inherit the rowcnt, rowno and order paging fields, and
 * Thread and Comment share the poster fields of ListCommon. When no activeflag was bound, Thread
 * falls back to a default BBSActiveFlags whose flags are all true. Inside BbsM the name Thread
 * means the nested model, not java.lang.Thread.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ソーシャル　掲示板REST用
 *
 */
public class BbsM extends ColonyBindResultModel {
	private static final long serialVersionUID = -2793734701479924874L;

	/**
	 * カテゴリー情報
	 */
	public static class CategoryList extends ColonyBindResultModel {
		private static final long serialVersionUID = 6190794987243319320L;
		public int catid;
		public int parent_catid;
		public String cat_name;
		public int bbs_cnt;
		public int child_catcnt;
		public int pickup_rg;
		public int sort_no;
		public boolean is_fav;
		public int pokeshot_auth;
		public String bbstype;
        public int appid;
	}

	/**
	 * お気に入り情報
	 */
	public static class FavoriteList extends ColonyBindResultModel {
		private static final long serialVersionUID = 9078206796388807746L;
		public int mid;
		public int catid;
		public String cat_name;
		public int pickup_rg;
		public int pokeshot_auth;
		public long update_time;
		public long fav_seq;
	}

	/**
	 * お気に入り・カテゴリー一覧
	 */
	public static class BbsPublicList extends ColonyBindResultModel {
		private static final long serialVersionUID = -5106563827457889452L;
		public List<FavoriteList> favoriteList;
		public List<CategoryList> categoryList;
	}

	/**
	 * 共通描画ページング情報
	 */
	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = 5148245934164493666L;
		/**
		 * These fields have the same names as the rowcnt, rowno and order request keys that
		 * BbsThread sends for thread and comment lists.
		 */
		public int rowcnt;
		public long rowno;
		public String order;
	}

	/**
	 * スレッド一覧
	 */
	public static class ThreadList extends Paging {
		private static final long serialVersionUID = 7284568284048202771L;
		public List<Thread> threadList;
		/**
		 * Stays false unless the response supplies a value.
		 */
		public boolean postflag = false;
	}

	/**
	 * ThreadList.threadList
	 */
	public static class Thread extends ListCommon {
		private static final long serialVersionUID = 2610056231467302906L;
		public String btx;
		public int commentCnt;
		public String img;
		public boolean imgexpired;
		public String invitationcode;
		public int pickuprg;
		public int pickupcnt;
		public int p_tno;
		public int p_kbn;
		public int p_uid;
		public int p_status;
		public boolean supporter;
		public int[] reactions;
        public int reacting;
        public boolean showreaction;
        public BBSActiveFlags activeflag;
        /**
         * Each Thread gets its own instance, so getActiveflag never returns null and one thread's
         * default is never shared with or changed through another.
         */
        private BBSActiveFlags defaultActiveFlag = new BBSActiveFlags();
		public Thread(){
			super();
		}
		/**
		 * Returns the bound flags when present, otherwise this thread's default, whose five flags
		 * are all true; reading through this method rather than the public field avoids null
		 * checks.
		 */
		public BBSActiveFlags getActiveflag() {
			return activeflag != null ? activeflag : defaultActiveFlag;
		}
	}

	/**
	 * Thread / Comment 共通
	 */
	public static class ListCommon extends ColonyBindResultModel {
		private static final long serialVersionUID = 5427273595268059109L;
		public boolean ui_loader;

		public long ct;
		public int tno;
		public int mid;

		public int caid;
		public int starsignid;
		public String nickname;
		public boolean friend;
		public String invitationcode;

	}

	/**
	 * スレッド詳細
	 */
	public static class ThreadDetail extends Paging {
		private static final long serialVersionUID = -8511306731587690565L;
		public Thread thread;
		public String catName;
		public List<Comment> commentList;
	}

	/**
	 * コメント一覧
	 */
	public static class Comments extends Paging {
		private static final long serialVersionUID = 804783564595883184L;
		public List<Comment> commentList;
	}
	/**
	 * コメント
	 */
	public static class Comment extends ListCommon {
		private static final long serialVersionUID = 3376634730421346037L;
		/**
		 * Declared long here, while MyBbsM.Comment declares cno as int.
		 */
		public long cno;
		public String ctx;
		public int score;
		public int vote;

		public boolean trash_checked;

		public int reacting;
		public int[] reactions;
		public boolean showreaction;
		public int votecnt;
		public boolean supporter;
	}
	public static class BBSActiveFlags extends ColonyBindResultModel {
		private static final long serialVersionUID = 6468694773403436726L;
		/**
		 * Every flag starts true, so a flag the response leaves unset stays true.
		 */
		public boolean mycode = true;
		public boolean profile = true;
		public boolean reporting = true;
		public boolean colony = true;
		public boolean star = true;
	}
}
