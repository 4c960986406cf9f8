/*
 * Keeps the user's sound settings in one lazily loaded SoundOption held in a static field, and
 * passes each sound request to a native method through a Runnable handed to
 * JNIInterface.runSafeOnGLThread. The volume and season-BGM setters update the cached settings
 * before posting the native call, so a change is remembered even when the call is dropped; only
 * saveOption writes the settings to SharedPreferences. pushBgm and popBgm pair up to switch the
 * BGM for a while and then return to the earlier one.
 */
package jp.elbeza.pocketcolony.jni;

import android.content.SharedPreferences;

import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;

/**
 * Sound of the game, played by the native engine: every call is posted to the GL thread (and
 * dropped while there is no game activity, see JNIInterface.runSafeOnGLThread). The user's sound
 * settings are kept here and saved by saveOption.
 */
public class SoundHelper {

	/** When true, popBgm leaves the current BGM playing. */
	public static boolean ignore_pop_bgm = false;

	/**
	 * Cache filled by the first getSoundOption that can read the settings. The setters change it
	 * in memory only.
	 */
	private static SoundOption option;

	/** The user's sound settings; volumes are levels 0 to MAX_VOLUME_LEVEL. */
	public static class SoundOption {
		/**
		 * This is both the upper bound of clamp and the divisor that turns a level into the
		 * engine's 0 to 1 volume.
		 */
		public static final int MAX_VOLUME_LEVEL = 10;

		public int bgm_volume = MAX_VOLUME_LEVEL;
		public int sfx_volume = MAX_VOLUME_LEVEL;
		public boolean season_bgm_enable = true;
	}

	/**
	 * The settings saved by saveOption (full volumes and the season BGM on the first time), or null
	 * before the application's settings can be read.
	 */
	public static SoundOption getSoundOption() {
		if (option == null) {
			SharedPreferences config = CommonServiceLocator.getInstance().getConfig();
			// A missing config is not cached, so a later call tries again.
			if (config == null) {
				return null;
			}
			SoundOption opt = new SoundOption();
			opt.bgm_volume = config.getInt("sound_bgm_volume", SoundOption.MAX_VOLUME_LEVEL);
			opt.sfx_volume = config.getInt("sound_sfx_volume", SoundOption.MAX_VOLUME_LEVEL);
			opt.season_bgm_enable = config.getBoolean("sound_season_bgm_enable", true);
			// The cache is set only after all three values are read, so no half-filled settings
			// are ever returned.
			option = opt;
		}
		return option;
	}

	/**
	 * Does nothing while the settings cannot be read.
	 */
	public static void saveOption() {
		SoundOption opt = getSoundOption();
		if (opt == null) {
			return;
		}
		SharedPreferences.Editor editor = CommonServiceLocator.getInstance().getConfig().edit();
		editor.putInt("sound_bgm_volume", opt.bgm_volume);
		editor.putInt("sound_sfx_volume", opt.sfx_volume);
		editor.putBoolean("sound_season_bgm_enable", opt.season_bgm_enable);
		// commit writes to storage before returning, on the calling thread.
		editor.commit();
	}

	private static int clamp(int level) {
		// For example, 15 becomes 10 and -3 becomes 0.
		return Math.max(0, Math.min(SoundOption.MAX_VOLUME_LEVEL, level));
	}

	/**
	 * Sets the BGM volume level (0 to 10) and plays at it; saveOption keeps it.
	 */
	public static void changeMusicVolume(int level) {
		// Copied into a final local so the Runnable uses the clamped value.
		final int lv = clamp(level);
		SoundOption opt = getSoundOption();
		if (opt != null) {
			opt.bgm_volume = lv;
		}
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				// The cast comes before the division, so level 7 gives 0.7f; integer division
				// would give 0 for every level below 10.
				nativeChangeMusicVolume((float) lv / SoundOption.MAX_VOLUME_LEVEL);
			}
		});
	}

	/**
	 * Sets the sound effect volume level (0 to 10); saveOption keeps it.
	 */
	public static void changeSfxVolume(int level) {
		// Same steps as changeMusicVolume, for the sound effect level.
		final int lv = clamp(level);
		SoundOption opt = getSoundOption();
		if (opt != null) {
			opt.sfx_volume = lv;
		}
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativeChangeSfxVolume((float) lv / SoundOption.MAX_VOLUME_LEVEL);
			}
		});
	}

	/**
	 * Plays the BGM at a volume level for a while (e.g. 0 while an ad or a web page is shown)
	 * without changing the user's setting.
	 */
	public static void changeMusicActionVolume(final int level, final float duration) {
		// The level is passed to the engine as given, with no clamping or scaling, and the saved
		// settings are left alone.
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativeChangeMusicActionVolume(level, duration);
			}
		});
	}

	public static void setSeasonBGMEnabled(final boolean enabled) {
		// Kept in the cached settings before the native call is posted.
		SoundOption opt = getSoundOption();
		if (opt != null) {
			opt.season_bgm_enable = enabled;
		}
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativeSetSeasonBGMEnabled(enabled);
			}
		});
	}

	public static void playSoundEffects(String path) {
		// Defaults to an effect that is not preloaded.
		playSoundEffects(path, false);
	}

	/**
	 * @param preloaded the effect is one the engine loads in advance (the files under "sounds/pre/")
	 */
	public static void playSoundEffects(final String path, final boolean preloaded) {
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativePlaySoundEffects(path, preloaded);
			}
		});
	}

	public static void pauseBgm() {
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativePauseBgm();
			}
		});
	}

	public static void resumeBgm() {
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativeResumeBgm();
			}
		});
	}

	/**
	 * Plays path as the BGM, keeping the current one to come back to with popBgm.
	 */
	public static void pushBgm(final String path) {
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativePushBgm(path);
			}
		});
	}

	/**
	 * Ends the BGM path pushed by pushBgm and plays the one before it again, unless ignore_pop_bgm.
	 */
	public static void popBgm(final String path) {
		// The flag is read when popBgm is called, not when the Runnable runs.
		if (ignore_pop_bgm) {
			return;
		}
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativePopBgm(path);
			}
		});
	}

	/**
	 * Implemented by the native engine. They are called only from the Runnables above, so they
	 * always run on the GL thread.
	 */
	private static native void nativePlaySoundEffects(String path, boolean preloaded);
	private static native void nativePauseBgm();
	private static native void nativeResumeBgm();
	private static native void nativePushBgm(String path);
	private static native void nativePopBgm(String path);
	private static native void nativeChangeMusicVolume(float volume);
	private static native void nativeChangeSfxVolume(float volume);
	private static native void nativeChangeMusicActionVolume(int level, float duration);
	private static native void nativeSetSeasonBGMEnabled(boolean enabled);
}
