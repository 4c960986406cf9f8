/*
 * Builds image URLs from PocketColonyDirector's server image path, an upload folder and a
 * directory segment from UploadUtil.makeDirPathWithMid.
 */
package jp.elbeza.pocketcolony.utility;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;

public class ProfileImgUtil {

	public static String getUrl(int mid) {
		return getUrl(mid, null);
	}
	
	/**
	 * 返すURLは
	 * {path}/upload/COLONYPHOTO/{dir}/{mid}[_{type}].png
	 * @param mid
	 * @param type
	 */
	public static String getUrl(int mid, String type) {
		// For mid 123 and type "profile", the result is
		// {serverImgPath}/upload/COLONYPHOTO/{dir}/123_profile.png. A null or unlisted type adds
		// no suffix.
		String url = PocketColonyDirector.getInstance().getServerImgPath()
				+ "/upload/COLONYPHOTO/";

		// (*)ディレクトリパス作成
		url = url + UploadUtil.makeDirPathWithMid(mid);

		url = url + "/" + mid;
		
		if("profile".equals(type)) {
			url += "_profile";
		}
		else if("body".equals(type)) {
			url += "_body";
		}
		else if("body_thumb".equals(type)) {
			url += "_body_thumb";
		}
		
		url = url + ".png";
		
		return url;
	}

	public static String getCoordinationUrl(int colonyId, String url) {
		return getCoordinationUrl(colonyId, url, false);
	}
	
	public static String getCoordinationUrl(int colonyId, String url, boolean is_room) {
		String path = "/upload/";
		// is_room picks the room folder; otherwise the plain coordination folder is used.
		if(is_room) {
			path += "ROOMCOORDPHOTO/";
		}else {
			path += "COORDPHOTE/";
		}
		return makeCoordinationUrl(colonyId, url, path);
	}
	
	public static String getColonyCoordinationUrl(int colonyId, String url) {
		String path = "/upload/COLONYCOORDPHOTO/";
		return makeCoordinationUrl(colonyId, url, path);
	}

	/**
	 * Joins the server path, the folder, the directory segment, colonyId and the file name as
	 * {serverImgPath}{path}{dir}/{colonyId}/{url}, appending url as given.
	 */
	private static String makeCoordinationUrl(int colonyId, String url, String path) {
		String result = PocketColonyDirector.getInstance().getServerImgPath() + path;

		// (*)ディレクトリパス作成
		result = result + UploadUtil.makeDirPathWithMid(colonyId);

		result = result + "/" + colonyId;

		result = result + "/" + url;

		return result;
	}
}
