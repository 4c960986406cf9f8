package jp.elbeza.pocketcolony.utility;

/**
 * KeyboardHeightObserver listens for the keyboard height. 
 * <br><br>
 * The Interface method
 * {@link #onKeyboardHeightChanged(int, int)} gets called when the
 * <br>status of keyboard changes. onKeyboardHeightChanged method provides the
 * orientation and the height of the
 * <br>keyboard
 */
public interface KeyboardHeightObserver {

	/**
	 * This method will be called when the keyboard height has changed. Depending on the keyboard height you can show and hide
	 * keyboard specific UI components.
	 *
	 * @param height the keyboard height, must be in pixels
	 * @param orientation the screen orientation
	 */
	public void onKeyboardHeightChanged(int height, int orientation);
}
