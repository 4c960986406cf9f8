/*
 * Holds the dona premium values as plain public fields. banneron is a switch, and bannershowing
 * and bannerdelay are longs; none of them is checked or derived here.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Dona premium (VIP) state: the premium number and rate, the shop's dona rate and the banner.
 */
public class DonaPremiumM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385566001L;

	public int premiumno;
	public int premiumrate;
	public int donaShopRate;
	public boolean banneron;
	public long bannershowing;
	public long bannerdelay;
}
