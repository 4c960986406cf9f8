/*
 * Plays short alarm sounds through a SoundPool, tracks a saved effect volume, and triggers
 * vibration. Each SFX_ID constant is an index shared by mSoundResIds, mSoundIds and mStreamIds,
 * and getSoundEffectId and getSoundEffectCode convert between these indexes and "csNN" names.
 * Samples load up front when isPreload is set, or the first time they are played. Play calls scale
 * by the volume held in mOption, which loadOption reads from default SharedPreferences and
 * saveOption writes back.
 */
package jp.elbeza.ccnmsg.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.pocketcolony.R;

/**
 * 各種サウンドを管理する.
 */
public class SoundEffectManager {
  /**
   * Preference key holding the effect volume as an integer level from 0 to MAX_VOLUME_LEVEL.
   */
  private final static String PREF_KEY_SFX_VOLUME = "sfx_volume";

  /** サウンドエフェクト用のSoundPool */
  private SoundPool mSoundEffects;

  private SoundOption mOption;
  private Context mContext;

  public static final int SFX_ID_ALARM_00 = 0;

  public static final int SFX_ID_ALARM_01 = 1;

  public static final int SFX_ID_ALARM_02 = 2;

  public static final int SFX_ID_ALARM_03 = 3;

  public static final int SFX_ID_ALARM_04 = 4;

  public static final int SFX_ID_ALARM_05 = 5;

  public static final int SFX_ID_ALARM_06 = 6;

  public static final int SFX_ID_ALARM_07 = 7;

  public static final int SFX_ID_ALARM_08 = 8;

  public static final int SFX_ID_ALARM_09 = 9;

  public static final int SFX_ID_ALARM_10 = 10;

  public static final int SFX_ID_ALARM_11 = 11;

  /**
   * Raw resources in SFX_ID order, so SFX_ID_ALARM_11 selects cknock.
   */
  private int[] mSoundResIds = {
      R.raw.cs00, R.raw.cs01, R.raw.cs02, R.raw.cs03, R.raw.cs04,
      R.raw.cs05, R.raw.cs06, R.raw.cs07, R.raw.cs08, R.raw.cs09,
      R.raw.cs10, R.raw.cknock
  };

  /**
   * SoundPool sample IDs per index; getSoundId treats an entry of 0 as not yet loaded.
   */
  private int[] mSoundIds;
  /**
   * Stream ID from the latest looping play of each index, kept so stopSoundEffects can stop it.
   */
  private int[] mStreamIds;

  private Vibrator mVibrator = null;

  public SoundEffectManager(Context context, boolean isPreload) {
    mContext = context;

    // At most three effects play at once, on the notification audio stream.
    mSoundEffects = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
    mSoundIds = new int[mSoundResIds.length];
    mStreamIds = new int[mSoundResIds.length];

    if (isPreload) {
      for (int i = 0; i < mSoundResIds.length; i++) {
        mSoundIds[i] = mSoundEffects.load(mContext, mSoundResIds[i], 1);
      }
    }

    // Runs after the pool exists, so mOption is set before any play call reads it.
    loadOption();
  }

  public void setOnLoadComleteListener(SoundPool.OnLoadCompleteListener listener) {
    mSoundEffects.setOnLoadCompleteListener(listener);
  }

  public SoundOption getSoundOption() {
    return mOption;
  }

  public String[] getSoundEffectsList() {
    return mContext.getResources().getStringArray(R.array.a_push_sound_names);
  }

  /**
   * Strips any extension, then matches by prefix: "cs03.ogg" becomes "cs03" and returns 3. Null,
   * empty or unmatched names return 0.
   */
  public int getSoundEffectId(String soundName) {
    int offset = 0;

    if (TextUtils.isEmpty(soundName)) {
      return 0;
    }

    try {
      offset = soundName.indexOf('.');
      // With no '.', indexOf gives -1 and substring throws; the catch keeps the whole name.
      soundName = soundName.substring(0, offset);
    } catch (IndexOutOfBoundsException e) {
    }

    if (soundName.startsWith("cs00")) {
      return SFX_ID_ALARM_00;
    } else if (soundName.startsWith("cs01")) {
      return SFX_ID_ALARM_01;
    } else if (soundName.startsWith("cs02")) {
      return SFX_ID_ALARM_02;
    } else if (soundName.startsWith("cs03")) {
      return SFX_ID_ALARM_03;
    } else if (soundName.startsWith("cs04")) {
      return SFX_ID_ALARM_04;
    } else if (soundName.startsWith("cs05")) {
      return SFX_ID_ALARM_05;
    } else if (soundName.startsWith("cs06")) {
      return SFX_ID_ALARM_06;
    } else if (soundName.startsWith("cs07")) {
      return SFX_ID_ALARM_07;
    } else if (soundName.startsWith("cs08")) {
      return SFX_ID_ALARM_08;
    } else if (soundName.startsWith("cs09")) {
      return SFX_ID_ALARM_09;
    } else if (soundName.startsWith("cs10")) {
      return SFX_ID_ALARM_10;
    } else if (soundName.startsWith("cknock")) {
      return SFX_ID_ALARM_11;
    } else {
      return SFX_ID_ALARM_00;
    }
  }

  /**
   * fileName must contain a '.', or substring throws here uncaught. The returned pool ID is not
   * stored in mSoundIds.
   */
  public long loadSound(String fileName) {
    int offset = 0;
    String filnameWithotExt = null;
    int resId = 0;
    long ret = 0;

    offset = fileName.indexOf('.');
    filnameWithotExt = fileName.substring(0, offset);
    resId = mContext.getResources().getIdentifier(filnameWithotExt, "raw", mContext.getPackageName());

    ret = mSoundEffects.load(mContext, resId, 1);

    return ret;
  }

  /**
   * 警告音を鳴らす
   *
   * @param soundId
   */
  public void playSoundEffects(int soundId) {
    int poolId = 0;

    if (mOption.getSfxVolume() == 0) {
      return;
    }

    if (soundId < 0 || soundId >= mSoundResIds.length) {
      return;
    }

    poolId = getSoundId(soundId);
    if (poolId == 0) {
      // ロードできなかった場合は何もしない
    } else {
      // 再生できるまで繰り返す
      int ret = 0;
      // play returns 0 while a freshly loaded sample is still decoding, so this retries every 20
      // ms and blocks the calling thread until a stream starts.
      while (ret == 0) {
        ret = mSoundEffects.play(poolId, mOption.getSfxVolume(), mOption.getSfxVolume(), 1, 0, 1.0f);
        DebugManager.logd("playing sound... " + ret);
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
        }
      }
    }
  }

  public void playSoundEffects(String soundName) {
    playSoundEffects(getSoundEffectId(soundName));
  }

  /**
   * Unlike the retrying overload, this makes a single play call, passing loop straight to
   * SoundPool (-1 repeats until stopped).
   */
  public void playSoundEffects(int soundId, int loop) {
    int soundresId = -1;
    int poolId = 0;

    if (mOption.getSfxVolume() == 0) {
      return;
    }

    if (soundId >= 0 && soundId < mSoundResIds.length) {
      soundresId = soundId;
    } else {
      return;
    }

    poolId = getSoundId(soundId);
    if (poolId == 0) {
      // ロードできなかった場合は何もしない
    } else {
      // Overwrites any earlier stream ID for this index, so only the newest stream can be stopped.
      mStreamIds[soundresId] = mSoundEffects.play(poolId, mOption.getSfxVolume(), mOption.getSfxVolume(), 1, loop, 1.0f);
    }
  }


  public void stopSoundEffects(int soundId) {
    int soundresId = -1;

    if (soundId >= 0 && soundId < mSoundResIds.length) {
      soundresId = soundId;
    } else {
      return;
    }

    // Uses the stream ID saved by the looping overload; it is still 0 if that overload never ran
    // for this index.
    mSoundEffects.stop(mStreamIds[soundresId]);
  }

  /*
   * 未ロードならロードしてSoundPoolのIDを返す
   */
  private int getSoundId(int id) {
    // Loads the sample lazily when the constructor did not preload it.
    if (mSoundIds[id] == 0) {
      mSoundIds[id] = mSoundEffects.load(mContext, mSoundResIds[id], 1);
    }

    return mSoundIds[id];
  }

  /**
   * Clamps to 0..MAX_VOLUME_LEVEL, so 15 becomes 10 and -2 becomes 0. The level is stored only in
   * memory until saveOption runs.
   */
  public void changeSfxVolume(int level) {
    if (level > SoundOption.MAX_VOLUME_LEVEL) {
      level = SoundOption.MAX_VOLUME_LEVEL;
    } else if (level < 0) {
      level = 0;
    }
    mOption.sfx_volume = level;
  }

  public void loadOption() {
    // Replaces mOption, so a SoundOption obtained earlier from getSoundOption no longer reflects
    // later changes.
    mOption = new SoundOption();

    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);

    // A missing preference yields level 10, which is full volume.
    mOption.sfx_volume = preference.getInt(PREF_KEY_SFX_VOLUME, 10);
  }

  public void saveOption() {
    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
    SharedPreferences.Editor edit = preference.edit();

    edit.putInt(PREF_KEY_SFX_VOLUME, mOption.sfx_volume);

    // commit writes synchronously on the calling thread.
    edit.commit();
  }

  public void vibrate(boolean long_vibe) {
    // The vibrator service is looked up once and then reused.
    if (mVibrator == null) {
      mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
    if (long_vibe) {
      mVibrator.vibrate(600);
    } else {
      mVibrator.vibrate(200);
    }
  }


  /**
   * Inverse of getSoundEffectId for indexes 0 to 10; index 11 (cknock) and any other value return
   * null.
   */
  public String getSoundEffectCode(int selectingSoundId) {
    switch (selectingSoundId) {
    case 0: return "cs00";
    case 1: return "cs01";
    case 2: return "cs02";
    case 3: return "cs03";
    case 4: return "cs04";
    case 5: return "cs05";
    case 6: return "cs06";
    case 7: return "cs07";
    case 8: return "cs08";
    case 9: return "cs09";
    case 10: return "cs10";
    default: return null;
    }
  }


  /*
   * 設定値クラス ---------------------------------------------------------------------
   */

  public static class SoundOption {

    /**
     * Volume levels run from 0 to this value and are divided by it to get a 0.0 to 1.0 gain.
     */
    public static final int MAX_VOLUME_LEVEL = 10;

    /** Bgm用音量 . */
    public int bgm_volume;

    /** サウンドエフェクト音量. */
    public int sfx_volume;

    /** BGM音量レベル取得. */
    public int getBgmVolume() {
      // bgm_volume is never assigned in this class, so it keeps its default of 0.
      return bgm_volume;
    }

    /** BGM音量実値取得. */
    public float getBgmVolumeF() {
      return (float) bgm_volume / (float) SoundOption.MAX_VOLUME_LEVEL;
    }

    /** 効果音音量実値取得. */
    public float getSfxVolume() {
      // Level 5 gives 5 / 10 = 0.5f, the gain passed to SoundPool.play for both channels.
      return (float) sfx_volume / (float) SoundOption.MAX_VOLUME_LEVEL;
    }

  }

}
