/*
 * Matches search text against item text, where a Hangul initial consonant stands for every
 * syllable that begins with it: matchString slides a window over item and asks matchChar for each
 * character, and matchChar derives a syllable's initial from its code point offset.
 */
package jp.elbeza.ccnmsg.utility;

/**
 * Search by Korean initial consonants (chosung): a search consonant such as 'ㄱ' matches every
 * Hangul syllable that starts with it ('가', '각', '기'...), any other search character only
 * itself. Example: "ㅎㄱ" and "한ㄱ" match "한국어"; "ㄱㅎ" does not.
 */
public class KoreanChosungSearchUtility
{
	private static final char HANGUL_BEGIN = 0xAC00; // 가
	private static final char HANGUL_END = 0xD7A3;   // 힣
	/** syllables per initial consonant: 21 vowels * 28 finals */
	private static final int SYLLABLES_PER_CHOSUNG = 21 * 28;

	/** the 19 initial consonants, in the order of the Hangul syllable block */
	private static final char[] CHOSUNG = {
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
		'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/**
	 * True when search matches a run of consecutive characters of item. An empty search matches
	 * everything; a null item or search matches nothing.
	 */
	public static boolean matchString(String item, String search) {
		if (item == null || search == null) {
			return false;
		}
		int last = item.length() - search.length();
		// last is negative when search is longer than item, so the loop never runs and false comes
		// back. An empty search makes last equal to item.length(), and the first window matches at
		// once.
		for (int start = 0; start <= last; start++) {
			int i = 0;
			// Stops at the first mismatch; the window counts only if i reaches the end of search.
			while (i < search.length() && matchChar(item.charAt(start + i), search.charAt(i))) {
				i++;
			}
			if (i == search.length()) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchChar(char target, char search) {
		if (target == search) {
			return true;
		}
		// A search consonant against anything outside the syllable range, such as a Latin letter
		// or another jamo, matches only by the equality above.
		if (isChosung(search) && target >= HANGUL_BEGIN && target <= HANGUL_END) {
			// Each initial owns a block of 588 consecutive syllables, so offset / 588 is its
			// index: '한' is 0xD55C, offset 10588, 10588 / 588 = 18, and CHOSUNG[18] is 'ㅎ'.
			return CHOSUNG[(target - HANGUL_BEGIN) / SYLLABLES_PER_CHOSUNG] == search;
		}
		return false;
	}

	private static boolean isChosung(char c) {
		for (char ch : CHOSUNG) {
			if (ch == c) {
				return true;
			}
		}
		return false;
	}
}
