package jp.elbeza.pocketcolony.jni.data;

/**
 * アイテムリスト.
 */
public class ItemListM {

    /**
     * 所有者のニックネーム.
     */
    public String nickname;

    /**
     * 所有者ID.
     */
    public int ownmid;
}
