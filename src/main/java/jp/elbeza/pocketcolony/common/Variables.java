/*
 * Holds mutable static settings that are read across the app: build and market ids, the free flag,
 * the server phase and the server addresses.
 */
package jp.elbeza.pocketcolony.common;

/**
 * App-wide settings of the game: ids of this build and the hosts it talks to.
 * The hosts come from the system property "pocketcolony.host" (host[:port], no scheme),
 * "localhost:18080" when it is not set.
 */
public class Variables {

	/** host[:port] of the game server */
	private static final String HOST = System.getProperty("pocketcolony.host", "localhost:18080");

	/** APPID **/
	public static int APPID = 0;
	/** MARKETID (1: Google Play, 2: au Market) **/
	public static int MARKETID = 1;
	public static String MARKET_APPID_1 = "jp.elbeza.pocketcolony";
	public static String MARKET_APPID_2 = "";
	public static String MARKET_PAID_APPID_1 = "";
	public static String MARKET_PAID_APPID_2 = "";
	/* 無料フラグ (無料アプリ:true / 有料アプリ:false) */
	public static boolean APPFREE = false;

	/** server phase: "R" real, "B" beta, any other alpha */
	public static String PHASE = "A";

	/** RPC host, without scheme */
	public static String RPC_HOST = HOST;
	/**
	 * Same host as RPC_HOST; the two differ only if code reassigns one of them.
	 */
	public static String RPC_SSLHOST = HOST;

	/** set from the version check (ServiceLocator.doVersionCheck) */
	public static boolean WEBSOCKET_ACTIVE = false;
	public static String WEBSOCKET_URL = "ws://" + HOST + "/ws";
}
