/*
 * Static helpers for loading and shaping bitmaps, building and clearing cache folders, checking
 * Hangul final consonants, hashing to MD5 hex and zipping cached profile images. Cache paths come
 * from the service locator's external path or, when that is null, the app cache directory. The
 * create, clear and zip methods all start from those same paths. Network images load on a new
 * thread and are posted back through a Handler created on the caller's thread. The view tag is
 * used there to drop results for views whose URL has since changed.
 */
package jp.elbeza.ccnmsg.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;

public class CocoUtil {

	private static final String TAG = "CocoUtil";

	public static boolean isInstalledKakaoTalk(Context ctx) {
		return isInstalledApplication(ctx, "com.kakao.talk");
	}

	public static boolean isInstalledApplication(Context ctx, String name) {
		// getPackageInfo throws when the package is absent, so any exception maps to false.
		try {
			ctx.getPackageManager().getPackageInfo(name, 0);
			return true;
		} catch (Exception e) { // PackageManager.NameNotFoundException
			return false;
		}
	}

	@Deprecated
	public static void loadImage(final ImageView profile, final String url) {
		loadImage(profile, url, true);
	}

	public static void loadImage(final ImageView profile, final String url, boolean rounding) {

		// A Handler made with no arguments binds to the calling thread's Looper, so this must be
		// called from a thread that has one, normally the UI thread, where results are delivered.
		final Handler handler = new Handler();

		if (TextUtils.isEmpty(url)) {
			profile.setTag(null);
		} else {
			// The tag records which URL the view currently wants; a later call with another URL
			// replaces it, and the checks below compare against it to discard stale downloads.
			profile.setTag(url);
			new Thread() {
				public void run() {
					try {
						URL _url = new URL(url);
						InputStream is = _url.openConnection().getInputStream();
						// Corners are always cut with a 15-pixel radius, and the decoded bitmap is
						// recycled inside that call.
						final Bitmap b = createRoundedCornerBitmap(BitmapFactory.decodeStream(is), 15);

						if (url.equals(profile.getTag())) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Checked again on the UI thread because the tag can change
									// between posting and running; a stale bitmap is recycled
									// instead of shown.
									if (url.equals(profile.getTag())) {
										profile.setImageBitmap(b);
									} else {
										b.recycle();
									}
								}
							});
						} else {
							b.recycle();
						}
					} catch (Exception e) {

					}
				}
			}.start();
		}
	}

	/**
	 * CMng_CreateRoundedCornerBitmap - create RoundedCornerBitmap.
	 */
	public static Bitmap createRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// create a bitmap for the result
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// create a canvas
		Canvas canvas = new Canvas(output);

		// The input bitmap is recycled at the end, so callers must not use it afterwards. The
		// ARGB_8888 output keeps the cut corners transparent, since SRC_IN keeps source pixels
		// only where the rounded rectangle was drawn.
		Paint paint = new Paint();
		// create a rectangle that's exactly the size of the bitmap
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// create a rectangle with float coordinates
		RectF rectF = new RectF(rect);
		// corner radius
		final float roundPixels = pixels;

		paint.setAntiAlias(true);
		// paint entire canvas with trans
		canvas.drawARGB(0, 0, 0, 0);
		// specify the color to fill a canvas
		paint.setColor(0xff424242);
		// draw a round rect inside.
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
		// specify xfermode
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// paint
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// release the source bitmap
		bitmap.recycle();
		// return new bitmap
		return output;
	}

	public static Bitmap resizeBitmap(Bitmap _bp, int w, int h) {
		if (_bp == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(_bp, w, h, false);
	}

	public static Bitmap resizeBitmapRatio(Bitmap bp, int w, int h) {
		// Only the longer side's bound applies: landscape is capped by w, portrait and square by
		// h. Aspect ratio is kept and images are never enlarged. For example 800x600 with w=400
		// scales by 0.5 to 400x300, and 600x800 with h=400 gives 300x400.
		int Width = bp.getWidth();
		int Height = bp.getHeight();

		int newWidth = Width;
		int newHeight = Height;

		// calculate the scale

		if (Width > Height) {
			if (Width <= w) {
				newWidth = Width;
				newHeight = Height;
			} else {
				float scaleWidht = ((float) w) / Width;
				newWidth = w;
				newHeight = (int) (Height * scaleWidht);
			}
		} else {
			if (Height <= h) {
				newWidth = Width;
				newHeight = Height;
			} else {
				float scaleHeight = ((float) h) / Height;
				newWidth = (int) (Width * scaleHeight);
				newHeight = h;
			}
		}

		// resize the bit map
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bp, newWidth, newHeight, false);

		return resizedBitmap;
	}

	public static Bitmap resizeBitmapSquareFill(Bitmap bp, int w) {

		int Height = bp.getHeight();
		int Width = bp.getWidth();

		int newHeight = w;
		int newWidth = w;

		// The longer side becomes w and the other scales in proportion, so the result fits a
		// w-by-w square, enlarging small images too; e.g. width 200, height 100, w=50 gives 50x25.
		if (Height > Width) {
			newHeight = w;
			newWidth = (int) (((float) newHeight) * Width / Height);
		} else {
			newWidth = w;
			newHeight = (int) (((float) newWidth) * Height / Width);
		}

		Log.w(TAG, ">>>>>> height:" + Height + ", width:" + Width + ", newHeight:" + newHeight + ", newWidth:"
				+ newWidth);

		return Bitmap.createScaledBitmap(bp, newWidth, newHeight, false);
	}

	public static String getDownloadRscTmpDir() {
		String dir = CmsgServiceLocator.getInstance().getVersion().getExternalPath();
		// Falls back to the app's internal cache directory when no external path is set; the
		// trailing slash lets callers append subfolder names directly.
		if (dir == null) {
			dir = CmsgServiceLocator.getInstance().getApplication().getCacheDir().toString();
		}
		dir += "/cache/tmp/";
		return dir;
	}

	public static String getDownloadRscDir() {
		String dir = CmsgServiceLocator.getInstance().getVersion().getExternalPath();
		if (dir == null) {
			dir = CmsgServiceLocator.getInstance().getApplication().getCacheDir().toString();
		}
		dir += "/files/resouces/";
		return dir;
	}

	public static String getMiniProfileCacheDir() {
		return getDownloadRscTmpDir() + "miniprofile/";
	}

	public static void createMiniProfileCacheDir() {
		File cache_dir = new File(CocoUtil.getMiniProfileCacheDir());
		if (!cache_dir.exists()) {
			cache_dir.mkdirs();
		}
	}

	public static void clearMiniProfileCacheDir() {
		File cache_dir = new File(CocoUtil.getMiniProfileCacheDir());
		removeDir(cache_dir);
	}

	public static String getEmoticonCacheDir() {
		return getDownloadRscTmpDir() + "emoticon/";
	}

	public static void createEmoticonCacheDir() {
		File cache_dir = new File(CocoUtil.getEmoticonCacheDir());
		if (!cache_dir.exists()) {
			cache_dir.mkdirs();
		}
	}

	public static void clearEmoticonCacheDir() {
		File cache_dir = new File(CocoUtil.getEmoticonCacheDir());
		removeDir(cache_dir);
	}

	public static void removeDir(File file) {
		// Walks depth first, calling delete on each non-directory entry it reaches.
		if (file.isDirectory()) {
			String[] child = file.list();
			for (int i = 0; i < child.length; i++) {
				removeDir(new File(file, child[i]));
			}
		} else {
			file.delete();
		}
	}

	public static void displayFileStructure(File file) {
		if (file.isDirectory()) {
			String[] child = file.list();
			for (int i = 0; i < child.length; i++) {
				displayFileStructure(new File(file, child[i]));
			}
		}
	}

	public static boolean checkKoreanHasTail(String s) {
		// Hangul syllables fill U+AC00 to U+D7A3 in runs of 28, where offset 0 means no final
		// consonant: U+AC01 gives 1 % 28 = 1, true, while U+AC00 gives 0, false. A non-Hangul last
		// character returns false, and the string must be non-empty.
		int uniValue = s.codePointAt(s.length() - 1);
		return uniValue >= 0xAC00 && uniValue <= 0xD7A3 && (uniValue - 0xAC00) % 28 != 0;
	}

	public static String ReadCPUinfo() {
		ProcessBuilder cmd;
		String result = "";

		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[1024];
			int n;
			// Output is read in 1024-byte chunks, each decoded on its own with the default
			// charset; on IOException the text gathered so far is returned.
			while ((n = in.read(re)) != -1) {
				System.out.println(new String(re, 0, n));
				result = result + new String(re, 0, n);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static boolean isEmptyString(String string) {
		if (string == null || string.length() < 1)
			return true;
		return false;
	}

	public static Bitmap toGrayscale(Bitmap grayBitmap) {
		if (grayBitmap == null) {
			return null;
		}
		int height = grayBitmap.getHeight();
		int width = grayBitmap.getWidth();

		// RGB_565 has no alpha channel, so the result is opaque. Saturation 0 maps each pixel to
		// its gray level, and the input is not recycled.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(grayBitmap, 0, 0, paint);
		return bmpGrayscale;
	}

	public static byte[] createChecksum(byte[] data) throws Exception {
		MessageDigest complete = MessageDigest.getInstance("MD5");
		complete.update(data);
		return complete.digest();
	}

	public static String getMD5Checksum(byte[] data) throws Exception {
		byte[] md5chksum = createChecksum(data);
		// two hex digits per byte
		String msg = "";
		for (int i = 0; i < md5chksum.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 0x0A
			// becomes 266, "10a", then "0a". The result is 32 lowercase characters.
			msg += Integer.toString((md5chksum[i] & 0xff) + 0x100, 16).substring(1);
		}
		return msg;
	}

	public static byte[] zipMiniProfileFiles() throws IOException {

		String cache_dir = CocoUtil.getMiniProfileCacheDir();

		File file_mini = new File(cache_dir);

		// Returns null when the folder is missing or empty. Otherwise each file directly inside is
		// zipped in memory under its bare name, with its modification time.
		if (file_mini.exists() == true && file_mini.listFiles().length > 0) {
			File[] files = file_mini.listFiles();
			if (files.length <= 0) {
				return null;
			}

			ByteArrayOutputStream baop = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(baop);
			int BUFFER = 1024;
			byte[] buff = new byte[BUFFER];
			int count;
			for (File filein : files) {
				BufferedInputStream origin = new BufferedInputStream(new FileInputStream(filein));
				ZipEntry entry = new ZipEntry(filein.getName());
				entry.setTime(filein.lastModified());
				zos.putNextEntry(entry);
				while ((count = origin.read(buff, 0, BUFFER)) != -1) {
					zos.write(buff, 0, count);
				}
				zos.closeEntry();
				origin.close();
			}

			// finish writes the archive's trailing directory, so the bytes are taken only after
			// it.
			zos.finish();
			zos.close();
			baop.close();

			byte[] ret = baop.toByteArray();

			baop.close();

			return ret;
		}
		return null;
	}

	public static void deleteAllFiles(File file) {
		if (null == file) {
			return;
		}

		// Subfolders are emptied before delete is called on them, because a directory is removed
		// only when empty. The given root itself stays.
		for (File child : file.listFiles()) {
			if (child.isDirectory()) {
				deleteAllFiles(child); // 재귀함수로 하위 디렉토리의 파일 삭제
			}
			child.delete();
		}
	}

	public static void deleteAllDbFiles(Context ctx) {
		String[] names = ctx.databaseList();
		for (String name : names) {
			ctx.deleteDatabase(name);
		}
	}
}
