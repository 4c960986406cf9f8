/*
 * Groups a ranking with its comment counts.
 */
package jp.elbeza.ccnmsg.service.stamp;

/**
 * Ranking list with the comment counts that come beside it in the response.
 */
public class StampRankListWithCommentCountModel
{
	public StampRankListModel stampRankListModel;
	/**
	 * One entry per counted stamp.
	 */
	public Cmtcountlist[] cmtcountlist;

	/** one comment count entry of "cmtcountlist" */
	public static class Cmtcountlist
	{
	}
}
