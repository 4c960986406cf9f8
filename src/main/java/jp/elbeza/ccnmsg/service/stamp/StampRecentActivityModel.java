package jp.elbeza.ccnmsg.service.stamp;

/**
 * One entry of the recent stamp activity, read with Gson.
 */
public class StampRecentActivityModel
{
}
