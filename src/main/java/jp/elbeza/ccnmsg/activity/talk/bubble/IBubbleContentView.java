/*
 * Contract for the content shown inside a talk bubble. The bubble hands over itself, the message
 * model, a color theme and whether the current user sent the message through setContentData. It
 * then asks the content for its background mode, its interactive view, click handling, edit menu
 * items and their actions, and unlocking on tap response. It uses getType for the content kind.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.view.View;
import android.widget.FrameLayout;

import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.service.talk.TalkModels;

public interface IBubbleContentView {

    public enum BackgroundMode {
        NONE,
        FULL,
        WRAP,
    }

    public void setContentData(
            TT_TalkBubble base,
            final TalkModels.TalkMessageModel model,
            CmsgTalkRoomUiSetting.BubbleColorTheme colorTheme,
            boolean isCurrentUser);

    public void setBubble(TT_TalkBubble base);

    public int getType();

    /**
     * コンテンツの種類に応じて、表示背景を変える.
     * @return 背景の種類
     */
    public BackgroundMode getBackgroundMode();

    /**
     * 操作可能なViewを取得する.
     * @return コンテンツに対応した操作可能なView
     */
    public View getInteractiveView();

    /**
     * コンテンツがクリックされた時.
     * @param longClick 長押しか
     * @param talkroomId トークルームID
     */
    public void onClicked(boolean longClick, long talkroomId);

    // 編集項目の表示.
    public CharSequence[] getEditItems();
    // 編集項目のアクション.
    public void doEditButtonAction(int button);


    /**
     * ロックが解除された表示.
     * @param content コンテンツ全体を取り巻くコンテナViewGroup
     */
    public void displayUnlockedState(final FrameLayout content);

    /**
     * TapResponse時のロック解除の処理.

     * @return true...完了/false...失敗
     */
    boolean unlockContent(TalkModels.TalkMessageModel model);
}
