/*
 * Plain holder with public fields; a field the sender does not set stays null.
 */
package jp.elbeza.ccnmsg.service;

import jp.elbeza.ccnmsg.service.common.CocoResultModel;

import org.json.JSONObject;

/**
 * What a thread hands to a Handler in Message.obj: the result and the raw response object.
 */
public class ResultMessage
{
	public CocoResultModel result;
	public JSONObject object;
}
