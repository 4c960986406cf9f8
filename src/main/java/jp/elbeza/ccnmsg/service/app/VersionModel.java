package jp.elbeza.ccnmsg.service.app;

/**
 * "data" of the version check (AppThread.MODULE_VERSION_CHECK), read with Gson.
 */
public class VersionModel
{
}
