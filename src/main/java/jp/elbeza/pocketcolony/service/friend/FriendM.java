/*
 * Response model for friend lists. It holds paging fields (totalcnt, rowcnt, rowno, order), a
 * general items list, and separate helper, friend and block lists, all of FriendItem entries. Each
 * FriendItem carries one user's profile text, action flags, level, star sign and times. The
 * STATUS_ constants give fixed relation strings that a String status such as friendstatus can be
 * compared with.
 */
package jp.elbeza.pocketcolony.service.friend;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FriendM extends ColonyBindResultModel {

	private static final long serialVersionUID = -3249193316826240970L;
	
	public int totalcnt;
	public int rowcnt;
	public long rowno;
	public String order;
	public ArrayList<FriendItem> items;
	
	public ArrayList<FriendItem> helperList;
	public ArrayList<FriendItem> friendList;
	public ArrayList<FriendItem> blockList;
	
	public static final String STATUS_NO_RELATION = "none";
	public static final String STATUS_FRIEND      = "friend";
	public static final String STATUS_FOLLOW      = "follow";
	public static final String STATUS_FOLLOWER    = "follower";
	public static final String STATUS_BLOCK       = "block";
	public static final String STATUS_SUSPEND     = "suspend";
	
	
	/**
	 * This is a different type from FriendRankingM.FriendItem and FriendSocialM.FriendItem in the
	 * same package, so code that uses more than one of them has to qualify the name.
	 */
	public static class FriendItem extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -9093755653466379706L;
		
		public int mid;
		public int from;
		public String nickname;
		public boolean canwater;
		public boolean canharvest;
		public boolean cantouch;
		public int lv;
		public int starsignid;
		public String starsignname;
		public String profile;
		public String introduction;
		public String friendstatus;
		public String reqmessage;
		public long time;
		
		public boolean friend;
		public String greeting;
		public int fno;
		
		public long updatetime;
		public long logintime;
		public boolean ui_loader;
		public int favLevel;
		public String issystemuser;

	}
	
}
