/*
 * Shows the kanji of one lesson, or every bookmarked kanji, one at a time, and offers buttons,
 * swipes and a timed auto-play to move between them. loadKanjiList reads the rows from the SQLite
 * database on a background task into kanjiList. showCurrentKanji then renders the item at
 * currentIndex and refreshes kanjiCount, and every navigation method reads or changes those three
 * fields. Bookmark toggles are written both to the in-memory item and to the database. Kanji
 * images live in a folder on external storage, and ImageLoadTask downloads any that are missing.
 * Tapping the image opens KanjiDetailSheet for the current kanji.
 */
package japanese.minano.kanji;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;

import japanese.minano.common.DownloadHelper;
import japanese.minano.common.LoadingDialog;
import japanese.minano.common.SwipeListener;
import japanese.minano.common.UiHelper;
import japanese.minano.vocabulary.study.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fragment dùng để hiển thị kanji dưới dạng slide
 *
 * @see  SwipeListener
 * @see AdView
 */
public class KanjiFragment extends Fragment implements OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * View được tạo ra
     */
    public View rootView;
    /**
     * Lưu danh sách các thời gian tùy chọn
     */
    private int[] delayOptions = {1, 2, 3, 4, 5, 10, 20, 30};

    /**
     * Lưu danh sách các kanji
     */
    private List<KanjiItem> kanjiList = new ArrayList<>();
    /**
     * Biến lưu id của bài học hiện tại
     */
    private int lessonId;
    /**
     * Đối tượng database để đọc và ghi dữ liệu
     */
    private SQLiteDatabase database;
    /**
     * Biến lưu đối tượng {@link SharedPreferences} để đọc và ghi thông tin cấu
     * hình (eg: nếu muốn xem mỗi kanji trong mấy giây, đã đọc hướng dẫn
     * chưa,...)
     */
    private SharedPreferences prefs;
    /**
     * Đối tượng {@link AdView} của thư viện com.google.
     * android.gms.ads dùng để hiển thị banner quảng cáo
     */
    private AdView adView;
    /**
     * Biến tham chiếu tới ImageView chứa ảnh của kanji và biểu tượng bookmark
     */
    private ImageView kanjiImage, bookmarkIcon;
    /**
     * Biến dùng để hiển thị kanji
     */
    public TextSwitcher kanjiSwitcher;
    /**
     * Biến hiển thị ý nghĩa của kanji
     */
    public TextView meaningView;
    /**
     * Biến hiển thị các âm hán của kanji
     */
    public TextSwitcher onyomiSwitcher;
    /**
     * Biến hiển thị các âm thuần nhật của kanji
     */
    public TextSwitcher kunyomiSwitcher;
    /**
     * Biến hiển thị các từ gợi ý của kanji
     */
    public TextSwitcher compoundSwitcher;
    /**
     * Biến cho biết đang dùng animation theo kiểu slide left (false) hay slide
     * right (true)
     */
    private boolean reverseAnimation = false;
    /**
     * True nếu người dùng chọn kích hoạt đánh dấu
     */
    public static boolean bookmarkOnly;
    /**
     * Thời gian tạm dừng giữa các lần chuyển chữ khi tự động play
     */
    private long delayMillis;
    /**
     * Đối tượng hẹn giờ để chuyển tự động qua kanji tiếp theo
     */
    private Handler handler;
    /**
     * Task tự động chạy khi sử dụng tính năng tự động play
     */
    Runnable autoAdvanceTask;
    /**
     * stopAutoPlay sets this flag and startAutoPlay clears it. autoAdvanceTask checks it, so a run
     * already past removeCallbacks neither advances nor reschedules itself.
     */
    private boolean stopped = false;
    /**
     * Đường dẫn đến thư mục chứa các ảnh kanji
     */
    private final String imageDir = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/minano/images/";
    /**
     * Passed as the source folder to DownloadHelper.downloadFileIfMissing, together with imageDir
     * and the image file name.
     */
    private final String remoteImageDir = "/home/user/minano/images/";
    /**
     * Biến đếm số kanji cần học
     */
    private int kanjiCount = 0;
    /**
     * Biến lưu vị trí kanji cần hiển thị
     */
    private int currentIndex = 0;
    /**
     * Start and stop swap visibility while auto-play runs. Next and previous are disabled during
     * auto-play, so manual moves do not compete with the timer.
     */
    private ImageButton stopButton, startButton, nextButton, previousButton;
    /**
     * Spinner position of the delay, restored from preferences with a default of 4. Position 4
     * maps to 5 seconds in delayOptions.
     */
    private int spinnerIndex;

    /**
     * The Handler binds to the thread that creates the fragment, normally the main thread, so
     * autoAdvanceTask runs there and may update views.
     */
    public KanjiFragment() {
        handler = new Handler();
        autoAdvanceTask = new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    autoAdvance();
                }
            }
        };
    }

    /**
     * Runs on the background thread of loadKanjiList and appends to kanjiList, which onPreExecute
     * has already emptied. In bookmark mode it takes the bookmarked rows of every lesson;
     * otherwise it takes all rows whose lesson_id equals lessonId.
     */
    private void loadKanji(SQLiteDatabase db) {
        Cursor res;

        if (bookmarkOnly) {
            res = db.query("KANJI", null, "bmark=?", new String[]{"1"}, null, null, null);
        } else {
            res = db.query("KANJI", null, "lesson_id=?", new String[]{Integer.toString(lessonId)}, null, null, null);
        }

        // An empty result skips the loop entirely, because moveToFirst fails when there are no
        // rows, and kanjiList stays empty.
        if (res.getCount() > 0) {
            res.moveToFirst();
            // Any exception while reading ends the loop. Kanji added before the failure stay in
            // the list.
            try {
                do {
                    int mark = res.getInt(res.getColumnIndexOrThrow("bmark"));

                    // Repeats the bmark filter of the query, so in bookmark mode only rows with a
                    // non-zero mark are kept.
                    if (!bookmarkOnly || mark != 0) {
                        String kanji, mean, amon, amkun, tumoi;
                        kanji = res.getString(res.getColumnIndexOrThrow("kanji"));
                        mean = res.getString(res.getColumnIndexOrThrow("mean"));
                        amon = res.getString(res.getColumnIndexOrThrow("amon"));
                        amkun = res.getString(res.getColumnIndexOrThrow("amkun"));
                        tumoi = res.getString(res.getColumnIndexOrThrow("tumoi"));
                        KanjiItem item = new KanjiItem(kanji, mean, amon, amkun, tumoi, mark);
                        // The image file name and the Vietnamese meaning come from a second table
                        // keyed by the kanji character. With no match, only a log line is written
                        // and the item's image name is left unchanged.
                        Cursor c = db.query("Kanji_image", new String[]{"name_kanji_english", "mean_vietnamese"},
                                "character_kanji=?", new String[]{kanji}, null, null, null);
                        c.moveToFirst();

                        if (c.getCount() > 0) {
                            // The English name plus .jpg serves as the file name both under
                            // imageDir and for the download.
                            item.setImageName(c.getString(0) + ".jpg");
                            item.setVietnameseMean(c.getString(1));
                        } else {
                            Log.i("AA", "Can not found: " + kanji);
                        }
                        c.close();
                        File imgFile = new File(imageDir + item.getImageName());

                        // Downloads of missing images start while the list loads, before the kanji
                        // is ever shown.
                        if (!imgFile.exists()) {
                            new ImageLoadTask().execute(imageDir, remoteImageDir, item.getImageName());
                        }
                        kanjiList.add(item);

                    }
                } while (res.moveToNext());
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
        res.close();
    }

    public TextSwitcher getOnyomiSwitcher() {
        return onyomiSwitcher;
    }

    /**
     * Moves forward one step with wrap-around. With 5 kanji, index 4 becomes 5, which equals
     * kanjiCount and resets to 0. The forward animation pair is put back only when showPrevious
     * had switched to the reverse pair.
     */
    private void showNext(Animation next, Animation out) {
        if (kanjiCount > 0) {
            if (reverseAnimation) {
                reverseAnimation = false;
                kanjiSwitcher.setInAnimation(next);
                kanjiSwitcher.setOutAnimation(out);
            }
            currentIndex++;
            if (currentIndex == kanjiCount) {
                currentIndex = 0;
            }
            showCurrentKanji();
        }
    }

    /**
     * Hiển thị ảnh của kanji
     *
     * @param item Đối tượng kanji cần hiển thị
     */
    private void loadKanjiImage(KanjiItem item) {
        // Without storage permission nothing is shown or downloaded; a Snackbar asks the user for
        // the permission.
        if (DownloadHelper.checkStoragePermission(getActivity())) {
            String kanjiName = item.getImageName();

            // An item with an empty image name gets the placeholder icon.
            if (!kanjiName.equals("")) {
                String imgPath = imageDir + kanjiName;
                File imgFile = new File(imgPath);

                if (imgFile.exists()) {
                    Uri imgUri = Uri.parse(imgPath);
                    kanjiImage.setImageURI(imgUri);
                } else {
                    // The image appears when ImageLoadTask finishes, provided this kanji is still
                    // current at that moment.
                    new ImageLoadTask().execute(imageDir, remoteImageDir, kanjiName);
                }
            } else {
                kanjiImage.setImageResource(R.drawable.ic_click);
            }
        } else {
            Snackbar.make(rootView, "Chương trình cần bạn cho phép tải ảnh kanji xuống máy", Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kanji_fragment_slide, container, false);
        setHasOptionsMenu(true);

        // The database is opened read-write because bookmarks are written back to it. It stays
        // open until onDestroy.
        database = SQLiteDatabase.openDatabase(
                getActivity().getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        prefs = getActivity().getSharedPreferences(UiHelper.kanjiPrefName, Context.MODE_PRIVATE);
        // The stored value plus one is used as lesson_id, so a stored 2 selects lesson_id 3.
        lessonId = prefs.getInt(UiHelper.lessonKey, 0) + 1;
        spinnerIndex = prefs.getInt(UiHelper.currentTimePosKey, 4);
        // Creates the folder that downloaded images are written into. A failure to create it is
        // only logged.
        File file = new File(Environment.getExternalStorageDirectory(), "minano/images");

        //Tạo thư mục nếu thư mục chưa tồn tại
        if (!file.exists()) {

            if (!file.mkdirs()) {
                Log.e("AA", "Failed to create folder minano/images");
            }
        }
        kanjiImage = (ImageView) rootView.findViewById(R.id.imageSw);
        kanjiImage.setOnClickListener(this);

        stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
        startButton = (ImageButton) rootView.findViewById(R.id.btnStart);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        ImageButton mix = (ImageButton) rootView.findViewById(R.id.btn_xao_tron);
        mix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffles kanjiList in place without redrawing. The screen keeps showing its
                // kanji, and the new order appears with the next move.
                UiHelper.showOnceDialog(prefs, getActivity(), R.layout.xao_tron_tu_vung, R.string.xao_tron_tu_vung_message, "DataShowHelpShuff");
                Collections.shuffle(kanjiList);
            }
        });
        //Tạo spinner
        setupSpinner();
        setupSwitchers();
        setupNavButtons();
        setupBookmarkButton();

        //Tải banner
        adView = UiHelper.addBannerAd(getActivity(), rootView, getString(R.string.adds_banner));
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.chboxBmark);
        checkBox.setOnCheckedChangeListener(this);
        updateCounter();

        // Same animation pair as the next button. Swiping right moves forward and swiping left
        // moves back.
        final Animation inAnim, outAnim;
        inAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        outAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        rootView.setOnTouchListener(new SwipeListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                showNext(inAnim, outAnim);
            }

            @Override
            public void onSwipeLeft() {
                showPrevious();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the root view pressed, then passes the event on to SwipeListener's gesture
                // handling.
                v.setPressed(true);
                return super.onTouch(v, event);
            }
        });

        // Starts the first asynchronous load. The view is returned before the load finishes and is
        // filled in onPostExecute.
        try {
            loadKanjiList();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return rootView;
    }

    public TextSwitcher getKanjiSwitcher() {
        return kanjiSwitcher;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Auto-play is stopped for every menu choice, so the timer cannot move the index during
        // the actions below.
        stopAutoPlay();

        switch (item.getItemId()) {
            case R.id.action_clear_book_mark:
                // Clears the bookmarks of the current lesson only. Bookmarks of other lessons
                // stay, so in bookmark mode those kanji still load.
                clearBookmarks("KANJI");
                bookmarkIcon.setImageResource(android.R.drawable.star_off);
                // The index is reset and saved before reloading, so the stored progress points to
                // the start of the rebuilt list.
                currentIndex = 0;
                saveProgress();
                try {
                    loadKanjiList();
                    UiHelper.showUnmarkedSnackbar(rootView);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.action_helps:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://help.example/2014/06/huong-dan-su-dung-chuong-trinh-hoc-tu.html"));
                startActivity(browserIntent);
                break;
            case R.id.action_about:
                UiHelper.showAboutDialog(getActivity());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupSwitchers() {
        kanjiSwitcher = (TextSwitcher) rootView.findViewById(R.id.txtSwicherKanji);
        meaningView = (TextView) rootView.findViewById(R.id.txtSwNghia);
        onyomiSwitcher = (TextSwitcher) rootView.findViewById(R.id.txtSwAmOn);
        kunyomiSwitcher = (TextSwitcher) rootView.findViewById(R.id.txtSwAmKun);
        compoundSwitcher = (TextSwitcher) rootView.findViewById(R.id.txtSwTuMoi);

        kanjiSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // Screens smaller than the normal size class get 30sp kanji text; all others get
                // 75sp.
                int size = getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;

                if (size < Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    textView.setTextSize(30);
                } else {
                    textView.setTextSize(75);
                }
                textView.setTextColor(Color.rgb(247, 190, 67));
                return textView;
            }
        });
        onyomiSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(17);
                textView.setTextColor(Color.BLUE);
                return textView;
            }
        });
        kunyomiSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(17);
                textView.setTextColor(Color.BLUE);
                return textView;
            }
        });
        compoundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.TOP | Gravity.START);
                textView.setTextSize(17);
                textView.setTextColor(Color.WHITE);
                return textView;
            }
        });
    }

    private void setupSpinner() {
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_time_list);
        spinner.setSelection(spinnerIndex);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Converts seconds to milliseconds, so position 4 gives 5 × 1000 = 5000 ms. This
                // listener is the only place delayMillis is set. The position is saved so that the
                // next view restores it.
                delayMillis = delayOptions[position] * 1000;
                spinnerIndex = position;
                prefs.edit().putInt(UiHelper.currentTimePosKey, position).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //Do nothing
            }
        });
    }

    /**
     * Rebuilds kanjiList off the main thread. onPreExecute empties the list and resets state on
     * the main thread, doInBackground runs the queries, and onPostExecute shows the result. Called
     * on creation, after bookmarks are cleared, and whenever the bookmark checkbox changes.
     */
    public void loadKanjiList() {


        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        AsyncTask<Void, Void, Void> loadKanjiTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                loadKanji(database);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                kanjiList.clear();
                currentIndex = 0;
                // Read again here, so a lesson chosen elsewhere since the view was created is the
                // one used.
                lessonId = prefs.getInt(UiHelper.lessonKey, 0) + 1;
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The screen closed during the load, e.g. on rotation, and its dialog with it.
                if (getActivity() == null) return;

                // currentIndex was reset to 0 before the load, so this shows the first kanji, or
                // the empty state when nothing loaded.
                if (currentIndex != -1) {
                    showCurrentKanji();
                }
                loadingDialog.dismiss();

                // The read-first dialog is offered after each load for as long as the tutorial
                // flag in preferences is not true.
                if (!prefs.getBoolean(UiHelper.tutorialReadKey, false)) {
                    UiHelper.showReadFirstDialog(getActivity(), prefs);
                }
            }
        };

        loadKanjiTask.execute();
    }

    private void setupNavButtons() {
        // The initial forward pair. showNext restores this same pair after showPrevious has
        // replaced it.
        final Animation inAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        final Animation outAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        kanjiSwitcher.setInAnimation(inAnim);
        kanjiSwitcher.setOutAnimation(outAnim);

        previousButton = (ImageButton) rootView.findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });
        nextButton = (ImageButton) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext(inAnim, outAnim);
            }
        });
    }

    /**
     * Cập nhật trạng thái bookmark của kanji hiện tại
     */
    private void updateBookmark(String table, int mark) {
        // Updates both the in-memory item and the database, so the icon and any later reload
        // agree. The row is matched by kanji text, so every KANJI row with the same character
        // receives the same mark.
        ContentValues data = new ContentValues();
        data.put("bmark", mark);
        KanjiItem item = kanjiList.get(currentIndex);
        item.setBookmark(mark);
        database.update(table, data, "kanji=?", new String[]{item.getKanji()});
    }

    private void clearBookmarks(String table) {
        ContentValues data = new ContentValues();
        data.put("bmark", 0);
        // lessonId is concatenated into the clause; for example, lessonId 3 gives "bmark= 1 and
        // lesson_id=3".
        database.update(table, data, "bmark= 1 and lesson_id=" + lessonId, null);
    }

    public TextSwitcher getKunyomiSwitcher() {
        return kunyomiSwitcher;
    }

    public TextSwitcher getCompoundSwitcher() {
        return compoundSwitcher;
    }

    private void setupBookmarkButton() {
        bookmarkIcon = (ImageView) rootView.findViewById(R.id.imgBookMark);
        bookmarkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when the list is empty, since currentIndex would have no item. The
                // current mark decides the toggle: 0 sets it to 1, and any other value sets it to
                // 0.
                if (kanjiList.size() != 0) {
                    if (kanjiList.get(currentIndex).getBookmark() == 0) {
                        //Set bookmark
                        bookmarkIcon.setImageResource(android.R.drawable.star_on);
                        UiHelper.showOnceDialog(prefs, getActivity(), R.layout.huy_danh_dau, R.string.nhac_nho_khi_bookmark_tu, "NoticeBookMark");
                        updateBookmark("KANJI", 1);
                    } else {//Clear bookmark
                        bookmarkIcon.setImageResource(android.R.drawable.star_off);
                        updateBookmark("KANJI", 0);
                    }
                }
            }
        });
    }

    /**
     * Auto-play step using the same wrap-around as showNext, but with no empty check and no
     * animation change. startAutoPlay only starts the timer when kanjiCount is above zero.
     */
    private void moveNext() {
        currentIndex++;
        if (currentIndex == kanjiCount) {
            currentIndex = 0;
        }
        showCurrentKanji();
    }

    private void showPrevious() {
        if (kanjiCount > 0) {
            // The reverse animations are loaded once each time the direction changes. The flag
            // also tells showNext to restore the forward pair.
            if (!reverseAnimation) {
                reverseAnimation = true;
                Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                kanjiSwitcher.setInAnimation(inAnim);
                kanjiSwitcher.setOutAnimation(outAnim);
            }
            currentIndex--;
            // Wraps backward: at index 0 with 5 kanji, the index becomes 4.
            if (currentIndex < 0) {
                currentIndex = kanjiCount - 1;
            }
            showCurrentKanji();
        }
    }

    /**
     * Hiển thị các nội dung liên quan đến kanji hiện tại ra màn hình
     */
    private void showCurrentKanji() {
        // kanjiCount is refreshed from the list here, so the navigation methods use the size of
        // the most recently displayed list.
        kanjiCount = kanjiList.size();

        // An empty list or an out-of-range index clears every field and shows the placeholder
        // image. The message is set on the compound switcher after the clears, so it is the text
        // that remains.
        if (kanjiCount == 0 || currentIndex < 0 || currentIndex >= kanjiList.size()) {
            kanjiSwitcher.setText("");
            meaningView.setText("");
            compoundSwitcher.setText("");
            onyomiSwitcher.setText("");
            kunyomiSwitcher.setText("");
            kanjiImage.setImageResource(R.drawable.ic_click);
            updateCounter();
            compoundSwitcher.setText("CHƯA CÓ KANJI NÀO ĐƯỢC ĐÁNH DẤU !");
        } else {
            KanjiItem item = kanjiList.get(currentIndex);
            kanjiSwitcher.setText(item.getKanji());
            // Clean-up for display: opening parentheses are dropped from the meaning. In both
            // readings, full-width spaces are removed and full-width slashes become "-", so "a／b"
            // shows as "a-b".
            meaningView.setText(item.getMeaning().replace("(", ""));
            onyomiSwitcher.setText(item.getOnyomi().replace("　", "").replace("／", "-"));
            kunyomiSwitcher.setText(item.getKunyomi().replace("　", "").replace("／", "-"));
            compoundSwitcher.setText(item.getCompound().trim());
            loadKanjiImage(item);
            updateCounter();
            updateBookmarkIcon(item);
        }

    }

    private void updateCounter() {
        TextView counterView = (TextView) rootView.findViewById(R.id.txtWordNum);
        // Shows the one-based position over the count, so index 2 of 10 displays "3/10".
        String counter = String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, kanjiCount);
        counterView.setText(counter);
    }

    /**
     * Lưu vị trí hiện tại và tên bảng hiện tại
     */
    private void saveProgress() {
        SharedPreferences.Editor editor = prefs.edit();
        // The index key is prefixed with the table name, and the table name is saved as well, so
        // progress is stored per table.
        editor.putInt("KANJI" + UiHelper.currentIndexKey, currentIndex).apply();
        editor.putString(UiHelper.currTableKey, "KANJI").apply();
    }

    /**
     * Tạm dừng việc đọc tự động bằng cách hủy task đang chờ trong handler
     *
     * @see KanjiFragment#autoAdvanceTask
     */
    public void stopAutoPlay() {
        // Sets the flag as well as removing the pending task, which also covers a run already
        // taken off the queue.
        stopped = true;
        handler.removeCallbacks(autoAdvanceTask);
        stopButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
        previousButton.setEnabled(true);
    }

    public TextView getMeaningView() {
        return meaningView;
    }

    /**
     * Cập nhật lại biểu tượng bookmark
     */
    private void updateBookmarkIcon(KanjiItem item) {
        if (item.getBookmark() == 1) {
            bookmarkIcon.setImageResource(android.R.drawable.star_on);
        } else {
            bookmarkIcon.setImageResource(android.R.drawable.star_off);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops auto-play and saves the position, so the list does not advance
        // in the background.
        stopAutoPlay();
        saveProgress();
        adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database opened while building the view is closed here, after a load still running.
        UiHelper.closeAfterTasks(database);
        adView.destroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The field is static, so the bookmark-only choice is shared by every instance of this
        // fragment. The list then reloads in the chosen mode.
        bookmarkOnly = isChecked;
        loadKanjiList();
    }

    @Override
    public void onClick(View v) {
        String imagePath;
        int id = v.getId();
        switch (id) {
            case R.id.btnStart:
                startAutoPlay();
                break;
            case R.id.btnStop:
                stopAutoPlay();
                break;

            case R.id.imageSw:
                // Opens the detail sheet for the current kanji with its expected image path,
                // whether or not the file exists yet.
                if (kanjiList.size() > 0) {
                    KanjiItem item = kanjiList.get(currentIndex);
                    imagePath = imageDir + item.getImageName();
                    showDescription(imagePath);
                }
                break;
        }
    }

    private void autoAdvance() {
        moveNext();
        // Reschedules itself after each step, forming a loop that runs until stopAutoPlay removes
        // the task.
        handler.postDelayed(autoAdvanceTask, delayMillis);
    }

    private void startAutoPlay() {
        // The first step comes after one full delay, not immediately.
        if (kanjiCount > 0) {
            stopped = false;
            handler.postDelayed(autoAdvanceTask, delayMillis);
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        } else {
            Toast.makeText(getActivity(), "Không tìm thấy từ vựng !", Toast.LENGTH_LONG).show();
        }
    }

    private void showDescription(String imagePath) {
        // The image path and the kanji are both set before show, because the sheet reads both in
        // its onStart.
        KanjiDetailSheet bottomSheetDialogFragment = new KanjiDetailSheet();
        bottomSheetDialogFragment.setImagePath(imagePath);
        bottomSheetDialogFragment.setKanji(kanjiList.get(currentIndex));
        bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
    }
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * Lớp {@link AsyncTask} dùng để tải ảnh của kanji
     * Tham số: thư mục lưu ảnh, thư mục nguồn và tên file ảnh
     * <p>
     * Kết quả kiểu {@link Boolean}; false thì hiển thị ảnh mặc định
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // The arguments, in order, are the local folder, the source folder and the file name.
            return DownloadHelper.downloadFileIfMissing(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Acts on whichever kanji is current when the download ends, which may differ from the
            // one just downloaded. The index is range-checked because the list may have been
            // reloaded meanwhile.
            if (result) {
                if (kanjiList.size() > 0) {
                    if (currentIndex < kanjiList.size()) {
                        KanjiItem item = kanjiList.get(currentIndex);
                        String path = imageDir + item.getImageName();
                        File imgFile = new File(path);

                        // A file of zero length counts as a failed download.
                        if (imgFile.exists() && imgFile.length() > 0) {
                            Uri imgUri = Uri.parse(path);
                            kanjiImage.setImageURI(imgUri);
                        } else {
                            kanjiImage.setImageResource(R.drawable.ic_click);
                            // Removed now, so the next showing downloads it again.
                            imgFile.delete();
                        }
                    }
                }
            } else {
                kanjiImage.setImageResource(R.drawable.ic_click);
            }
        }
    }
}
