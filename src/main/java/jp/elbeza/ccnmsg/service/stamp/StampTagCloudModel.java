package jp.elbeza.ccnmsg.service.stamp;

/**
 * One tag of the stamp tag cloud, read with Gson.
 */
public class StampTagCloudModel
{
}
