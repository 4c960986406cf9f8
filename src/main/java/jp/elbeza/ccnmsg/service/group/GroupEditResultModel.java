package jp.elbeza.ccnmsg.service.group;

/**
 * Response of a group edit, read with Gson from the whole response object.
 */
public class GroupEditResultModel
{
}
