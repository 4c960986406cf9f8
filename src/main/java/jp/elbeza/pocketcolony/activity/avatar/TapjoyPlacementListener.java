/*
 * Reacts to Tapjoy placement callbacks on behalf of an AbstractBaseUIHandler owner. Each path that
 * ends a request clears the owner's loading state: a failure, a request that finds no content,
 * content becoming ready, or content being shown. Content is shown as soon as it is both available
 * and ready. Placements whose name starts with "InnerCrossPromo" get extra handling: a SoundHelper
 * volume call when content is found, a not-found dialog when none is, and on dismissal the other
 * volume call plus a JSON message to JNIInterface. Other placements call owner.fetchDona() on
 * dismissal, and that UI work is posted with owner.runOnUiThread.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;

class TapjoyPlacementListener implements TJPlacementListener {
    final AbstractBaseUIHandler owner;

    TapjoyPlacementListener(AbstractBaseUIHandler owner) {
        this.owner = owner;
    }

    // Tapjoyリクエスト成功
    @Override
    public void onRequestSuccess(TJPlacement placement) {
        DebugManager.printLog("--------- tapjoy onRequestSuccess ---------");
        // When content exists the loading state is left on here, and onContentReady or
        // onContentShow clears it later; only the no-content branch clears it at once.
        if (placement.isContentAvailable()) {

            // プレースメント名が、"InnerCrossPromo"で始まる場合は音量を変更
            if(placement.getName().startsWith("InnerCrossPromo"))
            {
                SoundHelper.changeMusicActionVolume(0, 1.0F);
            }

            DebugManager.printLog("--------- tapjoy placement.isContentAvailable() == true ---------");
        } else {

            if(placement.getName().startsWith("InnerCrossPromo"))
            {
                // コンテンツが見つからない旨のダイアログを表示
                owner.runOnUiThread(() -> {
                    // The runnable runs later on the UI thread, so the activity may already be
                    // finishing by then; in that case the dialog is skipped rather than shown on a
                    // closing screen.
                    if (!owner.mActivity.isFinishing()) {
                        owner.showDialog(58764,
                                NotificationDialog.makeBundle(
                                        owner.getString(R.string.l_tapjoy_innercrosspromo_content_not_found),
                                        owner.getString(R.string.m_tapjoy_innercrosspromo_content_not_found)
                                ));
                    }
                });
            }

            DebugManager.printLog("--------- tapjoy placement.isContentAvailable() == false ---------");
            // ロード中状態を解除
            owner.showLoading(false, "");
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        DebugManager.printLog("--------- tapjoy onRequestFailure ---------");
        // ロード中状態を解除
        owner.showLoading(false, "");
    }

    // コンテンツの準備ができた時に呼び出され、表示可能であれば表示する
    @Override
    public void onContentReady(TJPlacement placement) {
        DebugManager.printLog("--------- tapjoy onContentReady ---------");
        // ロード中状態を解除
        owner.showLoading(false, "");
        // The content is shown only when it is both available and ready; otherwise nothing is
        // shown, but loading has already been cleared above.
        if (placement.isContentAvailable()) {
            if (placement.isContentReady()) {
                // コンテンツを表示
                placement.showContent();
            }
        }
    }

    // 広告コンテンツが表示された時に呼び出される
    @Override
    public void onContentShow(TJPlacement placement) {
        DebugManager.printLog("--------- tapjoy onContentShow ---------");
        // ロード中状態を解除
        owner.showLoading(false, "");
    }

    // 広告コンテンツが閉じられた時に呼び出される
    @Override
    public void onContentDismiss(TJPlacement placement) {
        DebugManager.printLog("--------- tapjoy onContentDismiss ---------");

        // The first argument here is 1, where onRequestSuccess passes 0, so dismissal undoes the
        // volume change made when cross-promo content was found.
        if(placement.getName().startsWith("InnerCrossPromo"))
        {
            // The name is read here, before posting, and captured by the lambda so that the
            // payload is built from this placement.
            String placement_name = placement.getName();

            owner.runOnUiThread(() -> {

                // プレースメント名が、"InnerCrossPromo"で始まる場合は音量を戻す
                SoundHelper.changeMusicActionVolume(1, 1.0F);

                // For a placement named InnerCrossPromoA the payload is { "data" : { "clearid" :
                // "WATCHING_MOVIE_CNT", "detail": "InnerCrossPromoA"} }.
                JNIInterface.set(
                        ColonyInterfaceDef.ALI_SET_ID.SET_RELOAD_QUEST_TASK_VIEW.value(),
                        "{ \"data\" : { \"clearid\" : \"WATCHING_MOVIE_CNT\", \"detail\": \"" + placement_name + "\"} }"
                );
                DebugManager.printLog("--------- tapjoy onContentDismiss : SET_RELOAD_QUEST_TASK_VIEW ---------");
            });
        }
        else
        {
            owner.runOnUiThread(() -> {
                // ドーナ付与依頼
                owner.fetchDona();
            });
        }
    }

    // 商品購入リクエスト時に呼び出される
    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String pyrchase) {
        // Only logs; no purchase is handled here.
        DebugManager.printLog("--------- tapjoy onPurchaseRequest ---------");
    }

    // 報酬リクエスト時に呼び出される
    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String reward, int count) {
        // Only logs; the reward name and count are not used.
        DebugManager.printLog("--------- tapjoy onRewardRequest ---------");
    }

    // プレースメントをクリックした時に呼び出される
    @Override
    public void onClick(TJPlacement placement) {
    }
}
