/*
 * A plain holder with public fields only: items lists the files, and each Item carries its key and
 * an int checksum.
 */
package jp.elbeza.pocketcolony.jni.data;

import java.util.ArrayList;

/**
 * Files the native engine is asked to download (as JSON).
 */
public class DownloadM {

    /**
     * ダウンロードするファイル.
     */
    public ArrayList<Item> items;

    public static class Item {

        /**
         * ファイルのキー.
         */
        public String key;

        /**
         * チェックサム.
         */
        public int chksum;
    }
}
