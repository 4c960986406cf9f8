/*
 * Holds a link type, a TID string and that TID's update timestamp as public fields.
 */
package jp.elbeza.ccnmsg.service.push;

public class CmsgPushLinkInfoModel {
    /**
     * リンクタイプ
     */
    public String linkType;

    /**
     * TID データ
     */
    public String tidStr;

    /**
     * TIDの更新日
     */
    public long tidTimestamp;
}
