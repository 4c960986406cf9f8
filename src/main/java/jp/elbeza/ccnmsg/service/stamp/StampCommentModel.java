package jp.elbeza.ccnmsg.service.stamp;

/**
 * One comment on a stamp, read with Gson.
 */
public class StampCommentModel
{
}
