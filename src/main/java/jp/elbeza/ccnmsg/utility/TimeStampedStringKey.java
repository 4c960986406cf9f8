/*
 * Holds a string key plus a timestamp and a pinned flag, with equality and hash taken from the
 * string alone.
 */
package jp.elbeza.ccnmsg.utility;

/**
 * Key of IconImageCacheManager: a string with the time it was put in and a pin of the snapshot.
 * Only key takes part in equals and hashCode, so a new key of the same string finds the entry.
 */
public class TimeStampedStringKey
{
	public String key;
	/**
	 * time and pinned can change while the key sits in a hash map without breaking lookups.
	 * Changing key would leave the entry in the wrong bucket.
	 */
	public long time;
	public boolean pinned = false;

	public TimeStampedStringKey() {
	}

	public TimeStampedStringKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TimeStampedStringKey)) {
			return false;
		}
		String other = ((TimeStampedStringKey) o).key;
		// Two keys with null strings are equal, which matches hashCode's 0 for null.
		return key == null ? other == null : key.equals(other);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
