package jp.elbeza.pocketcolony;

public final class Manifest {

    public static final class permission {
        /**
         * Permission name scoped to this package for cloud-to-device messages.
         */
        public static final String C2D_MESSAGE = "jp.elbeza.pocketcolony.permission.C2D_MESSAGE";
        /**
         * Signature permission that keeps receivers registered below API 33 to this app's broadcasts.
         */
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "jp.elbeza.pocketcolony.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
