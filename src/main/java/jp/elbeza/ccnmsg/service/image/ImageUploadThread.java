/*
 * Sends one RPC to the talk-image module, carrying the module name and the client version code
 * from the inherited parameter map. It then hands the status token to the completion listener with
 * a null result. run() does this only for MODULE_UPLOADTALKIMAGE.
 */
package jp.elbeza.ccnmsg.service.image;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

public class ImageUploadThread extends CmsgThread {
    public static final String MODULE_UPLOADTALKIMAGE = "/rpc/app/imagegateway/uploadtalkimage";

    /**
     * アプリ側のバージョンコード
     */
    public static final String PARAM_CLIENTVERSIONCODE = "clientVersionCode";

    public ImageUploadThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Any other module name, or null, skips everything, so no RPC is sent and no listener
        // callback happens.
        if (MODULE_UPLOADTALKIMAGE.equals(this.moduleName)) {
            upload();
        }
    }

    private void upload() {
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_CLIENTVERSIONCODE,
                this.parameter.get(PARAM_CLIENTVERSIONCODE));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, null);
        }
    }
}
