/*
 * Holds shared request parameter key strings; the class defines only constants.
 */
package jp.elbeza.ccnmsg.service.common;

public class CmsgParam
{
    public static final String LAST_UT              =           "lastut";
    public static final String PARAM_SERVICE_APPID              = "serviceappid";
    public static final String PARAM_SERVICE_AWSARN             = "serviceawsarn";
    public static final String PARAM_NICKNAME                   = "nickname";
}
