/*
 * Holds the login reply; UserThread decrypts rtoken and binds it with mid and loginid, and the
 * nested TutorialM receives the tutorial-finish reply.
 */
package jp.elbeza.pocketcolony.service.user;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class LoginM extends ColonyBindResultModel {

	private static final long serialVersionUID = -4094703004776218396L;

	public static class TutorialM {
		public boolean isFirst;
	}

	public int mid;
	public String rtoken;
	public boolean devicechange;
	public String loginid;
	public String idsource;
	public String displaymsg;
}
