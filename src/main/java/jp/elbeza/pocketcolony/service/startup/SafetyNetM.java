/*
 * Holds a single string, the attestation result, which stays null until set. Nothing here checks
 * its signature or content.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Result of a SafetyNet attestation, handed to the native engine.
 */
public class SafetyNetM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385568001L;

	/** the signed attestation (JWS) */
	public String jws;
}
