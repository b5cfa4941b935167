/*
 * Runs a flashcard screen for Japanese vocabulary. It loads words from the TU_VUNG table of a
 * local SQLite database: either the unremembered words of one lesson, or the bookmarked words of
 * every lesson. It shows one word at a time and lets the user step, swipe, shuffle, bookmark, hide
 * learned words and play audio. A load runs in an AsyncTask whose background step fills the shared
 * words list through loadWords, and showCurrentWord then renders the word at currentIndex,
 * wrapping at wordCount. Auto play is a loop: resumeAutoPlay posts autoAdvance, each step
 * advances, plays audio and reposts itself after autoNextDelay, and pauseAutoPlay ends it by
 * setting paused and removing the callback. Hiding a remembered word is deferred: the checkbox
 * only records it, and the next showCurrentWord writes it to the database and removes it from the
 * list.
 */
package japanese.minano.vocabulary.study;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;

import japanese.minano.common.Adfadfhkj;
import japanese.minano.common.LoadingDialog;
import japanese.minano.common.SwipeListener;
import japanese.minano.common.UiHelper;
import japanese.minano.common.VocabAudioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Học từ vựng của bài được lưu lần trước mở app.
 */
public class StudyFragment extends Fragment implements MediaPlayer.OnPreparedListener, //
        View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Views looked up from rootView in onCreateView and the setup methods it calls; every later
     * handler relies on those lookups having run first.
     */
    private TextSwitcher kanjiSwitcher;
    private TextView hiraganaView;
    private TextView meanView;
    private CheckBox rememberedCheckBox;
    private ImageButton startButton;
    private ImageButton stopButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageView bookmarkIcon;
    private ImageButton speakButton;
    private TextView rememberedLabel;
    private AdView adView;
    private Spinner wordsSpinner;

    private View rootView;
    private SQLiteDatabase database;
    private SharedPreferences prefs;

    /**
     * Words in display order; loadWords appends to it on a background thread after onPreExecute
     * has cleared it, while showCurrentWord, the shuffle button and audio playback read or change
     * it on the UI thread.
     */
    private List<VocabularyWord> words;
    private String tableName;
    private int currentIndex;
    /**
     * Milliseconds between automatic steps; only the time spinner listener sets it, from
     * delayOptions.
     */
    private long autoNextDelay;
    private int lessonNumber;
    /**
     * Position chosen in the words spinner, also used as an index into wordLimits: 0 to 3 cap the
     * words taken from the lesson, 4 takes the whole lesson, and 5 takes bookmarked words from
     * every lesson.
     */
    private int wordsIndex;
    private int timeIndex;

    /**
     * True while the switcher holds the slide-in-right pair set by showPrevious, so the animations
     * are only swapped when the direction of travel changes.
     */
    private boolean isFlipped;
    private boolean paused;
    /**
     * Index of a word checked as remembered but not yet removed, or -1 when no removal is pending.
     */
    private int pendingRemoveIndex;
    /**
     * Count the index wraps at; before a load it holds a wordLimits value, and after a load that
     * found words it becomes words.size().
     */
    private int wordCount;
    /**
     * Values indexed by wordsIndex; only the first four act as caps, because for positions 4 and 5
     * loadWords counts wordCount up from this start value instead of stopping at it.
     */
    private int wordLimits[] = {5, 10, 15, 20, -1, 0};
    /**
     * Seconds per time spinner position; the listener multiplies by 1000, so position 4, the
     * default, gives 5000 ms.
     */
    private int delayOptions[] = {1, 2, 3, 4, 5, 10, 20, 30};

    private VocabularyWord currentWord;
    private VocabAudioPlayer speaker;

    private Handler handler;
    private CheckBox skipCheckBox;

    /**
     * The table name is fixed here, before onCreateView builds preference keys from it.
     */
    public StudyFragment() {
        words = new ArrayList<>();
        tableName = "TU_VUNG";
        wordCount = 0;
        currentIndex = 0;
        isFlipped = false;
        pendingRemoveIndex = -1;
        paused = false;
        speaker = new VocabAudioPlayer();
        handler = new Handler();
    }

    /**
     * Runs on the main thread through handler; the paused check stops a step whose post was made
     * before pauseAutoPlay set the flag.
     */
    Runnable autoAdvance = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                speakAndScheduleNext();
            }
        }
    };

    /**
     * Shows the bookmark reminder each time a word is starred until the user ticks the skip box,
     * which stores NoticeBookMark as true so later bookmarks open no dialog.
     */
    private void showBookmarkNoticeDialog() {
        boolean isDisplayed = prefs.getBoolean("NoticeBookMark", false);
        if (!isDisplayed) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogLayout = inflater.inflate(R.layout.checkbox_bookmark, null);
            skipCheckBox = (CheckBox) dialogLayout.findViewById(R.id.skip);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogLayout);
            String message = getResources().getString(R.string.nhac_nho_khi_bookmark_tu);
            builder.setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The tick is read only when OK is pressed; closing the dialog any
                            // other way stores nothing.
                            if (skipCheckBox.isChecked()) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("NoticeBookMark", true);
                                editor.apply();
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Thiết lập tất cả các nút điều hướng
     */
    private void bindNavigationButtons(final Animation slide_in_left, final Animation slide_out_right) {
        // Sets the forward animation pair as the starting state, matching isFlipped being false.
        kanjiSwitcher.setInAnimation(slide_in_left);
        kanjiSwitcher.setOutAnimation(slide_out_right);

        // Nút lùi
        previousButton = (ImageButton) rootView.findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrevious();
            }
        });

        // Nút tiến
        nextButton = (ImageButton) rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNext(slide_in_left, slide_out_right);
            }
        });
    }

    /**
     * Tải từ vựng trong lesson cần học vào List
     *
     * @param database cơ sở dữ liệu
     */
    private void loadWords(SQLiteDatabase database) {
        // Reads every row of the table and filters in Java; rows are taken in cursor order, so
        // under a cap the first qualifying rows of the lesson are the ones kept.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToFirst();
        int wordCounter = 0;
        do {
            int remembered = cursor.getInt(cursor.getColumnIndexOrThrow("Remembered"));
            if (remembered != 1) {
                int lesson = cursor.getInt(cursor.getColumnIndexOrThrow("lesson"));
                // Bookmark mode (5) skips the lesson filter; every other mode keeps only rows of
                // lessonNumber.
                if (wordsIndex == 5 || lesson == lessonNumber) {
                    int bmark = cursor.getInt(cursor.getColumnIndexOrThrow("bmark"));
                    // In bookmark mode a row with bmark 0 is dropped; in the other modes the
                    // bookmark value does not affect selection.
                    if (!(wordsIndex == 5 && bmark == 0)) {
                        // khác book mark thì cho qua
                        int mp3 = cursor.getInt(cursor.getColumnIndexOrThrow("mp3"));
                        String kanji = cursor.getString(cursor.getColumnIndexOrThrow("kanji"));
                        String hira = cursor.getString(cursor.getColumnIndexOrThrow("hira"));
                        String mean = cursor.getString(cursor.getColumnIndexOrThrow("mean"));
                        String decryptedKanji = Adfadfhkj.decrypt(kanji);

                        // A row with blank hira is skipped before it is counted, so it takes no
                        // place under the cap; continue inside a do-while still reaches
                        // moveToNext.
                        if (hira.trim().length() == 0) {
                            continue;
                        }

                        VocabularyWord word = new VocabularyWord();
                        word.setId(mp3);
                        word.setKanji(decryptedKanji);
                        word.setHiragana(Adfadfhkj.decrypt(hira));
                        word.setLesson(lesson);
                        word.setMeaning(mean);
                        word.setBookmark(bmark);

                        //Nếu words được chọn >= 4 tức là all bài tổng và bài book mark
                        if (wordsIndex >= 4) {
                            wordCount++;
                        } else {
                            wordCounter++;
                            if (wordCounter > wordCount) break;
                        }

                        words.add(word);
                    }
                }

            }
        } while (cursor.moveToNext());
        cursor.close();
        // The count is what was loaded, so a lesson shorter than the limit wraps at its last word.
        if (!words.isEmpty()) wordCount = words.size();
    }

    /**
     * Cập nhật hình bookmark khi ẩn từ hiện từ
     */
    private void updateBookmarkIcon(VocabularyWord word) {
        if (word.getBookmark() == 1) {
            bookmarkIcon.setImageResource(android.R.drawable.star_on);
        } else {
            bookmarkIcon.setImageResource(android.R.drawable.star_off);
        }
    }

    /**
     * Set bookmark trong database
     *
     * @param tableName tên bài
     * @param mark      mark=1 -> bmark, khác 1 thì đánh bỏ
     */
    private void setBookmark(String tableName, int mark) {
        // Writes the new mark to both the in-memory word at currentIndex and the row whose mp3
        // equals that word's id, so the star and later loads agree.
        ContentValues values = new ContentValues();
        values.put("bmark", mark);

        //Cập nhật lại mảng trong bộ nhớ
        VocabularyWord tempWord = words.get(currentIndex);
        tempWord.setBookmark(mark);

        int mp3 = tempWord.getId();
        database.update(tableName, values, "mp3=" + mp3, null);
    }

    /**
     * Set nhớ trong database
     *
     * @param tableName tên bài
     * @param word      từ
     * @param mark      mark=1 thì đã nhớ, khác 1 thì chưa nhớ
     */
    private void setRemembered(String tableName, VocabularyWord word, int mark) {
        // Nothing is written when the list is empty. The row is matched by the word's mp3 id, and
        // once Remembered is 1 loadWords skips that row.
        if (words.size() != 0) {
            ContentValues values = new ContentValues();
            values.put("Remembered", mark);
            int mp3 = word.getId();
            database.update(tableName, values, "mp3=" + mp3, null);
        }
    }

    /**
     * Thiết lập checkbox ẩn/hiện kanji, hiragana và nghĩa
     */
    private void bindVisibilityToggles() {
        // Each box hides its view as INVISIBLE rather than GONE, so the layout keeps the space
        // while the text is hidden.
        CheckBox chbxKanjiCheckBox = (CheckBox) rootView.findViewById(R.id.chbxKanji);
        CheckBox chbxHiraCheckBox = (CheckBox) rootView.findViewById(R.id.chboxHira);
        CheckBox chbxMeanCheckBox = (CheckBox) rootView.findViewById(R.id.chboxMean);

        chbxKanjiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    kanjiSwitcher.setVisibility(View.VISIBLE);
                } else {
                    kanjiSwitcher.setVisibility(View.INVISIBLE);
                }
            }
        });

        chbxHiraCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hiraganaView.setVisibility(View.VISIBLE);
                } else {
                    hiraganaView.setVisibility(View.INVISIBLE);
                }
            }
        });

        chbxMeanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    meanView.setVisibility(View.VISIBLE);
                } else {
                    meanView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Swaps to the slide-in-right pair on the first backward step after forward ones, then wraps:
     * from index 0 with wordCount 7 it moves to 6.
     */
    private void showPrevious() {
        if (!isFlipped) {
            isFlipped = true;

            Animation slide_in_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            Animation slide_out_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);

            kanjiSwitcher.setInAnimation(slide_in_right);
            kanjiSwitcher.setOutAnimation(slide_out_left);
        }
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = wordCount - 1;
        }

        showCurrentWord();
    }

    /**
     * Thiết lập TextSwitcher để chuyển đổi từ
     */
    private void setupKanjiSwitcher() {
        kanjiSwitcher = (TextSwitcher) rootView.findViewById(R.id.kanji);
        hiraganaView = (TextView) rootView.findViewById(R.id.hiragana);
        meanView = (TextView) rootView.findViewById(R.id.mean);

        // Supplies each TextView the switcher alternates between; the factory has to be set before
        // the switcher's setText is first called.
        kanjiSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(25);
                textView.setTextColor(ContextCompat.getColor(getContext(),R.color.mau_cam));
                return textView;
            }
        });
    }

    private void setupSpinners() {
        //Spinner chọn bài
        wordsSpinner = (Spinner) rootView.findViewById(R.id.spinner_worlds_list);
        wordsSpinner.setOnItemSelectedListener(this);

        //Spinner chọn thời gian
        final Spinner timeSpinner = (Spinner) rootView.findViewById(R.id.spinner_time_list);

        timeSpinner.setSelection(timeIndex);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 1000 ms and position 7 gives 30000 ms; the position is saved so
                // the next onCreateView restores it.
                autoNextDelay = delayOptions[position] * 1000;
                timeIndex = position;
                prefs.edit().putInt(UiHelper.currentTimePosKey, timeIndex).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    private void updateCounter() {
        TextView countView = (TextView) rootView.findViewById(R.id.txtWordNum);
        // Shows a 1-based position, so index 2 of 7 reads 3/7.
        countView.setText((currentIndex + 1) + "/" + wordCount);
    }

    private void saveProgress() {
        SharedPreferences.Editor editor = prefs.edit();
        // The index is stored under a key that includes the table name, and each put is applied on
        // its own.
        editor.putInt(tableName + UiHelper.currentIndexKey, currentIndex).apply();
        editor.putString(UiHelper.currTableKey, tableName).apply();
        editor.putInt(UiHelper.showWordKey, wordCount).apply();
    }

    private void moveToNextIndex() {
        // Wraps to 0 after the last word: index 6 with wordCount 7 becomes 7 and is reset to 0.
        currentIndex++;
        //Nếu là từ cuối cùng -> quay lại từ đầu
        if (currentIndex == wordCount) {
            currentIndex = 0;
        }
        showCurrentWord();
    }

    /**
     * The pending word is removed before the new index is read. After a forward move, removal
     * shifts the following words down one place, so stepping back one keeps the intended word. For
     * example, remove index 2 after moving to 3: the word that was at 3 is now at 2. The words
     * before the removed one keep their places, so a backward move keeps its index.
     */
    private void showCurrentWord() {
        // nếu có check vào nhớ
        if (pendingRemoveIndex != -1) {
            // The word captured when the box was checked is written as remembered and removed as
            // an object rather than by position, and the count shrinks to match.
            setRemembered(tableName, currentWord, 1);
            words.remove(currentWord);
            wordCount = words.size();
            if (currentIndex > pendingRemoveIndex) currentIndex--;
            pendingRemoveIndex = -1;
        }
        // With no words left the card is blanked. Outside bookmark mode the lesson is reloaded,
        // which re-reads only rows not yet remembered; in bookmark mode the not_book_mark text is
        // shown instead.
        if (wordCount == 0) {
            kanjiSwitcher.setText("");
            hiraganaView.setText("");
            meanView.setText("");
            rememberedCheckBox.setChecked(false);
            updateCounter();
            try {
                if (wordsIndex != 5) {//Không phải book mark thì tải lại
                    reloadWords();
                } else {
                    String text = getString(R.string.not_book_mark);
                    meanView.setText(text);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // After a capped load that found nothing, wordCount keeps its wordLimits value (for
            // example 5), so this branch can run with an empty list; the size check keeps get from
            // failing.
            if (words.size() != 0) {
                VocabularyWord word = words.get(currentIndex);
                kanjiSwitcher.setText(word.getKanji());
                hiraganaView.setText(word.getHiragana());
                meanView.setText(word.getMeaning().replace("(", ""));
                rememberedCheckBox.setChecked(false);
                updateCounter();
                updateBookmarkIcon(word);
            }
        }
    }

    private void speakAndScheduleNext() {
        // onPreExecute runs on the UI thread before the background step, so the index advances and
        // the next card is shown first; the audio then plays for the word now on screen.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Plays on the worker thread, reading currentIndex and words as they stand when it
                // runs.
                speaker.playVocabAudioFromList(getActivity(), currentIndex, words);
                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                moveToNextIndex();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A pause that happens while the audio is playing leaves paused true here, so the
                // loop ends without posting another step.
                if (!paused) // điều khiển bằng handler và kiểm tra bằng pause
                    handler.postDelayed(autoAdvance, autoNextDelay);
            }
        }.execute();
    }

    /**
     * Stops the loop and gives back the manual controls; the remembered checkbox is only shown
     * while auto play is stopped.
     */
    private void pauseAutoPlay() {
        paused = true;
        handler.removeCallbacks(autoAdvance);
        rememberedCheckBox.setVisibility(View.VISIBLE);
        rememberedLabel.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        speakButton.setEnabled(true);
        nextButton.setEnabled(true);
        previousButton.setEnabled(true);
    }

    /**
     * Does nothing when the list is empty; the first automatic step comes after one full delay
     * rather than at once.
     */
    private void resumeAutoPlay() {
        if (words.size() != 0) {
            paused = false;
            handler.postDelayed(autoAdvance, autoNextDelay);
            rememberedCheckBox.setVisibility(View.INVISIBLE);
            rememberedLabel.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            speakButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        }
    }

    /**
     * Called on each words spinner selection: stops auto play, returns to index 0 and starts a
     * reload for the chosen mode.
     */
    private void resetAndReload() {
        stopButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        pauseAutoPlay();
        handler.removeCallbacks(autoAdvance);//Phải bỏ callback
        paused = true;
        speakButton.setEnabled(true);
        currentIndex = 0;
        try {
            reloadWords();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        // execute runs onPreExecute synchronously, so the wordCount saved here is the wordLimits
        // value just set, not the number of words the load finds.
        editor.putInt(UiHelper.showWordKey, wordCount).apply();
        editor.putInt(UiHelper.showWordPosKey, wordsIndex).apply();
    }

    /**
     * Thiết lập ảnh bookmark
     */
    private void setupBookmarkIcon() {
        bookmarkIcon = (ImageView) rootView.findViewById(R.id.voc_bmark);
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (words.size() != 0) {
                    // A word at 0 becomes 1 with star_on, and any other value becomes 0 with
                    // star_off.
                    int marked = 1;
                    int unmarked = 0;
                    // Reads the mark of the word at currentIndex; the star is changed before the
                    // database write.
                    int tempMark = words.get(currentIndex).getBookmark();

                    if (tempMark == unmarked) {
                        bookmarkIcon.setImageResource(android.R.drawable.star_on);
                        showBookmarkNoticeDialog();
                        setBookmark(tableName, marked);
                    } else {
                        bookmarkIcon.setImageResource(android.R.drawable.star_off);
                        setBookmark(tableName, unmarked);
                    }
                }
            }
        });
    }

    /**
     * Restores the forward pair only if showPrevious swapped it, then wraps at wordCount in the
     * same way as moveToNextIndex.
     */
    private void showNext(final Animation slide_in_left, final Animation slide_out_right) {
        if (isFlipped) {
            isFlipped = false;
            kanjiSwitcher.setInAnimation(slide_in_left);
            kanjiSwitcher.setOutAnimation(slide_out_right);
        }
        currentIndex++;
        if (currentIndex == wordCount) {
            currentIndex = 0;
        }

        showCurrentWord();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide, container, false);
        setHasOptionsMenu(true);// Bắt buộc phải có để dùng được OnCreateOptionsMenu

        // Opens the app's Japanese.mid database read-write; it stays open for the fragment's life
        // and is handed to UiHelper in onDestroy.
        database = SQLiteDatabase.openDatabase(getActivity().getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        prefs = getActivity().getSharedPreferences(UiHelper.vocabPrefName, Context.MODE_PRIVATE);
        // Read before any load; reloadWords reads the same key again, so a lesson changed
        // meanwhile is picked up on the next load.
        lessonNumber = prefs.getInt(UiHelper.lessonKey + tableName, 0) + 1;// Lưu trong SharedPreferences là giá trị thực-1
        wordsIndex = prefs.getInt(UiHelper.showWordPosKey, 0); // mặc định=0
        // Default time position 4, which is 5 seconds in delayOptions.
        timeIndex = prefs.getInt(UiHelper.currentTimePosKey, 4);

        rememberedCheckBox = (CheckBox) rootView.findViewById(R.id.chckBoxRemembered2);
        rememberedCheckBox.setOnCheckedChangeListener(this);

        rememberedLabel = (TextView) rootView.findViewById(R.id.txtDaNho);
        speakButton = (ImageButton) rootView.findViewById(R.id.btn_speak);
        speakButton.setOnClickListener(this);

        stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
        startButton = (ImageButton) rootView.findViewById(R.id.btnStart);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // Làm hiệu ứng lướt mượt mà
        final Animation slide_in_left = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        final Animation slide_out_right = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);

        // Thiết lập
        bindVisibilityToggles();
        setupSpinners();
        setupKanjiSwitcher();
        bindNavigationButtons(slide_in_left, slide_out_right);
        setupBookmarkIcon();
        updateCounter();


        // nút xáo trộn
        ImageButton btnShuffle = (ImageButton) rootView.findViewById(R.id.btn_xao_tron);
        // Shuffles the list in place without changing currentIndex or the card on screen, so the
        // new order shows from the next step.
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Collections.shuffle(words);
            }
        });

        //Quảng cáo
        adView = UiHelper.addBannerAd(getActivity(), rootView, getString(R.string.adds_banner));

        //Lướt trên màn hình
        rootView.setOnTouchListener(new SwipeListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                showNext(slide_in_left, slide_out_right);
            }

            @Override
            public void onSwipeLeft() {
                showPrevious();
            }
        });

        return rootView;
    }

    public void reloadWords() {
        // Created on the UI thread, shown in onPreExecute and dismissed in onPostExecute.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                loadWords(database);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                words.clear();

                // Resets the list, cap, lesson and index on the UI thread before loadWords runs in
                // the background.
                wordCount = wordLimits[wordsIndex];
                lessonNumber = prefs.getInt(UiHelper.lessonKey + tableName, 0) + 1;
                currentIndex = 0;
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The screen closed during the load, e.g. on rotation, and its dialog with it.
                if (getActivity() == null) return;
                //Hiện từ
                if (currentIndex != -1) {
                    showCurrentWord();
                }

                //Thông báo xong từ
                if (words.size() == 0 && wordsSpinner.getSelectedItemPosition() != 5) {//Kiểm tra lại trong trường hợp hết từ và đang không xem book mark
                    //thông báo
                    UiHelper.showAllWordsLearnedDialog(lessonNumber, getActivity());
                    // The card is blanked after the learned dialog, which is shown when a load
                    // outside bookmark mode finds no unremembered words in the lesson.
                    kanjiSwitcher.setText("");
                    hiraganaView.setText("");
                    meanView.setText("");
                }
                loadingDialog.dismiss();
                // Preferences are fetched again from the current activity before the first-run
                // check.
                prefs = getActivity().getSharedPreferences(UiHelper.vocabPrefName, Context.MODE_PRIVATE);

                //Kiểm tra xem đã đọc hướng dẫn lần đầu chưa.
                if (!prefs.getBoolean(UiHelper.tutorialReadKey, false)) {
                    // The tutorial dialog opens after every load until tutorialReadKey is stored
                    // as true.
                    UiHelper.showReadFirstDialog(getActivity(), prefs);
                }
            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Ẩn menu Show book mark
        menu.findItem(R.id.action_show_book_mark).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu choice stops auto play first, including help and about.
        pauseAutoPlay();
        switch (item.getItemId()) {
            case R.id.action_clear_book_mark:
                // Clears bookmarks of the current lessonNumber only, saves index 0, then reloads;
                // the snackbar appears as soon as the load starts, not when it ends.
                clearBookmarks(tableName);
                bookmarkIcon.setImageResource(android.R.drawable.star_off);
                currentIndex = 0;
                saveProgress();
                try {
                    reloadWords();
                    UiHelper.showUnmarkedSnackbarWithIndex(lessonNumber, rootView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.action_helps:
                // Opens the help page in a browser through ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://guide.example/2015/06/huong-dan-su-dung-app-minna-no-nihongo.html"));
                startActivity(browserIntent);
                break;
            case R.id.action_about:
                UiHelper.showAboutDialog(getActivity());
                break;

            case R.id.action_clear_history:
                // Resets the remembered flag for rows of the current lesson only, so its hidden
                // words come back on the reload that follows.
                clearRemembered(tableName);
                currentIndex = 0;
                saveProgress();
                try {
                    reloadWords();
                    UiHelper.showRestoredSnackbar(lessonNumber, rootView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bỏ danh sách từ nhớ
     *
     * @param tableName tên bài
     */
    private void clearRemembered(String tableName) {
        ContentValues values = new ContentValues();
        values.put("Remembered", 0);
        database.update(tableName, values, "Remembered= 1 and lesson=" + lessonNumber, null);
    }

    /**
     * Bỏ nhớ những từ đã đánh dấu trong bài
     *
     * @param tableName tên bài
     */
    private void clearBookmarks(String tableName) {
        ContentValues values = new ContentValues();
        values.put("bmark", 0);
        database.update(tableName, values, "bmark= 1 and lesson=" + lessonNumber, null);
    }


    @Override
    public void onPause() {
        // Leaving the screen stops the loop and stores the index, table and count.
        super.onPause();
        pauseAutoPlay();
        saveProgress();
        adView.pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // The database opened in onCreateView is closed once the AsyncTasks still queued or
        // running have queried it.
        UiHelper.closeAfterTasks(database);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With every word learned there is no word to hide.
        if (isChecked && !words.isEmpty()) {
            // Keeps the word and its index; the removal waits for the next showCurrentWord, so the
            // user can still uncheck the box before moving on.
            currentWord = words.get(currentIndex);
            pendingRemoveIndex = currentIndex;

            // The reminder dialog opens on each check until its skip box is ticked and skipMessage
            // is stored.
            boolean isDisplayed = prefs.getBoolean("skipMessage", false);
            if (!isDisplayed) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogLayout = inflater.inflate(R.layout.dialog_khoi_phuc, null);
                skipCheckBox = (CheckBox) dialogLayout.findViewById(R.id.skip);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogLayout);
                builder.setTitle("Ẩn từ đã nhớ");
                String message = getResources().getString(R.string.nhac_nho_khi_hide_tu);
                builder.setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (skipCheckBox.isChecked()) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("skipMessage", true);
                                    editor.apply();
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            // Unchecking cancels the pending removal, including when showCurrentWord clears the
            // box for a new card.
            pendingRemoveIndex = -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_speak:
                // Plays the word on screen directly from the click, outside the auto play loop.
                speaker.playVocabAudioFromList(getActivity(), currentIndex, words);
                break;

            case R.id.btnStart:
                if (words.size() > 0)
                    resumeAutoPlay();
                break;
            case R.id.btnStop:
                pauseAutoPlay();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection stores the new mode and reloads from index 0.
        wordsIndex = position;
        resetAndReload();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback once the player reports it is prepared.
        mp.start();
    }
}
