/*
 * Ranking metadata together with the location of its zip.
 */
package jp.elbeza.ccnmsg.service.stamp;

/**
 * "data" of the stamp ranking list: the zip of the ranking and the time and rank type it was made
 * for (StampUtility keeps it as "<txtime>_<rankType>.szf").
 */
public class StampRankListModel
{
	/**
	 * Together with rankType, this names the cached zip file.
	 */
	public long txtime;
	public int rankType;
	public RankingZip rankingzip;

	public static class RankingZip
	{
		/** URL of the zip */
		public String entryName;
	}
}
