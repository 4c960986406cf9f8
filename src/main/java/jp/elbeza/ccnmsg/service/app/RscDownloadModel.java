package jp.elbeza.ccnmsg.service.app;

/**
 * "data" of the resource download list (AppThread.MODULE_RSC_DONWLOAD_LIST), read with Gson.
 */
public class RscDownloadModel
{
}
