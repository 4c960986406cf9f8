package jp.elbeza.pocketcolony.jni.data;

/**
 * 料理後に食べる料理の情報.
 */
public class RecipeEatFoodM {

    /**
     * フード区分か (1: フード).
     */
    public int isFood;

    /**
     * アイテム種別.
     */
    public String itemtype;

    /**
     * アイテムNO.
     */
    public int itemno;
}
