package jp.elbeza.ccnmsg.service.app;

/**
 * Body of the maintenance status file (AppThread.MODULE_CHK_MAINTENANCE), read with Gson. The
 * listener only tells a parsed file (non-null) from none.
 */
public class MaintenanceModel
{
}
