/*
 * Service-side result type that adds nothing to the JSON result model it extends.
 */
package jp.elbeza.ccnmsg.service.common;

import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;

public class CocoResultModel extends CmsgJsonResultModel
{
}
