/*
 * Serializable container for settings in two groups: three integer values and four strings for S3
 * upload, set and read through public fields. Each nested group is Serializable too, so the outer
 * object serializes with its contents.
 */
package jp.elbeza.ccnmsg.service.setting;

import java.io.Serializable;

public class CmsgSettingModel implements Serializable {
	
	public Defaultsetting defaultsetting; /**< デフォルト値 */
	public Uploads3setting uploads3setting; /**< S3アップロード */
	
	public static class Defaultsetting implements Serializable{
		public int servicefriend_chksecs;
		public int servicefriendtalkunused_chksecs;
		public int message_reload_secs;
	}
	
	public static class Uploads3setting implements Serializable{
		public String s3region;
		public String s3bucket;
		public String s3accesskey;
		public String s3secret;
	}
}
