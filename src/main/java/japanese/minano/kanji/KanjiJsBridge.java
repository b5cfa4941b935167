/*
 * Holds one kanji string and returns it to JavaScript running in a WebView through getKanji.
 */
package japanese.minano.kanji;

import android.webkit.JavascriptInterface;

public class KanjiJsBridge {
    private String kanji;

    KanjiJsBridge(String kanji){
        this.kanji = kanji;
    }

    @JavascriptInterface
    public String getKanji(){
        return kanji;
    }

}
