/*
 * Handles Tapjoy video events for the owner, where errors and starts are only logged. When a video
 * completes on a placement whose name starts with "InnerCrossPromo", the listener posts a
 * JNIInterface.set call to the UI thread with SET_PERFORM_QUEST_R3_ACTION. Its payload counts one
 * WATCHING_MOVIE_CNT for that placement.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

class TapjoyVideoListener implements TJPlacementVideoListener {

    // オーナー
    final AbstractBaseUIHandler owner;

    TapjoyVideoListener(AbstractBaseUIHandler owner) {
        this.owner = owner;
    }

    // 動画が失敗したときに呼び出されます。
    @Override
    public void onVideoError(TJPlacement placement, String message) {
        DebugManager.printLog("--------- tapjoy onVideoError message = " + message + " ---------");
    }

    // 動画の再生が完了したときに呼び出されます。
    @Override
    public void onVideoComplete(TJPlacement placement) {
        DebugManager.printLog("--------- tapjoy onVideoComplete ---------");

        if(placement.getName().startsWith("InnerCrossPromo"))
        {
            // The name is captured before posting, so the payload names the placement that
            // finished.
            String placement_name = placement.getName();

            owner.runOnUiThread(() -> {
                // For a placement named InnerCrossPromoA the payload is { "data" : { "clearid" :
                // "WATCHING_MOVIE_CNT", "count": 1, "detail": "InnerCrossPromoA"} }.
                JNIInterface.set(
                        ColonyInterfaceDef.ALI_SET_ID.SET_PERFORM_QUEST_R3_ACTION.value(),
                        "{ \"data\" : { \"clearid\" : \"WATCHING_MOVIE_CNT\", \"count\": 1, \"detail\": \"" + placement_name + "\"} }"
                );
                DebugManager.printLog("--------- tapjoy onVideoComplete : SET_PERFORM_QUEST_R3_ACTION ---------");
            });
        }
    }

    // 動画が開始されたときに呼び出されます。
    @Override
    public void onVideoStart(TJPlacement placement) {
        DebugManager.printLog("--------- tapjoy onVideoStart ---------");
    }

}
