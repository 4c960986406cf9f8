/*
 * matchString(name, search) matches when the search is a run of consecutive characters in the
 * name, in order: a Hangul initial consonant matches any syllable that starts with it, a full
 * syllable or any other character matches only itself, and the comparison is case-sensitive.
 */
package jp.elbeza.ccnmsg.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The friend and member lists show a name when the search text is in it or matches it by initials. */
public class KoreanChosungSearchUtilityTest {

    @Test
    public void initialsMatchConsecutiveSyllablesOtherCharactersOnlyThemselves() {
        assertTrue(KoreanChosungSearchUtility.matchString("한국어", "ㅎㄱ"));
        assertTrue(KoreanChosungSearchUtility.matchString("한국어", "한ㄱ"));
        assertTrue(KoreanChosungSearchUtility.matchString("Kim 민수", "m ㅁ"));
        assertFalse(KoreanChosungSearchUtility.matchString("한국어", "ㄱㅎ"));
        assertFalse(KoreanChosungSearchUtility.matchString("한국어", "ㅎㅇ"));
        // The double consonant ㅃ does not match 방, whose initial is the plain ㅂ.
        assertFalse(KoreanChosungSearchUtility.matchString("방집", "ㅃㅈ"));
        assertFalse(KoreanChosungSearchUtility.matchString("Kim", "kim"));
    }
}
