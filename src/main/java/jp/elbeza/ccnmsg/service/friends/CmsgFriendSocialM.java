/*
 * Holds CmsgFriendList, the Gson target that CmsgFriendThread fills from a whole friend-sync
 * reply: friends, an unused-talk timestamp, a change flag and unused service friends.
 */
package jp.elbeza.ccnmsg.service.friends;

import java.io.Serializable;
import java.util.ArrayList;

public class CmsgFriendSocialM {
	public static class CmsgFriendList implements Serializable {
		private static final long serialVersionUID = -5284498090052923515L;
		public ArrayList<FriendModel> friendlist;
		public long lasttalkunusedut;
		public boolean talkunusedchanged;
		public ArrayList<CmsgUnuseFriendModel> talkunusedServiceFriendList;
	}
}
