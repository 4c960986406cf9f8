package jp.elbeza.ccnmsg.service.stamp;

/**
 * "data" of a stamp tag search, read with Gson.
 */
public class StampTagSearchModel
{
}
