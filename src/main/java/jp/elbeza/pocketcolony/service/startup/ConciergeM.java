/*
 * An empty serializable model with no fields of its own. It only fixes a type and a
 * serialVersionUID for the concierge part.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Concierge part of a room result.
 */
public class ConciergeM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385567001L;
}
