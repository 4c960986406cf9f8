/*
 * Holds planetno and a list of VersionList rows, each carrying a shopid, an integer versionno and
 * an openyn string; both types extend ColonyBindResultModel.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ペットのバッジマスターのVo
 */

public class PetBadgeM extends ColonyBindResultModel{

	public int planetno;
    public ArrayList<VersionList> items;

    public static class VersionList extends ColonyBindResultModel {
        public String shopid;
        public int versionno;
        public String openyn;
    }
}
