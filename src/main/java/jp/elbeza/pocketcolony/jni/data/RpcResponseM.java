package jp.elbeza.pocketcolony.jni.data;

/**
 * サーバーとの通信後の結果.
 */
public class RpcResponseM {

    /**
     * リクエストタグ
     */
    public int requestTag;

    /**
     * 返信文字列
     */
    public String response;
}
