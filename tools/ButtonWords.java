// Puts one short word on the placeholder images of the buttons that show no word.
// Run from the repository root: java tools/ButtonWords.java   (needs only the JDK; CI does not run it).
// Each image is repainted from its own main colour and shape at 48 px height (72x48 for the 24x16
// placeholders), then the word from its name is drawn centred in black or white, whichever reads
// better on that colour. Re-running gives the same files: the word never stacks.
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import javax.imageio.ImageIO;

public class ButtonWords {
    /**
     * Relative to the working directory; ".png" is appended to each name in IMAGES, and that same
     * file is read and then overwritten in place.
     */
    static final String DIR = "src/main/res/drawable/";
    /**
     * Height of every repainted image; paint scales the width to keep the source's aspect ratio,
     * starts the font search at half of this (24 px) and lets the word fill at most half of it.
     */
    static final int HEIGHT = 48;

    // Faces of ImageButtons, clickable ImageViews and buttons that the layouts and code give no text.
    static final String[] IMAGES = {
        // messenger: talk pull-down menu, its toggle, the edit and resend buttons
        "btn_n_talk_setting_invite_x", "btn_n_talk_setting_block_x", "btn_n_talk_setting_unblock_x",
        "btn_n_talk_setting_alarm_off_x", "btn_n_talk_setting_alarm_on_x", "btn_n_talk_setting_exit_x",
        "btn_n_talk_setting_history_x", "btn_n_talk_setting_wallpaper_x",
        "ico_n_pulldown_filter_off", "ico_n_pulldown_filter_on",
        "btn_n_talk_pull_down_x", "btn_n_talk_pull_up_x", "btn_n_talk_resend",
        "btn_cmsg_txt_blcok", "btn_cmsg_txt_delete",
        // block dialog, profile follow buttons, board stars, list bottom buttons, shop rows
        "btn_block_on_line", "btn_block_off_line", "btn_completeblock_on", "btn_completeblock_off",
        "btn_completeblock_on_line", "btn_completeblock_off_line",
        "btn_followerlist", "btn_followerlist_off", "btn_followlist", "btn_followlist_off",
        "btn_addfollow", "btn_removefollow", "btn_star_on", "btn_star_off",
        "btn_board_post_on", "btn_board_post_off", "btn_friendinvite_on", "btn_friendinvite_off",
        "btn_item_detail", "btn_item_detail_nagu", "btn_collabo_first_ticket_x", "btn_pop_close_collabo_x",
        // group tabs of the gacha and pet shops
        "btn_gacha_new_off", "btn_gacha_new_on", "btn_gacha_limit_off", "btn_gacha_limit_on",
        "btn_gacha_ordinary_off", "btn_gacha_ordinary_on", "btn_gacha_vip_off", "btn_gacha_vip_on",
        "btn_gacha_dog_off", "btn_gacha_dog_on", "btn_gacha_cat_off", "btn_gacha_cat_on",
        "btn_pet_dog1_off", "btn_pet_dog1_on", "btn_pet_dog2_off", "btn_pet_dog2_on",
        "btn_pet_cat1_off", "btn_pet_cat1_on", "btn_pet_cat2_off", "btn_pet_cat2_on",
        "btn_pet_food1_off", "btn_pet_food1_on", "btn_pet_toy1_off", "btn_pet_toy1_on",
        "btn_pet_cat_food1_off", "btn_pet_cat_food1_on", "btn_pet_cat_toy1_off", "btn_pet_cat_toy1_on",
        "btn_petkisedog1_off", "btn_petkisedog1_on", "btn_petkisedog2_off", "btn_petkisedog2_on",
        "btn_petkisedog3_off", "btn_petkisedog3_on", "btn_petkisedog4_off", "btn_petkisedog4_on",
        "btn_petkisedog5_off", "btn_petkisedog5_on",
        // messenger first-confirm dialog and new-talk button; invite screen, diary editor, pet shop menu, board row
        "btn_cmsg_confirm_close", "btn_cmsg_confirm_next", "btn_cmsg_confirm_agree", "btn_cmsg_confirm_guide",
        "btn_n_top_talk_x",
        "btn_invite_line", "btn_invite_mail", "btn_invite_sms", "btn_invite_search", "btn_invite_furu", "btn_invite_qr",
        "btn_diary_emotion", "ico_pet_shop_pet", "ico_pet_shop_pet_cat", "ico_pet_shop_food", "ico_pet_shop_food_cat",
        "ico_pet_shop_omocha", "ico_pet_shop_omocha_cat", "arrow_down",
        // the shot dialog's close and send faces in the messenger
        "btn_n_top_close_x", "btn_n_top_send_x",
    };

    // Button faces in src/main/assets (PC_ItemFolderPolicy paths): path, then its word;
    // their names (btn_x, btn_doui, ...) give no word of their own.
    static final String ASSETS = "src/main/assets/";
    /**
     * Read in pairs, so the length must stay even; the word is used as written and never passes
     * through word(), which is how a two-word label such as "dona shop" gets drawn.
     */
    static final String[] ASSET_WORDS = {
        "ja/image2/shop/donashop/v3/btn_x@2x.png", "close",
        "ja/image2/shop/donashop/v2/btn_x@2x.png", "close",
        "ja/image2/shop/donashop/v2/btn_shousai@2x.png", "details",
        "ja/image2/shop/donashop/v2/btn_stage@2x.png", "stage",
        "ja/image2/agreement/onebyone/btn_doui_off@2x.png", "agree",
        "ja/image2/agreement/onebyone/btn_doui_on@2x.png", "agree",
        "ja/image2/agreement/onebyone/btn_guid_off@2x.png", "guide",
        "ja/image2/agreement/onebyone/btn_guid_on@2x.png", "guide",
        "ja/image/popup/ranking/btn_ranking_invite@2x.png", "invite",
        "ja/image2/popup/ranking/btn_ranking_dona1@2x.png", "give",
        "ja/image2/popup/ranking/btn_ranking_dona2@2x.png", "given",
        "ja/image2/popup/ranking/btn_ranking_dona3@2x.png", "unable",
        "ja/image2/popup/ranking/btn_ranking_2_dona1@2x.png", "give",
        "ja/image2/popup/ranking/btn_ranking_2_dona2@2x.png", "given",
        "ja/image2/popup/ranking/btn_ranking_2_dona3@2x.png", "unable",
        "ja/image2/popup/ranking/btn_ranking_1_uketori@2x.png", "receive",
        "ja/image2/popup/ranking/btn_ranking_2_uketori@2x.png", "receive",
        "ja/image2/popup/ranking/btn_dona_present_return1@2x.png", "return",
        "ja/image2/popup/ranking/btn_dona_present_return2@2x.png", "returned",
        "ja/image2/popup/ranking/btn_dona_present_return3@2x.png", "unable",
        "ja/image2/popup/ranking/btn_dona_present_2_return1@2x.png", "return",
        "ja/image2/popup/ranking/btn_dona_present_2_return2@2x.png", "returned",
        "ja/image2/popup/ranking/btn_dona_present_2_return3@2x.png", "unable",
        "ja/image2/setting/btn_confirm_long_off@2x.png", "confirm",
        "ja/image2/friendadd/bt_invite@2x.png", "invite",
        "ja/image/shop/nshop/btn_shop_donashop2@2x.png", "dona shop",
        "ja/image/shop/nshop/btn_shop_freedona@2x.png", "free dona",
        "ja/image2/event/btn_visit_page@2x.png", "visit",
        "ja/image2/event/btn_visit_page_gray@2x.png", "visit",
    };

    // State, colour, size and place parts of a name that are no word.
    static final Set<String> DROP = new HashSet<>(Arrays.asList(
        "on", "off", "x", "line", "p", "d", "sel", "pressed", "nagu", "disabled", "collabo"));

    // Names or name parts whose word is not their last part: abbreviations, joined words, and
    // toggles whose face names the state rather than what a tap does.
    static final Map<String, String> WORDS = new HashMap<>();
    static {
        // Flat key, word pairs. Keys with an underscore are matched against the whole name before
        // it is split, so they can hold parts that DROP would remove, as alarm_off does; the other
        // keys are looked up with the last part that survives DROP.
        String[] m = {
            "blcok", "block", "friendinvite", "invite", "ordinary", "basic",
            "followerlist", "followers", "followlist", "following", "addfollow", "follow", "removefollow", "unfollow",
            "dog1", "dog 1", "dog2", "dog 2", "cat1", "cat 1", "cat2", "cat 2",
            "petkisedog1", "head", "petkisedog2", "tops", "petkisedog3", "dress", "petkisedog4", "shoes", "petkisedog5", "acc",
            "btn_block_off_line", "unblock", "completeblock_on", "ban", "completeblock_off", "unban",
            "alarm_off", "mute", "alarm_on", "unmute", "pull_down", "menu", "pull_up", "hide",
            "btn_collabo_first_ticket_x", "buy",
            "invite_line", "line", "furu", "shake", "omocha", "toy", "arrow_down", "report",
            "shop_pet_cat", "pet", "shop_food_cat", "food", "shop_omocha_cat", "toy",
        };
        for (int i = 0; i < m.length; i += 2) WORDS.put(m[i], m[i + 1]);
    }

    /**
     * Two passes: first a key with an underscore wins when the name equals it or contains it right
     * after an underscore, so btn_n_talk_setting_alarm_off_x contains _alarm_off and gives mute,
     * and btn_invite_line gives line, though the split alone would drop line and give invite.
     * Otherwise the name is split, DROP parts and all-digit parts are removed, and the last part
     * left is looked up in WORDS: btn_pet_dog1_off keeps btn, pet, dog1 and gives dog 1.
     */
    static String word(String name) {
        for (Map.Entry<String, String> e : WORDS.entrySet())
            if (e.getKey().contains("_") && (name.equals(e.getKey()) || name.contains("_" + e.getKey())))
                return e.getValue();
        List<String> parts = new ArrayList<>();
        // Every listed name starts with btn, ico or arrow, none of which is dropped, so parts is
        // never empty; a name made only of dropped parts would make get(-1) throw.
        for (String p : name.split("_")) if (!DROP.contains(p) && !p.matches("\\d+")) parts.add(p);
        String last = parts.get(parts.size() - 1);
        // Digits are cut only after the WORDS lookup misses, so keys such as dog1 match with their
        // number; btn_pet_food1_on ends in food1 and gives food, and btn_gacha_ordinary_on gives
        // basic.
        return WORDS.getOrDefault(last, last.replaceAll("\\d+$", ""));
    }

    /**
     * Rewrites each image in place, IMAGES first and then ASSET_WORDS, with nothing staged; a
     * missing or unreadable file stops the run, and the files before it stay rewritten.
     */
    public static void main(String[] args) throws Exception {
        for (String name : IMAGES) {
            File f = new File(DIR + name + ".png");
            BufferedImage src = ImageIO.read(f);
            BufferedImage out = paint(src, word(name));
            ImageIO.write(out, "png", f);
            System.out.println(name + ".png: " + word(name));
        }
        for (int i = 0; i < ASSET_WORDS.length; i += 2) {
            File f = new File(ASSETS + ASSET_WORDS[i]);
            ImageIO.write(paint(ImageIO.read(f), ASSET_WORDS[i + 1]), "png", f);
            System.out.println(ASSET_WORDS[i] + ": " + ASSET_WORDS[i + 1]);
        }
    }

    /**
     * Width keeps the aspect ratio: a 24x16 source gives round(48 * 24 / 16) = 72, and a 72x48
     * output read again gives 72x48, so a second run keeps the size.
     */
    static BufferedImage paint(BufferedImage src, String word) {
        int sw = src.getWidth(), sh = src.getHeight(), h = HEIGHT, w = Math.round((float) HEIGHT * sw / sh);
        // The main colour is the commonest opaque one: the plain shade, whatever a former word left.
        Map<Integer, Integer> count = new HashMap<>();
        // Only fully opaque pixels vote, so an anti-aliased rim cannot win; an image with no
        // opaque pixel would leave count empty and make Collections.max throw
        // NoSuchElementException.
        for (int y = 0; y < sh; y++)
            for (int x = 0; x < sw; x++) {
                int c = src.getRGB(x, y);
                if (c >>> 24 == 0xff) count.merge(c, 1, Integer::sum);
            }
        int main = Collections.max(count.entrySet(), Map.Entry.comparingByValue()).getKey();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Nearest neighbour by integer division: when 24 columns widen to 72, x = 0, 1, 2 all read
        // source column 0. Any alpha but 0 takes the opaque main colour, so the old word's pixels
        // and half-transparent edges are painted over with the fill.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out.setRGB(x, y, src.getRGB(x * sw / w, y * sh / h) >>> 24 == 0 ? 0 : main);
        Graphics2D g = out.createGraphics();
        // Hints are set before the first getFontRenderContext call, because the context reflects
        // them, so the bounds measured below match the glyphs drawn.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // 0.179 is where contrast with black, (L + 0.05) / 0.05, equals contrast with white, 1.05
        // / (L + 0.05): (L + 0.05) squared = 0.0525 gives L ≈ 0.179.
        g.setColor(luminance(main) > 0.179 ? Color.BLACK : Color.WHITE);
        // The largest bold size whose word fits 86% of the width and half the height.
        Font font = null;
        Rectangle2D b = null;
        // Steps down from 24 px by 0.5 until the word fits 0.86 * 72 = 61.92 px wide and 24 px
        // high on a 72-wide face. The body runs at least once, so font and b are always set; if no
        // size fits, the loop ends at 6 px and draws at that size even though the word overflows.
        for (float size = h * 0.5f; size >= 6; size -= 0.5f) {
            font = new Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(size);
            b = font.createGlyphVector(g.getFontRenderContext(), word).getVisualBounds();
            if (b.getWidth() <= w * 0.86 && b.getHeight() <= h * 0.5) break;
        }
        GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(), word);
        // Visual bounds are relative to the glyph origin, with getY negative above the baseline,
        // so subtracting b.getX() and b.getY() centres the inked box itself; with h = 48, y = -17
        // and height 17, the baseline lands at (48 - 17) / 2 + 17 = 32.5.
        g.drawGlyphVector(gv, (float) ((w - b.getWidth()) / 2 - b.getX()), (float) ((h - b.getHeight()) / 2 - b.getY()));
        g.dispose();
        return out;
    }

    // WCAG relative luminance; above 0.179 black text has the greater contrast, below it white.
    static double luminance(int rgb) {
        double l = 0;
        double[] k = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 shifts by 16, 8 and 0 to take red, green and blue in the order of the
            // weights in k; alpha is ignored.
            double c = ((rgb >> (16 - 8 * i)) & 0xff) / 255.0;
            // Removes sRGB gamma before weighting: mid grey 0x80 gives c = 0.502 and ((0.502 +
            // 0.055) / 1.055)^2.4 ≈ 0.216 in each channel, so L ≈ 0.216 and the text is black.
            l += k[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }
}
