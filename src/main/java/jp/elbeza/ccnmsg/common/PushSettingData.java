/*
 * A plain serializable holder that is read and written as a whole. serialVersionUID is fixed at 1,
 * so files written earlier still deserialize as long as the fields stay compatible.
 */
package jp.elbeza.ccnmsg.common;

import java.io.Serializable;

/**
 * Push settings of the messenger, kept by CocoDirector in the file "push.dat" (Java
 * serialization). A new one (no file yet) has every notification on and the default sound.
 */
public class PushSettingData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** push notifications of messages on */
	public boolean pushyn = true;
	/** notification sound code, e.g. "cs00" (SoundEffectManager); null: the default one */
	public String pushsound = null;
	/** notifications while the app is in front on */
	public boolean inapppushyn = true;
	/** sound for notifications while the app is in front */
	public boolean inapppushsound = true;
}
