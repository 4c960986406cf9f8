/*
 * Holds avatar data bound from server results (member id, update times, face parts and worn items)
 * and turns a chosen set of face parts and item keys into an UpdateItemModel request body.
 * getUpdateModel copies only the fields the update needs and numbers the items in list order.
 */
package jp.elbeza.pocketcolony.service.userinfo;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class AvatarM extends ColonyBindResultModel {
    private static final long serialVersionUID = -1347213190994144665L;

    public int mid;
    public long updatebath;
    public long updatetoilet;
    public long updatestomach;
    public long updatesleep;
    public ArrayList<Face> facepartslist;
    public ArrayList<Item> useritemlist;

    public static class ItemList extends ArrayList<Item> {
    }

    public static class Face extends ColonyBindResultModel {
        private static final long serialVersionUID = 1375217583303357144L;

        public String itemtype;
        public int itemno;
        public int coloridx;
        public String itemname;
    }

    public static class Item extends ColonyBindResultModel {
        private static final long serialVersionUID = 2420020724979637388L;

        public String itemname;
        public String itemtype;
        public int itemno;
        public int cbfchksum;
        public int pngchksum;
        public String fname;
    }

    /**
     * A null list leaves the matching field null, while an empty list gives an empty one. Face
     * copies keep itemtype, itemno and coloridx and drop itemname.
     */
    public static UpdateItemModel getUpdateModel(ArrayList<Face> faceParts, ArrayList<String> items) {
        UpdateItemModel model = new UpdateItemModel();

        if (faceParts != null) {
            model.faceitems = new ArrayList<>();

            for (int i = 0; i < faceParts.size(); i++) {
                Face face = faceParts.get(i);
                UpdateItemModel.FaceParts faceParts_ = new UpdateItemModel.FaceParts();
                faceParts_.coloridx = face.coloridx;
                faceParts_.itemno = face.itemno;
                faceParts_.itemtype = face.itemtype;

                model.faceitems.add(faceParts_);
            }
        }

        if (items != null) {
            model.items = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                // Each key must be a number, an underscore, then a type. For example "12_abc"
                // gives itemno 12 and itemtype "abc", and any further parts are ignored. A key
                // without an underscore throws ArrayIndexOutOfBoundsException, and a non-numeric
                // first part throws NumberFormatException.
                String[] splitItem = items.get(i).split("_");

                UpdateItemModel.Item item = new UpdateItemModel.Item();
                // orderidx is the key's position in the input list, so the caller's list order
                // becomes the order sent.
                item.orderidx = i;
                item.itemno = Integer.parseInt(splitItem[0]);
                item.itemtype = splitItem[1];

                model.items.add(item);
            }
        }


        return model;
    }

    public static class UpdateItemModel {
        public ArrayList<FaceParts> faceitems;
        public ArrayList<Item> items;

        public static class FaceParts {
            public String itemtype;
            public int itemno;
            public int coloridx;
        }

        public static class Item {
            public int orderidx;
            public String itemtype;
            public int itemno;
        }
    }
}
