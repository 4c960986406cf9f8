/*
 * Plain value holder with four public fields and no behavior.
 */
package jp.elbeza.pocketcolony.activity.invite;

public class QrCodeVo {
  public int version;
  public String rkey;
  public String appname;
  public String enckey;
}
