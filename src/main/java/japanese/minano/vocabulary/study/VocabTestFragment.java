/*
 * Runs a timed three-choice quiz on the meanings of one lesson's words that are not marked
 * remembered, read from a local SQLite table named in shared preferences. onCreateView opens the
 * database, binds the views and starts a background load that fills words and then questionCount.
 * The start button posts nextQuestion, which scores the word on screen, shows the next one and
 * schedules itself again after ten seconds. A click on an option stores that option's text and
 * reschedules nextQuestion for one second later, so each question ends on a timeout or an answer.
 * position, currentWord, selectedAnswer and testRunning carry the state between these callbacks.
 */
package japanese.minano.vocabulary.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import japanese.minano.common.Adfadfhkj;
import japanese.minano.common.LoadingDialog;
import japanese.minano.common.UiHelper;
import japanese.minano.common.VocabAudioPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Timed multiple-choice test on the meanings of the current lesson's vocabulary.
 */
public class VocabTestFragment extends Fragment {


    private View rootView;
    /**
     * Index in words of the next question to show; showQuestion reads it before nextQuestion
     * increments it, so during showQuestion it is the current word's index.
     */
    private int position;
    private RadioGroup answerGroup;
    private RadioButton option1Button, option2Button, option3Button;
    private TextView timeText;

    // get from setting
    private int lesson;
    private SQLiteDatabase database;
    private TextView kanjiText, hiraganaText, correctText, wrongText;

    private SharedPreferences prefs;

    // correct answer
    private VocabularyWord currentWord;
    private CountDownTimer timer;
    private ImageButton startButton, stopButton;
    private String tableName;
    private int correctCount;
    private int wrongCount;
    private String selectedAnswer;

    private boolean testRunning;
    private VocabAudioPlayer audioPlayer;
    private Switch audioSwitch;

    /**
     * Runs nextQuestionTask on a timer; removeCallbacks on it is how a pending auto-advance is
     * dropped on an answer, a stop or the end.
     */
    private Handler handler;

    private AdView adView;
    /**
     * The last two indexes returned by pickRandomIndex; -1 matches no index, so nothing is
     * excluded before the first pick.
     */
    private int recentIndex1;
    private int recentIndex2;
    /**
     * Number of loaded words, set only when the background load finishes; until then it is 0 and a
     * started test ends on its first nextQuestion.
     */
    private int questionCount;


    Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            nextQuestion();
        }
    };
    private List<VocabularyWord> words;
    /**
     * Gathers each word scored wrong in nextQuestion.
     */
    private List<VocabularyWord> wrongWords;


    public VocabTestFragment() {
        super();
        selectedAnswer = "";
        testRunning = false;
        audioPlayer = new VocabAudioPlayer();
        handler = new Handler();
        words = new ArrayList<VocabularyWord>();
        wrongWords = new ArrayList<VocabularyWord>();
        correctCount = 0;
        wrongCount = 0;
        recentIndex1 = -1;
        recentIndex2 = -1;
    }

    /**
     * Appends to words, in table order, every row whose lesson equals this.lesson, whose
     * Remembered is not 1 and whose raw hira value is not blank. On an empty table the first
     * getInt fails on the unpositioned cursor and the catch leaves words unchanged.
     */
    private void readWords(SQLiteDatabase db) {
        Cursor cur = db.query(tableName, null, null, null, null, null, null);
        cur.moveToFirst();
        try {


            do {
                int dbRemembered = cur.getInt(cur.getColumnIndexOrThrow("Remembered"));
                if (dbRemembered == 1) {
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    continue;
                }
                int dbLesson = cur.getInt(cur.getColumnIndexOrThrow("lesson"));
                if (dbLesson == this.lesson) {
                    int dbId = cur.getInt(cur.getColumnIndexOrThrow("mp3"));
                    String dbKanji = cur.getString(cur.getColumnIndexOrThrow("kanji"));
                    String dbHira = cur.getString(cur.getColumnIndexOrThrow("hira"));
                    String dbMean = cur.getString(cur.getColumnIndexOrThrow("mean"));

                    // kanji and hira are passed through Adfadfhkj.decrypt before use, while mean
                    // is stored as read.
                    String kanji = Adfadfhkj.decrypt(dbKanji);

                    // The blank test runs on the stored hira value, before it is passed through
                    // decrypt.
                    if (dbHira.trim().length() == 0) {
                        continue;
                    }
                    VocabularyWord word = new VocabularyWord();
                    word.setId(dbId);
                    word.setKanji(kanji);
                    String hira = Adfadfhkj.decrypt(dbHira);
                    word.setHiragana(hira);
                    word.setLesson(dbLesson);
                    word.setMeaning(dbMean);

                    words.add(word);
                }
            } while (cur.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cur.close();
    }


    private void setAnswerText(RadioButton correctRadioButton) {
        correctRadioButton.setText(this.currentWord.getMeaning());
    }


    /**
     * Fills a wrong option with the meaning of a word picked by pickRandomIndex, which excludes
     * the current word's index; radio is not read.
     */
    private void setOptionText(RadioButton optionButton, int radio) {
        int index = pickRandomIndex(position);
        VocabularyWord word = words.get(index);
        optionButton.setText(word.getMeaning());
    }


    private void bindAnswerViews() {
        answerGroup = (RadioGroup) this.rootView.findViewById(R.id.radioGroup);
        option1Button = (RadioButton) this.rootView.findViewById(R.id.radio0);
        option2Button = (RadioButton) this.rootView.findViewById(R.id.radio1);
        option3Button = (RadioButton) this.rootView.findViewById(R.id.radio2);
    }


    /**
     * The countdown runs 11 s while the auto-advance is posted for 10 s, so the display shows
     * 00:10 down to 00:01 before the next question replaces it.
     */
    private void setupTestControls() {
        // time's up
        timer = new CountDownTimer(11000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds are shown with a two-digit field: 9400 ms gives 9 and 00:09, 10600
                // ms gives 10 and 00:10.
                long seconds = millisUntilFinished / 1000;
                if (seconds < 10) {
                    timeText.setText(String.format(Locale.getDefault(), "00:0%d", seconds));
                } else {
                    timeText.setText(String.format(Locale.getDefault(), "00:%d", seconds));
                }
            }

            @Override
            public void onFinish() {
                timeText.setText(R.string.zero_time);
            }
        };

        stopButton = (ImageButton) this.rootView.findViewById(R.id.btnTestStop);
        startButton = (ImageButton) this.rootView.findViewById(R.id.btnTestStart);

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                correctCount = 0;
                wrongCount = 0;
                position = 0;
                // Calling onFinish directly only writes the zero-time text; it does not cancel a
                // running countdown.
                timer.onFinish();
                selectedAnswer = "";
                correctText.setText(String.format(Locale.getDefault(), "%s%d", VocabTestFragment.this.getActivity().getString(R.string.correct_answer), correctCount));
                wrongText.setText(String.format(Locale.getDefault(), "%s%d", VocabTestFragment.this.getActivity().getString(R.string.wrong_answer), wrongCount));
                // position is 0 here, so the first nextQuestion scores nothing, even if
                // currentWord is left from an earlier run.
                handler.post(nextQuestionTask);
                stopButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                testRunning = true;
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopTest();
            }
        });


    }


    private void setupAnswerListeners() {


        option1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton radio = (RadioButton) v;
                // The button's text is what nextQuestion compares with the current meaning, so the
                // score depends on which word's meaning the button shows.
                selectedAnswer = radio.getText().toString();
                onAnswerSelected();
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton radio = (RadioButton) v;
                selectedAnswer = radio.getText().toString();
                onAnswerSelected();
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton radio = (RadioButton) v;
                selectedAnswer = radio.getText().toString();
                onAnswerSelected();
            }
        });
    }


    private void bindQuestionViews() {
        kanjiText = (TextView) this.rootView.findViewById(R.id.txtQuestKanji);
        hiraganaText = (TextView) this.rootView.findViewById(R.id.txtQuestHiragana);
    }

    /**
     * Called from the handler after a timeout or an answer; scores first, then either shows
     * words[position] and arms the next timeout, or ends the test when every word has been shown.
     */
    private void nextQuestion() {
        if (this.currentWord != null) {
            if (position != 0) {
                // Scores the previously shown word, before the branch, so the call that ends the
                // test scores the last word too. Its meaning is compared with the text of the
                // clicked button. Two words with the same meaning therefore count as a match.
                if (this.currentWord.getMeaning().equals(selectedAnswer)) {
                    correctCount += 1;
                    correctText.setText(String.format(Locale.getDefault(), "%s%d", VocabTestFragment.this.getActivity().getString(R.string.correct_answer), correctCount));
                } else {
                    wrongCount += 1;
                    wrongText.setText(String.format(Locale.getDefault(), "%s%d", VocabTestFragment.this.getActivity().getString(R.string.wrong_answer), wrongCount));
                    wrongWords.add(currentWord);
                }
            }
        }
        // With 3 words, questions are shown for position 0, 1 and 2; the fourth call only scores
        // the last word and takes the else branch.
        if (position <= questionCount - 1) {
            // A question left unanswered must not be scored with the previous question's pick.
            selectedAnswer = "";
            kanjiText.setText(words.get(position).getKanji());
            hiraganaText.setText(words.get(position).getHiragana());
            showQuestion();
            // Posted before the countdown starts; an answer removes this post and replaces it with
            // a one-second delay.
            handler.postDelayed(nextQuestionTask, 10000);
            position += 1;
            timer.start();

        } else {
            handler.removeCallbacks(nextQuestionTask);
            timer.onFinish();
            position = 0;
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            testRunning = false;
        }
        // Clears the radio checked state so no option stays selected on the next question or after
        // the end.
        answerGroup.clearCheck();

    }

    private void showQuestion() {
        // The correct meaning goes on a random button 0 to 2 and the loop fills the other two:
        // with 1, option2 gets the answer and option1 and option3 get other words' meanings.
        int radio = new Random().nextInt(3);
        currentWord = words.get(position);
        switch (radio) {
            case 0:
                setAnswerText(option1Button);
                break;
            case 1:
                setAnswerText(option2Button);
                break;

            case 2:
                setAnswerText(option3Button);

                break;
        }
        for (int i = 0; i < 3; i++) {
            if (i != radio) {
                switch (i) {
                    case 0:
                        setOptionText(option1Button, i);

                        break;
                    case 1:
                        setOptionText(option2Button, i);
                        break;

                    case 2:
                        setOptionText(option3Button, i);

                        break;

                }


            }
        }
        // Reads the switch on each question, so turning audio on or off applies from the next
        // word.
        if (audioSwitch.isChecked()) {
            audioPlayer.playVocabAudioFromList(getActivity(), position, words);
        }

    }

    /**
     * Handles a click on any option; without a running test it shows a toast and does nothing
     * else.
     */
    private void onAnswerSelected() {
        if (!testRunning) {
            Toast.makeText(getActivity(), "Hãy bấm nút play trước", Toast.LENGTH_SHORT).show();
            return;
        }
        // Counts change only in nextQuestion, so this is the number of questions already scored,
        // not counting the current one.
        int answered = correctCount + wrongCount;
        if (answered <= questionCount) {
            handler.removeCallbacks(nextQuestionTask);
            timer.cancel();
            timer.onFinish();
            // The one-second delay lets the clicked option stay visible before nextQuestion scores
            // it; a second click in that time replaces the pending post and the stored answer.
            handler.postDelayed(nextQuestionTask, 1000);
        } else {
            handler.removeCallbacks(nextQuestionTask);
            timer.cancel();
            timer.onFinish();

            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            testRunning = false;
        }

    }

    // Picks a random word index other than the given one and the two most recently picked. With
    // three words or fewer that would leave none, so only the given one is excluded, and with one
    // word none is.
    private int pickRandomIndex(int i) {
        // The range comes from questionCount, so picks cover all loaded words.
        int size = this.questionCount;
        Random generator = new Random();
        int counter = 0;
        int random;
        do {
            counter += 1;
            // The condition reads as (random equals i and size > 1) or (random equals a recent
            // pick and size > 3), as && binds tighter than ||.
            random = generator.nextInt(size);
        }
        while (random == i && size > 1 || (random == recentIndex1 || random == recentIndex2) && size > 3);
        // An index accepted on the first draw goes to recentIndex1, one reached after redraws to
        // recentIndex2: with 5 words and i = 2, a first draw of 4 sets recentIndex1 = 4, and draws
        // 2, 4, 0 on the next call set recentIndex2 = 0.
        if (counter == 1) {
            recentIndex1 = random;
        } else {
            recentIndex2 = random;
        }
        return random;
    }

    /**
     * Reset test.
     */
    public void resetViews() {

        // Puts the labels back to their idle placeholders and zeroes the scores; it does not stop
        // a running test, which reset does first.
        correctCount = 0;
        wrongCount = 0;
        answerGroup.clearCheck();
        option1Button.setText("A");
        option2Button.setText("B");
        option3Button.setText("C");
        timeText.setText("");
        kanjiText.setText("Bấm Play để bắt đầu kiểm tra");
        hiraganaText.setText("");
        correctText.setText("");
        wrongText.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.voc_test_layout, container, false);
        setHasOptionsMenu(true);
        // Opens the app's database file read-write; the same handle is read by the background load
        // and closed in onDestroy.
        database = SQLiteDatabase.openDatabase(
                getActivity().getDatabasePath("Japanese.mid")
                        .toString(), null, SQLiteDatabase.OPEN_READWRITE);

        prefs = getActivity().getSharedPreferences(UiHelper.vocabPrefName,
                Context.MODE_PRIVATE);


        tableName = prefs.getString(UiHelper.currTableKey, "TU_VUNG");
        // The stored lesson value is one below the lesson number in the table: a stored 0 gives
        // lesson 1, the default when nothing is stored.
        lesson = prefs.getInt(UiHelper.lessonKey + tableName, 0) + 1;
        timeText = (TextView) rootView.findViewById(R.id.txtTime);
        adView = (AdView) this.rootView.findViewById(R.id.ads_layout);

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        adView.loadAd(adRequest);
        audioSwitch = (Switch) rootView.findViewById(R.id.switch1);
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    audioSwitch.setText("Audio On");
                } else {
                    audioSwitch.setText("Audio Off");
                }
            }
        });

        // The question views and the start and stop buttons must be bound before any handler or
        // listener that uses them can run.
        bindQuestionViews();
        setupTestControls();
        bindAnswerViews();
        correctText = (TextView) rootView.findViewById(R.id.txtDung);
        wrongText = (TextView) rootView.findViewById(R.id.txtSai);
        // Only starts the task; words and questionCount are filled later, so nothing in this
        // method may read them.
        try {
            loadWordsInBackground();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Needs the option buttons bound by bindAnswerViews above.
        setupAnswerListeners();


        return rootView;
    }

    /**
     * Cancel test.
     */
    public void stopTest() {
        // Does nothing when no test runs; scores stay as they are until the next start or
        // resetViews.
        if (testRunning) {
            timer.cancel();
            selectedAnswer = "";

            handler.removeCallbacks(nextQuestionTask);
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            testRunning = false;
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides five items of the host's menu while this screen shows.
        MenuItem showBookmarkItem = menu.findItem(R.id.action_show_book_mark);
        MenuItem aboutItem = menu.findItem(R.id.action_about);
        MenuItem clearBookmarkItem = menu.findItem(R.id.action_clear_book_mark);
        MenuItem clearHistoryItem = menu.findItem(R.id.action_clear_history);
        MenuItem helpsItem = menu.findItem(R.id.action_helps);
        showBookmarkItem.setVisible(false);
        aboutItem.setVisible(false);
        clearBookmarkItem.setVisible(false);
        clearHistoryItem.setVisible(false);
        helpsItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reloads the current lesson's words; a later call picks up a lesson changed in preferences
     * since onCreateView.
     */
    public void loadWordsInBackground() {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the read, so the list and the lesson are set
                // before readWords starts appending.
                words.clear();
                VocabTestFragment.this.lesson = prefs.getInt(UiHelper.lessonKey + tableName, 0) + 1;
                dialog.show();
            }


            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; words is read by the quiz only after onPostExecute
                // sets questionCount.
                readWords(database);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The screen closed during the load, e.g. on rotation, and its dialog with it.
                if (getActivity() == null) return;
                // Taken from the list after the read, so a load that found no rows leaves 0 and a
                // started test ends at once.
                questionCount = words.size();
                dialog.dismiss();
            }

        };
        loadTask.execute();
    }

    /**
     * Stops any running test before clearing the views, so no pending nextQuestion writes over the
     * reset labels.
     */
    public void reset() {
        stopTest();
        resetViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
        // Drops the pending auto-advance and sets testRunning false, so the quiz does not go on
        // while the screen is hidden.
        stopTest();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // Closed here, not on pause, as a lesson picked after the app comes back reads it again.
        UiHelper.closeAfterTasks(database);

    }


    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only sets the zero-time text; the countdown, if one is running, is not cancelled here.
        timer.onFinish();

    }


}
