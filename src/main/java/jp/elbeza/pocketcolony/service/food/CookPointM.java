/*
 * Result model that adds an int point and a boolean isGift to ColonyBindResultModel.
 */
package jp.elbeza.pocketcolony.service.food;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class CookPointM extends ColonyBindResultModel {
    private static final long serialVersionUID = -3904165789308040510L;
    
    public int point;
    
    public boolean isGift;

}
