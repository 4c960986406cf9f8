/*
 * Holds the maintenance result: a success switch and two message forms, either of which stays null
 * when the server omits it.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Maintenance notice: messagehtml is shown when present, else message.
 */
public class MaintenanceM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385564001L;

	public boolean success;
	public String message;
	public String messagehtml;
}
