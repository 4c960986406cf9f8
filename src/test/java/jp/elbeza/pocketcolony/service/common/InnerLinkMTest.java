package jp.elbeza.pocketcolony.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Inner links as the screens read them (AbstractBaseUIHandler.openInnerLink, the web views' openInNewBrowser). */
public class InnerLinkMTest {

    @Test
    public void linkAndParametersAsTheCallersReadThem() {
        InnerLinkM home = new InnerLinkM("pokecolo://planet/home?p=2&mid=15");
        assertEquals("planet/home", home.link);
        assertEquals("2", home.paramhash.get("p"));
        // mid=15 is numeric, so the default 1 is not used; p stays the string "2" in paramhash.
        assertEquals(15, home.getDecryptedInt(1));

        // the page to open keeps its own query; values stay encoded for the callers that decode them
        InnerLinkM web = new InnerLinkM("pokecolo://browser?url=https://example.com/a?b=c&bn=%E3%81%82&openInNewBrowser=android");
        // The expected value shows that the page's own ?b=c, with its =, stays inside url, while &
        // still separates the outer parameters.
        assertEquals("https://example.com/a?b=c", web.paramhash.get("url"));
        assertEquals("%E3%81%82", web.paramhash.get("bn"));
        assertEquals("android", web.paramhash.get("openInNewBrowser"));

        InnerLinkM plain = new InnerLinkM("pokecolo://timeline/list");
        assertEquals("timeline/list", plain.link);
        // A link with no query gives an empty map, not null.
        assertTrue(plain.paramhash.isEmpty());
    }

    @Test
    public void memberNumberFallsBackToTheDefault() {
        // A missing mid and a non-numeric mid both give back the default.
        assertEquals(9, new InnerLinkM("pokecolo://planet/showroom").getDecryptedInt(9));
        assertEquals(9, new InnerLinkM("pokecolo://planet/showroom?mid=abc").getDecryptedInt(9));
    }
}
