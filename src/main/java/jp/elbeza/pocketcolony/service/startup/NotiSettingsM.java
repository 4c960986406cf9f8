/*
 * Holds one boolean push notification switch per key, plus the start and end of the quiet period
 * as strings. Every switch reads false until set, so an unsent switch means no notification.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Push notification switches (true: notify) and the quiet hours ("HH:mm").
 */
public class NotiSettingsM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385565001L;

	/**
	 * The times stay strings; parsing them, and handling a period that wraps past midnight such as
	 * "22:00" to "07:00", are left to the reader.
	 */
	public String pushngstart;
	public String pushngend;

	public boolean p01;
	public boolean p02;
	public boolean p03;
	public boolean p04;
	public boolean p05;
	public boolean p06;
	public boolean p07;
	public boolean p08;
	public boolean p09;
	public boolean p10;
	public boolean p11;
	public boolean p12;
	public boolean p13;
	public boolean p14;
	public boolean p16;
	public boolean p17;
	public boolean p18;
	public boolean p19;
	public boolean p20;
	public boolean p5p02;
	public boolean p5p03;
	public boolean p99p01;
	public boolean p99p02;
	public boolean p99p03;
	public boolean p99p04;
}
