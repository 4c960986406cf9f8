/*
 * Holds the thumbnail and photo URLs that Gson maps from the profile-image RPC response.
 */
package jp.elbeza.ccnmsg.service.registration;

import java.io.Serializable;

public class ProfileImageData implements Serializable {
    public String photothumburl, photourl;
}
