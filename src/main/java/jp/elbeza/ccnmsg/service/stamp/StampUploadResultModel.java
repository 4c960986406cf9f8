/*
 * Paths and key of one uploaded stamp.
 */
package jp.elbeza.ccnmsg.service.stamp;

/**
 * Response of a stamp upload (top level fields).
 */
public class StampUploadResultModel
{
	/** index of the uploaded stamp in the uploader's list, as sent */
	public int executeid;
	public String ORGIMG_PATH;
	public String THUMB_PATH;
	/**
	 * key the server gave the stamp
	 */
	public String STAMP_KEY;
}
