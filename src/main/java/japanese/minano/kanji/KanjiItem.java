/*
 * Holds one kanji's table fields, plus an image name and a Vietnamese meaning set later, and
 * renders them all as an HTML snippet. After construction, bookmark is the only table field that
 * can change, through setBookmark.
 */
package japanese.minano.kanji;

import android.text.TextUtils;

/**
 * One row of the KANJI table. bookmark mirrors bmark; the image name and the Vietnamese meaning
 * come from Kanji_image and stay empty when it has no row for this kanji.
 */
public class KanjiItem {
    private String kanji;
    private String meaning;
    private String onyomi;
    private String kunyomi;
    private String compound;
    private int bookmark;
    /**
     * Both extras start as the empty string rather than null because getDescription passes
     * vietnameseMean to htmlEncode even when no image row was ever applied.
     */
    private String imageName = "";
    private String vietnameseMean = "";

    public KanjiItem(String kanji, String meaning, String onyomi, String kunyomi, String compound, int bookmark) {
        this.kanji = kanji;
        this.meaning = meaning;
        this.onyomi = onyomi;
        this.kunyomi = kunyomi;
        this.compound = compound;
        this.bookmark = bookmark;
    }

    public String getKanji() {
        return kanji;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getOnyomi() {
        return onyomi;
    }

    public String getKunyomi() {
        return kunyomi;
    }

    public String getCompound() {
        return compound;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setVietnameseMean(String vietnameseMean) {
        this.vietnameseMean = vietnameseMean;
    }

    /**
     * The HTML shown in the detail sheet: the kanji with its meanings, readings and compounds.
     */
    public String getDescription() {
        // Every field is HTML-escaped before it is wrapped in tags, so a < or & in the data shows
        // as text. The newlines in compound become <br/> only after escaping, so those tags stay
        // real markup. For example, a compound of "A\nB" renders as "A<br/>B".
        return "<h1>" + TextUtils.htmlEncode(kanji) + "</h1>"
                + "<b>Nghĩa:</b> " + TextUtils.htmlEncode(meaning) + "<br/>"
                + "<b>Nghĩa tiếng Việt:</b> " + TextUtils.htmlEncode(vietnameseMean) + "<br/>"
                + "<b>Âm On:</b> " + TextUtils.htmlEncode(onyomi) + "<br/>"
                + "<b>Âm Kun:</b> " + TextUtils.htmlEncode(kunyomi) + "<br/>"
                + "<b>Từ ghép:</b><br/>" + TextUtils.htmlEncode(compound).replace("\n", "<br/>");
    }
}
