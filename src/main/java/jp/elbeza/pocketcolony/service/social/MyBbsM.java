/*
 * Data holders for the My-board RPC responses, mirroring BbsM with extra fields: Paging adds omid,
 * ThreadList and ThreadDetail add pks, and a Thread can hold another Thread in p_inner.
 * cpBbsMThread2MyBbsMThread fills a MyBbsM.Thread from a BbsM.Thread field by field. Inside MyBbsM
 * the name Thread means the nested model, not java.lang.Thread.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ソーシャル　マイ掲示板REST用
 *
 */
public class MyBbsM extends ColonyBindResultModel {
	private static final long serialVersionUID = 7207613182077361302L;
	public static class PokeFile extends ColonyBindResultModel {
		private static final long serialVersionUID = 1841549878924981898L;
		public String filename;
	}
	public static class Bbs2BlockUserinfo extends ColonyBindResultModel {
		private static final long serialVersionUID = 1841598978924981898L;
		public int mid;
		public String nickname;
	}
	public static class Bbs2MenuList extends ColonyBindResultModel {
		private static final long serialVersionUID = 1841754978924451898L;
		public boolean blocked;
		public boolean muted;
		public boolean reported;
		public boolean isinmyblacklist;
		public String nickname;
		public int mid;
		public int soucePositon;
	}
	public static class threadExist {

	}

	/**
	 * 共通描画ページング情報
	 */
	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = 1841714378924451898L;
		public int rowcnt;
		public long rowno;
		public String order;
		/**
		 * This field is extra over BbsM.Paging; ThreadList, ThreadDetail and Comments all inherit
		 * it.
		 */
		public int omid;
	}

	/**
	 * スレッド一覧
	 */
	public static class ThreadList extends Paging {
		private static final long serialVersionUID = -2162442491903664755L;
		public List<Thread> threadList;
		public boolean pks;
		public int psa;
	}

	/**
	 * ThreadList.threadList
	 */
	public static class Thread extends ListCommon {
		private static final long serialVersionUID = 5715458423354400347L;
		public String btx;
		public int commentCnt;
		public String img;
		public boolean imgexpired;
		public int pickuprg;
		public int pickupcnt;
		public int p_tno;
		public int p_kbn;
		public int p_uid;
		public int p_status;
		public boolean supporter;
		/**
		 * Has the same type as its holder, so threads can nest; the copy method sets it to null.
		 */
		public Thread p_inner;
		public int omid;
		public boolean trash_checked;
		public int[] reactions;
        public int reacting;
        public boolean showreaction;
        public String invitationcode;
	}

	/**
	 * Thread / Comment 共通
	 */
	public static class ListCommon extends ColonyBindResultModel {
		private static final long serialVersionUID = 4403568286675626239L;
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
		private static final long serialVersionUID = 5066159033605007065L;
		public Thread thread;
		public String onickname;
		public List<Comment> commentList;
		public boolean pks;
	}

	/**
	 * コメント一覧
	 */
	public static class Comments extends Paging {
		private static final long serialVersionUID = -7685238026073490756L;
		public List<Comment> commentList;

	}
	/**
	 * コメント
	 */
	public static class Comment extends ListCommon {
		private static final long serialVersionUID = 8284879535301708482L;
		/**
		 * Declared int here, while BbsM.Comment uses long.
		 */
		public int cno;
		public String ctx;
		public boolean trash_checked;
		public int[] reactions;
        public int reacting;
        public boolean showreaction;
        public String invitationcode;
	}
	/**
	 * BbsM.Thread の内容を MyBbsM.Thread にコピーする（p_inner はクリア）
	 */
	public static void cpBbsMThread2MyBbsMThread(BbsM.Thread from, Thread to){
		// If either argument is null, nothing is copied and no exception is thrown.
		if(from!=null&&to!=null){

			to.btx = from.btx;
			to.commentCnt = from.commentCnt;
			// Both Thread classes redeclare invitationcode, so this reads and writes the subclass
			// fields rather than the ListCommon ones.
			to.invitationcode =from.invitationcode ;
			to.img = from.img;
			to.pickuprg = from.pickuprg;
			to.pickupcnt = from.pickupcnt;
			to.imgexpired = from.imgexpired;
			to.p_tno=from.p_tno;
			to.p_kbn=from.p_kbn;
			to.p_uid=from.p_uid;
			to.p_status=from.p_status;
			to.supporter=from.supporter;
			// Cleared rather than copied, so any nested thread already in the target is dropped.
			to.p_inner=null;

			// ui_loader, reactions, reacting and showreaction exist on both sides but are not
			// copied, and omid and trash_checked have no source, so the target keeps its own
			// values for all of them.
			to.caid=from.caid;
			to.tno=from.tno;
			to.mid=from.mid;
			to.ct=from.ct;
			to.friend=from.friend;
			to.nickname=from.nickname;
			to.starsignid=from.starsignid;
			to.invitationcode=from.invitationcode;
		}
	}
}
