/*
 * Registration reply; UserThread decrypts rtoken and binds it, together with mid and loginid, as
 * the login session.
 */
package jp.elbeza.pocketcolony.service.user;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class RegistUserM extends ColonyBindResultModel {

	private static final long serialVersionUID = 4724792852199513036L;

	public int mid;
	public String rtoken;
	public String loginid;
	public int tutorial_type;
	public int rewardDona;
}
