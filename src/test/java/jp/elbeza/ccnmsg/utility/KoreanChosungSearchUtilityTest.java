package jp.elbeza.ccnmsg.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KoreanChosungSearchUtilityTest {

    @Test
    public void initialConsonantsMatchSyllablesInARow() {
        assertTrue(KoreanChosungSearchUtility.matchString("한국어", "ㅎㄱ"));
        assertTrue(KoreanChosungSearchUtility.matchString("한국어", "ㄱㅇ"));
        assertTrue(KoreanChosungSearchUtility.matchString("한국어", "한ㄱ"));
        assertTrue(KoreanChosungSearchUtility.matchString("김철수", "ㅊㅅ"));
        assertFalse(KoreanChosungSearchUtility.matchString("한국어", "ㄱㅎ"));
        assertFalse(KoreanChosungSearchUtility.matchString("한국어", "ㅎㅇ"));
        // double consonants are their own initials
        assertTrue(KoreanChosungSearchUtility.matchString("빵집", "ㅃㅈ"));
        assertFalse(KoreanChosungSearchUtility.matchString("방집", "ㅃㅈ"));
    }

    @Test
    public void otherCharactersMatchOnlyThemselves() {
        assertTrue(KoreanChosungSearchUtility.matchString("Kim 민수", "m ㅁ"));
        assertFalse(KoreanChosungSearchUtility.matchString("Kim", "kim"));
        assertFalse(KoreanChosungSearchUtility.matchString("가", "가나"));
        assertTrue(KoreanChosungSearchUtility.matchString("ㄱ", "ㄱ"));
        assertTrue(KoreanChosungSearchUtility.matchString("abc", ""));
        assertFalse(KoreanChosungSearchUtility.matchString(null, "a"));
        assertFalse(KoreanChosungSearchUtility.matchString("a", null));
    }

    @Test
    public void cacheKeysAreEqualByTheirString() {
        TimeStampedStringKey a = new TimeStampedStringKey("url");
        a.time = 5;
        TimeStampedStringKey b = new TimeStampedStringKey("url");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(new TimeStampedStringKey("other")));
        assertNull(new TimeStampedStringKey().key);
    }
}
