/*
 * Groups the result models for the saved-coordination RPCs in UserItemThread: add binds to
 * CoordiSeq, info to CoordiInfo, detail to CoordiDetail, list to CoordList, and delete to the
 * outer class itself. The nested classes carry no logic and only give fields for binding.
 */
package jp.elbeza.pocketcolony.service.useritem;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;

public class CoordinationM extends ColonyBindResultModel {
    private static final long serialVersionUID = -3074255914097347297L;

    public static class CoordiSeq extends ColonyBindResultModel {
        private static final long serialVersionUID = -5749379631926573935L;

        public long coordseq;
    }

    public static class CoordiInfo extends ColonyBindResultModel {
        private static final long serialVersionUID = 4838244099313989749L;

        public int cnt;
        public int maxcnt;
        public int coordicnt;
    }

    public static class CoordiDetail extends ColonyBindResultModel {
        private static final long serialVersionUID = 8081947101525845321L;

        public boolean validyn;
        /**
         * Reuses AvatarM's Item and Face, so a detail has the same shapes as an avatar's worn
         * items and face parts.
         */
        public ArrayList<AvatarM.Item> useritemlist;
        public ArrayList<AvatarM.Face> facepartslist;
    }

    public static class CoordiThumb extends CoordiSeq {
        private static final long serialVersionUID = 5715074024893089074L;

        public int coordseq;
        public String photopath;
        public int version;
    }

    public static class CoordList extends ColonyBindResultModel {
        private static final long serialVersionUID = -8556268291755760615L;

        public int coordicnt;
        public int rowno;
        public int rowcnt;
        public String order;
        /**
         * Entries are CoordiThumb, each holding a saved coordination's photo path and version.
         */
        public ArrayList<CoordiThumb> coordinatelist;
    }
}
