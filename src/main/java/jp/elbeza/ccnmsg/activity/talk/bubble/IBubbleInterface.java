package jp.elbeza.ccnmsg.activity.talk.bubble;

/**
 * 吹き出しからの操作をActivityに送るためのインターフェース.
 */
public interface IBubbleInterface {
    /**
     * メッセージリンクを開く.
     * @param link メッセージリンク
     */
    boolean openCmsgInnerLink(String link);
}
