/*
 * Builds the app's resource directory paths from the application context and app info, and deletes
 * or measures files under them. Path getters return strings ending in a slash, so callers append
 * relative names directly. The disk-space check creates the download directory before measuring
 * it. The removal methods walk a tree depth first, deleting children before their parent, because
 * a directory can only be deleted once it is empty.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;

public class FileUtil {

	/**
	 * Set on the first getDownloadRscDirFile call and reused after that.
	 */
	private static File downloadDir;

	/**
	 * The cache directory followed by "/cache/tmp/". Nothing is created on disk here.
	 */
	public static String getDownloadRscTmpDir() {
		Context context = CommonServiceLocator.getInstance().getApplication();
		String path = context.getCacheDir().toString();
		DebugManager.printLog("DIRECTORY - getDownloadRscTmpDir : " + path + "/cache/tmp/");
		return path + "/cache/tmp/";
	}

	public static String getDownloadRscDir() {
		Context context = CommonServiceLocator.getInstance().getApplication();
		String path = context.getFilesDir().toString();
		DebugManager.printLog("DIRECTORY - getDownloadRscDir : " + path + "/files/resources/");
		return path + "/files/resources/";
	}
	
	public static String getExternalRscDir(){
	    String path = CommonServiceLocator.getInstance().getAppInfo().getExternalPath();
	    DebugManager.printLog("DIRECTORY - getExternalRscDir : " + path + "/files/resources/");
	    return path + "/files/resources/";
	}
	
	public static File getDownloadRscDirFile() {
		if (downloadDir == null) {
			downloadDir = new File(getDownloadRscDir());
		}
		return downloadDir;
	}

	/**
	 * Returns whether the directory existed before the call, not whether mkdir succeeded. mkdir
	 * creates only the last level, so the parent must already exist.
	 */
	public static boolean isExistDirector(File directory, boolean create) {
		boolean rtn = directory.exists();
		if (create && !rtn) {
			directory.mkdir();
		}
		return rtn;
	}

	public static boolean isEnoughDiskSpaceOfDownloadRscDir(long space) {
		return hasEnoughDiskSpace(getDownloadRscDirFile(), space);
	}

	private static boolean hasEnoughDiskSpace(File file, long space) {
		// getUsableSpace reports 0 for a path that does not exist, so the directory is created
		// first.
		isExistDirector(file, true);
		long usableSpace = 0;
		// File.getUsableSpace exists from API 9. Older devices multiply block size by free blocks.
		if (Build.VERSION.SDK_INT > 8) {
			usableSpace = file.getUsableSpace();
		} else {
			StatFs statFs = new StatFs(file.getPath());
			usableSpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
		}
		// Equal counts as enough: usable 100 with space 100 returns true.
		return usableSpace < space ? false : true;
	}

	public static void removeDir(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
			    removeDir(f);
			}
		}
		if (!file.delete()) {
			DebugManager.printLog("removeDir remove fail :" + file.getName());
		}
	}

	/**
	 * count is a budget of deletions, and each attempt uses one even if it fails. With count 2 and
	 * a directory holding files a and b: a leaves 1, b leaves 0, and the method returns 0 inside
	 * the loop without deleting the directory.
	 */
	public static int removeDirLimited(File file, int count) {
		if (count <= 0) {
			return 0;
		}
		if (!file.exists()) {
			return 0;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				count = removeDirLimited(f, count);
				if (count <= 0) {
					return 0;
				}
			}
		}

		if (!file.delete()) {
			DebugManager.printLog("removeDirLimited remove fail :" + file.getName());
		}
		count--;

		return count;
	}

	public static void removeFilesInDirectory(File file, long time) {
		boolean isDir = file.isDirectory();
		if (isDir) {
			File[] files = file.listFiles();
			for (File f : files) {
				removeFilesInDirectory(f, time);
			}
		}
		// Only files are deleted. Directories stay even when empty. A lastModified of 0 means the
		// time is unknown, so such files are kept.
		if (!isDir && (file.lastModified() > 0) && (file.lastModified() < time)) {
			if (!file.delete()) {
				DebugManager.printLog("removeFilesInDirectory remove fail :" + file.getAbsolutePath());
			}
		}
	}

	public static void removeDirWithWhiteList(File file, ArrayList<String> whiteList) {
		String fullPath = file.getAbsolutePath();
		for (String white : whiteList) {
			// A match on the end of the absolute path keeps that entry and its whole subtree.
			if (fullPath.endsWith(white)) {
				DebugManager.printLog("#####---------- white dir = " + fullPath + " ---------");
				return;
			}
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
                removeDirWithWhiteList(f, whiteList);
            }
		}
		
        // An ancestor of a kept entry stays non-empty, so its delete fails and is only logged.
        if (!file.delete()) {
        	DebugManager.printLog("removeDir remove fail :" + file.getName());
        }
	}
}
