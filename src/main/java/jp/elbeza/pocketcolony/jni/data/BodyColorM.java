package jp.elbeza.pocketcolony.jni.data;

/**
 * Color of one body part, handed to the native engine (as JSON).
 */
public class BodyColorM {

    /**
     * 部位 (ColonianColorSet.BODY_COLOR_TYPES の値).
     */
    public int bodyColorType;

    /**
     * 色インデックス.
     */
    public int colorIdx;
}
