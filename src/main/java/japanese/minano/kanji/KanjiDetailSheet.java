/*
 * Displays one kanji in a bottom sheet with its picture, its HTML description and a bundled web
 * page that receives the kanji through a JavaScript bridge. setupDialog inflates the layout and
 * must run before onStart and loadDrawingPage, because both look their views up in contentView.
 * onStart warns when there is no active network, loads the drawing page and then fills the image
 * and text. The redraw button reloads the same page. Dragging the sheet until it is hidden
 * dismisses the fragment.
 */
package japanese.minano.kanji;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import japanese.minano.vocabulary.study.R;

/**
 * Shows the image, description and drawing page for one kanji; setKanji and setImagePath must be
 * called before onStart() runs, since it reads both.
 */
public class KanjiDetailSheet extends BottomSheetDialogFragment {

    /**
     * Inflated in setupDialog. loadDrawingPage and onStart find their views inside it, so neither
     * works before setupDialog has run.
     */
    private View contentView;
    String imagePath;
    KanjiItem kanji;
    private WebView webView;
    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so it does not remain open as
     * an invisible dialog. Sliding needs no handling.
     */
    private BottomSheetBehavior.BottomSheetCallback
            behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                KanjiDetailSheet.this.dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Builds and configures the WebView on the first call only. Every call then registers a bridge
     * holding the current kanji under the name DrawKanji and reloads the bundled page, which
     * starts the page over.
     */
    private void loadDrawingPage() {
        if (webView == null) {
            webView = (WebView) contentView.findViewById(R.id.web_cach_viet);
            webView.setWebChromeClient(new WebChromeClient());
            WebSettings settings = webView.getSettings();
            // Uses cached content when it is present and the network only otherwise, so resources
            // already cached load without a connection.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSaveFormData(true);
            settings.setJavaScriptEnabled(true);
        }
        webView.addJavascriptInterface(new KanjiJsBridge(kanji.getKanji()), "DrawKanji");
        webView.loadUrl("file:///android_asset/databases/web/demo/basic.html");
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_fragment, null);
        dialog.setContentView(contentView);

        // The inflated view's parent is the sheet container, and its layout params carry the
        // BottomSheetBehavior. The callback is attached only when that behavior is found there.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams())
                .getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(behaviorCallback);
        }

        // The redraw button runs loadDrawingPage again, which reloads the page for the same kanji.
        Button redraw = (Button) contentView.findViewById(R.id.re_draw_kanji);
        redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDrawingPage();
            }
        });

    }

    public void setKanji(KanjiItem kanji) {
        this.kanji = kanji;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing active network only produces a warning. The drawing page is still loaded and
        // relies on the cache mode set in loadDrawingPage.
        ConnectivityManager conMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork= conMgr.getActiveNetworkInfo();
        if(activeNetwork==null){
            Snackbar.make(contentView, "Chưa kết nối internet!" , Snackbar.LENGTH_LONG).show();
        }
        loadDrawingPage();

        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView_sheets);
        TextView txtKanjiDetails = (TextView) contentView.findViewById(R.id.txtKanjiDetails);
        // The description is stored as HTML markup and is rendered as styled text.
        txtKanjiDetails.setText(Html.fromHtml(kanji.getDescription()));
        // createFromPath returns null when the file is missing or cannot be decoded, and the
        // ImageView is then left empty.
        Drawable d = Drawable.createFromPath(imagePath);
        imageView.setImageDrawable(d);
    }
}
