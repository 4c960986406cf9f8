package jp.elbeza.ccnmsg.service.setting;

/**
 * One talk room background of the background image list, read with Gson.
 */
public class TalkRoomBgModel
{
}
