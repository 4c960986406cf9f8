package jp.elbeza.ccnmsg.service.stamp;

/**
 * One tagged stamp list of the public featured lists, read with Gson.
 */
public class TaggedStampListModel
{
}
