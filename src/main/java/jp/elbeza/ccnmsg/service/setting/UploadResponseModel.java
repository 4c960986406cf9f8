/*
 * Server paths of an uploaded image.
 */
package jp.elbeza.ccnmsg.service.setting;

/**
 * Paths of an uploaded talk image ("data"."images" of the upload response).
 */
public class UploadResponseModel
{
	public String ORGIMG_PATH;
	public String THUMB_PATH;
}
