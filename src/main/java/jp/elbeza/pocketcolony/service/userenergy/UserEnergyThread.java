/*
 * Posts the recover-by-dona RPC on a worker: run sends the request only when the module name given
 * to the constructor matches MODULE_RECOVERBYDONA.
 */
package jp.elbeza.pocketcolony.service.userenergy;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class UserEnergyThread extends PocketColonyThread {

    public static final String MODULE_RECOVERBYDONA = "/rpc/userenergy/recoverbydona";

    public UserEnergyThread(String moduleName) {
        super();
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Any other or null module name makes run return without posting, because equals on a null
        // argument gives false.
        if (MODULE_RECOVERBYDONA.equals(moduleName)) {
            this.recoverByDona();
        }
    }

    private void recoverByDona() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);

        // Sends only the module name to the secure URL, not getUrl, and passes no result class to
        // bind.
        super.postRpcData(super.getSecureUrl(), commandMap);
    }
}
