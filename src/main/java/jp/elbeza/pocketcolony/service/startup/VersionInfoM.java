/*
 * Public fields with no logic, so whatever fills them from the startup reply sets them directly;
 * it inherits ColonyBindResultModel and adds only these values.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Server part of the startup data: the lowest accepted version and the URLs the app connects to.
 */
public class VersionInfoM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385563001L;

	public int minVersionCode;
	public String rpcUrl;
	public String rpcSslUrl;
	public String billUrl;
	public String billSslUrl;
	public String downloadUrl;
	public String websocketUrl;
	/**
	 * Kept apart from websocketUrl, so a URL may be present while this flag is false.
	 */
	public boolean websocketActive;
	public String webUrl;
	public String marketUrl;
	public String invitationUrl;
	public String appEventUrl;
}
