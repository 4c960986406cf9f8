/*
 * Value model holding a member id, a block flag, a nickname and a fromprofile flag, all set at
 * once by its one constructor and left public.
 */
package jp.elbeza.pocketcolony.service.block;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class BlockM extends ColonyBindResultModel {
private static final long serialVersionUID = -378061053137227548L;
	
	public int mid = 0;
	public boolean block = false;
	public String nickname = "";
	public boolean fromprofile = false;
	
	public BlockM(int inMid, boolean inBlock, String inNickName, boolean inFromProfile) {
		mid = inMid;
		block = inBlock;
		nickname = inNickName;
		fromprofile = inFromProfile;
	}

}
