/*
 * Sends the info-service RPC requests. A thread is built with one of five module paths, and run()
 * matches that path to a method that puts the path into a new command map and posts it to getUrl()
 * with a result class. No other parameters are sent, and this class's constructor sets no
 * completion listener.
 */
package jp.elbeza.pocketcolony.service.info;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.common.BadgeM;

public class InfoThread extends PocketColonyThread {
    /** 未読ニュースのチェック */
    public static final String MODULE_INFO_BADGE = "/rpc/info/badge";

    /** お知らせリストの取得 */
    public static final String MODULE_INFO_INFO_LIST = "/rpc/info/info/list";

    /** よくあるご質問リストの取得 */
    public static final String MODULE_INFO_FAQ_LIST = "/rpc/info/faq/list";

    /** 販売所戦断担当に関する命令 */
    public static final String MODULE_INFO_SHOPINFO = "/rpc/info/shopinfo";

    /** お問い合わせフォームデータを取得する */
    public static final String MODULE_INFO_INQUIRY_FORMDATA = "/rpc/info/inquiry_formdata";

    /**
     * Only the path is stored. There are no static helpers, so the caller constructs the thread
     * with one of the MODULE_ constants itself.
     */
    public InfoThread(final String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Calling equals on the constant means a null moduleName matches no branch instead of
        // throwing, and an unknown path likewise does nothing.
        if (MODULE_INFO_BADGE.equals(this.moduleName)) {
            badge();
        } else if (MODULE_INFO_INFO_LIST.equals(this.moduleName)) {
            infoList();
        } else if (MODULE_INFO_FAQ_LIST.equals(this.moduleName)) {
            faqList();
        } else if (MODULE_INFO_SHOPINFO.equals(this.moduleName)) {
            shopInfo();
        } else if (MODULE_INFO_INQUIRY_FORMDATA.equals(this.moduleName)) {
            inquiryData();
        }
    }

    /**
     * 未読ニュースのチェックコマンド実行
     *
     */
    private void badge() {
        // Unlike GachaThread, the map is a fresh HashMap holding only moduleName, not one taken
        // from getCommandMap.
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", this.moduleName);

        Class<?> result = BadgeM.class;
        super.postRpcData(super.getUrl(), commandMap, result);
    }

    /**
     * お知らせリストの取得コマンド実行
     *
     */
    private void infoList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", this.moduleName);

        Class<?> result = InfoM.InfoList.class;
        super.postRpcData(super.getUrl(), commandMap, result);
    }

    /**
     * よくあるご質問リストの取得コマンド実行
     */
    private void faqList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", this.moduleName);

        Class<?> result = InfoM.FaqList.class;
        super.postRpcData(super.getUrl(), commandMap, result);
    }

    /**
     * 販売所戦断担当取得コマンド実行
     */
    private void shopInfo() {
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", this.moduleName);

        // Posts with BadgeM as the result class, the same type badge() uses.
        Class<?> result = BadgeM.class;
        super.postRpcData(super.getUrl(), commandMap, result);
    }

    /**
     * お問い合わせフォームデータを取得する
     */
    private void inquiryData() {
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", this.moduleName);

        Class<?> result = InfoM.InquiryFormData.class;
        super.postRpcData(super.getUrl(), commandMap, result);

    }
}
