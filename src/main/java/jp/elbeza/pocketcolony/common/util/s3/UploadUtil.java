/*
 * Builds each upload's file name in a public send method, adds the folder and the user's mid in
 * upload, and sends the bytes in put through HttpUtils, counting any 2xx answer as success. The
 * mid is read from PocketColonyDirector on every call, so the current user must be known before an
 * upload. Nothing is thrown to callers: failures are logged, and the caller sees null or false.
 */
package jp.elbeza.pocketcolony.common.util.s3;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.HttpUtils;

/**
 * Uploads of the game's images, each an HTTP PUT of the file to
 * {upload path}/{folder}/{dir}/{mid}/{file} (the photos of a colony: .../{dir}/{mid}{suffix}.png),
 * the layout ProfileImgUtil reads them back from under {image path}/upload. {dir} is
 * makeDirPathWithMid(mid). The upload path is the director's (getServerUploadPath).
 * The send methods return the uploaded file's name (what ProfileImgUtil appends to that layout,
 * e.g. the "photopath" of a coordination), or null when the upload failed.
 */
public class UploadUtil {

	private static final String tag = UploadUtil.class.getSimpleName();

	/** suffix of a colony photo's file name: NONE adds nothing, the others their name */
	public enum ColonyPhotoSuffix {
		NONE, _body, _profile, _body_thumb;

		/**
		 * For example, mid 12345 with _body_thumb gives "12345_body_thumb.png", and with NONE
		 * gives "12345.png".
		 */
		String suffix() {
			return this == NONE ? "" : name();
		}
	}

	/** suffix of a coordination photo's file name */
	public enum CoodiPhotoSuffix {
		_thumb
	}

	/**
	 * Folder number of a user's uploads: the mid's last three digits.
	 */
	public static int makeDirPathWithMid(int mid) {
		// For example, mid 12345 gives folder 345, so users are spread over at most 1000 folders
		// and many users share each one.
		return mid % 1000;
	}

	/**
	 * URL of a pokeshot saved as "BBSPOKESHOT/{dir}/{mid}/{name}": its preview or the full image.
	 */
	public static String makePokeshotUrl(String img, boolean isPreview) {
		// For example, img "BBSPOKESHOT/345/12345/a" with isPreview gives {image
		// path}/upload/BBSPOKESHOT/345/12345/a_preview.png.
		return PocketColonyDirector.getInstance().getServerImgPath() + "/upload/" + img + (isPreview ? "_preview.png" : ".png");
	}

	/**
	 * Sends a pokeshot file of the user as BBSPOKESHOT/{dir}/{mid}/{fileName}.
	 */
	public static boolean sendPokeshowImage(String fileName, File file) {
		try {
			// The buffer is sized from the file's length. A single read may return fewer bytes, so
			// the loop keeps reading until the buffer is full or read reports end of stream (-1).
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				int n;
				while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
					off += n;
				}
			} finally {
				// The stream is closed in finally, so a failing read does not leave it open.
				in.close();
			}
			// Only success is reported: the uploaded name that upload returns is dropped here.
			return upload(PocketColonyDirector.getInstance().getServerUploadPath(), "BBSPOKESHOT", fileName, data) != null;
		} catch (Exception e) {
			DebugManager.printError(tag, "sendPokeshowImage", e);
			return false;
		}
	}

	public static String sendColonyPhotoImage(String uploadPath, ColonyPhotoSuffix suffix, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		String fileName = mid + suffix.suffix() + ".png";
		// Unlike upload, the path has no {mid} folder and the name depends only on mid and suffix,
		// so every upload of one suffix goes to the same URL.
		return put(uploadPath + "/COLONYPHOTO/" + makeDirPathWithMid(mid) + "/" + fileName, data) ? fileName : null;
	}

	public static String sendCoodiFashionImage(String uploadPath, CoodiPhotoSuffix suffix, long time, byte[] data) {
		// For example, time 42 with _thumb gives "42_thumb.png".
		return upload(uploadPath, "COORDPHOTE", time + suffix.name() + ".png", data);
	}

	public static String sendCoordiRoomImage(String uploadPath, CoodiPhotoSuffix suffix, long time, byte[] data) {
		return upload(uploadPath, "ROOMCOORDPHOTO", time + suffix.name() + ".png", data);
	}

	public static String sendCoordiColonyImage(String uploadPath, CoodiPhotoSuffix suffix, long time, byte[] data) {
		return upload(uploadPath, "COLONYCOORDPHOTO", time + suffix.name() + ".png", data);
	}

	public static String sendCoordiEventImage(String uploadPath, int eventId, CoodiPhotoSuffix suffix, long time, byte[] data) {
		// For example, eventId 7, time 42 and _thumb give "7_42_thumb.png".
		return upload(uploadPath, "EVENTCOORDPHOTO", eventId + "_" + time + suffix.name() + ".png", data);
	}

	/**
	 * The room's (roomType) or the colony's photo for an event; notCapture is part of the name.
	 */
	public static String sendRoomCoordiEventImage(String uploadPath, int notCapture, int eventId, byte[] data, boolean roomType) {
		// The time in the name is taken when the method is called, not from the caller, so two
		// calls give different names.
		return upload(uploadPath, roomType ? "EVENTROOMCOORDPHOTO" : "EVENTCOLONYCOORDPHOTO",
				eventId + "_" + notCapture + "_" + System.currentTimeMillis() + ".png", data);
	}

	public static String sendCalendarImage(String uploadPath, long time, byte[] data) {
		return upload(uploadPath, "CALENDARPHOTO", time + ".png", data);
	}

	public static String sendDiaryImage(String uploadPath, long time, byte[] data) {
		// The ".jpg" ending makes put send this upload as image/jpeg.
		return upload(uploadPath, "DIARYPHOTO", time + ".jpg", data);
	}

	private static String upload(String uploadPath, String folder, String fileName, byte[] data) {
		int mid = PocketColonyDirector.getInstance().getMyMid();
		// For example, mid 12345 and folder CALENDARPHOTO give
		// {uploadPath}/CALENDARPHOTO/345/12345/{fileName}, and the method returns fileName when
		// the PUT succeeds.
		return put(uploadPath + "/" + folder + "/" + makeDirPathWithMid(mid) + "/" + mid + "/" + fileName, data) ? fileName : null;
	}

	/**
	 * A URL without a scheme of its own is sent with http://.
	 *
	 * @return whether the server answered 2xx
	 */
	private static boolean put(String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			// The content type follows the URL's ending: ".png" is sent as image/png, and anything
			// else as image/jpeg.
			conn = HttpUtils.send(url, "PUT", url.endsWith(".png") ? "image/png" : "image/jpeg", data);
			int status = conn.getResponseCode();
			DebugManager.printLog(tag, "upload " + url + " : " + status);
			// For example, 200 and 204 both give 2 and count as success; 304 or 404 count as
			// failure.
			return status / 100 == 2;
		} catch (Exception e) {
			DebugManager.printError(tag, "upload " + url, e);
			return false;
		} finally {
			if (conn != null) {
				// The connection is disconnected in every case, including after an exception.
				conn.disconnect();
			}
		}
	}
}
