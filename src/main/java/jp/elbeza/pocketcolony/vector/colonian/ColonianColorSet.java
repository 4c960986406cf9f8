/*
 * Gives each body color slot a fixed integer index, from hair at 0 through body at 5, read back
 * through getValue.
 */
package jp.elbeza.pocketcolony.vector.colonian;

public class ColonianColorSet {
	public enum BODY_COLOR_TYPES {
		HAIR_COLOR(0),
		EYEBROW_COLOR(1),
		EYE_COLOR(2),
		MOUTH_COLOR(3),
		CHEEK_COLOR(4),
		BODY_COLOR(5);

		private final int value;
		private BODY_COLOR_TYPES(int value) {
			 this.value = value;
		}
		public int getValue() {
			 return value;
		}
	};
}
