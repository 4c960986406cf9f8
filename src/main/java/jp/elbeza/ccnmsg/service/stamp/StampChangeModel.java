/*
 * Publish and unpublish entries, with the server's changed keys.
 */
package jp.elbeza.ccnmsg.service.stamp;

/**
 * Stamp publication changes: the entries sent (StampUploadModel) and the stamps the server reports
 * changed (StampModifiedModel).
 */
public class StampChangeModel
{
	/** a stamp the server made public */
	public static class StampModifiedModel
	{
		public String skey;
	}

	/** one stamp of a publish (uuid, image, thumb) or unpublish (skey) request */
	public static class StampUploadModel
	{
		/**
		 * Set on publish entries; skey stays null there, and on unpublish only skey is set.
		 */
		public String uuid;
		public String image;
		public String thumb;
		public String skey;
	}
}
