/*
 * Holds one page of friend stamps along with the friends they belong to, linked by the shared midx
 * value. getStampCount counts one friend's stamps, and getSkey looks up a stamp by its position
 * within that friend's group. Two FriendInfo objects are equal when their midx values match.
 */
package jp.elbeza.ccnmsg.service.stamp;

import java.util.ArrayList;

public class FriendStampListModel {
	public String txid;
	public ArrayList<FriendInfo> frinfoList;
	public ArrayList<FriendStamp> stampList;
	public int[] first_index;
	public int page;
	public int totalCount;
	public long time;
	public class FriendStamp{
		public String skey;
		public String image;
		public String thumb;
		public int midx;
		public boolean last;
	}
	public class FriendInfo{
		public String nickname;
		public String photothumburl;
		public String photourl;
		public int midx;
		
		@Override
		public boolean equals(Object o) {
			return midx == ((FriendInfo)o).midx ;
		}
	}
	
	public int getStampCount(int midx){
		int cnt = 0;
		for(FriendStamp item : stampList){
			if(item.midx == midx) cnt++;
		}
		return cnt;
	}
	
	public int getGroupCount(){
		return frinfoList == null ? 0 : frinfoList.size();
	}
	
	/**
	 * Scans stampList in order and counts down position only on entries whose midx matches. For
	 * midx 2 and position 1, it returns the second matching stamp's skey, or null if fewer than
	 * two match.
	 */
	public String getSkey(int midx,int position){
		for(int i = 0 ; i < stampList.size() ; i++){
			FriendStamp item = stampList.get(i);
			if(item.midx == midx){
				if(position == 0){
					return item.skey;
				}else{
					position--;
				}
			}
		}
		return null;
	}
	
}
