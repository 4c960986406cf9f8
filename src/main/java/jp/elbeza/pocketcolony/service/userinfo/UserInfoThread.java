/*
 * Fetches a user profile on a worker. profile builds the thread with the owner's member id in its
 * parameters and starts it. run then posts that id to getUrl and expects a ProfileM result for the
 * listener.
 */
package jp.elbeza.pocketcolony.service.userinfo;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class UserInfoThread extends PocketColonyThread {
    public static final String MODULE_USERINFO_PROFILE = "/rpc/userinfo/profile";

    public static void profile(int ownermid, PocketColonyCompleteListener listener) {
        UserInfoThread worker = new UserInfoThread(MODULE_USERINFO_PROFILE, listener);
        // The parameter has to be added before start, because execProfile reads ownermid only once
        // run executes.
        worker.addParam("ownermid", ownermid);
        worker.start();
    }

    public UserInfoThread(String moduleName) {
        this(moduleName, null);
    }

    public UserInfoThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    @Override
    public void run() {
        // Any other module name makes run post nothing.
        if (MODULE_USERINFO_PROFILE.equals(moduleName)) {
            this.execProfile();
        }
    }

    private void execProfile() {
        Map<String, Object> commandMap = new HashMap<>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("ownermid", parameter.get("ownermid"));
        postRpcData(getUrl(), commandMap, ProfileM.class);
    }
}
