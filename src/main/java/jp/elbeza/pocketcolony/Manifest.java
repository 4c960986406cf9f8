package jp.elbeza.pocketcolony;

public final class Manifest {

    public static final class permission {
        /**
         * Permission name scoped to this package for cloud-to-device messages.
         */
        public static final String C2D_MESSAGE = "jp.elbeza.pocketcolony.permission.C2D_MESSAGE";
    }
}
