/*
 * Shows one lesson's vocabulary words from a local SQLite database in a RecyclerView, with
 * checkboxes that hide or show kanji, hiragana and meaning, and menu items that list bookmarked
 * words or clear them. onCreateView opens the database, reads lesson and level from shared
 * preferences and builds the adapter over the words list. It then starts reloadWords, which reads
 * the table on a background thread through loadWords and moves the result into that list on the UI
 * thread. The fields showBookmarksOnly and lessonNumber decide which rows loadWords keeps, and the
 * menu actions change them or the bmark column and then reload. onPause saves the table name and
 * level, and the banner ad follows the fragment's pause, resume and destroy calls.
 */
package japanese.minano.vocabulary.study;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import japanese.minano.common.Adfadfhkj;
import japanese.minano.common.LoadingDialog;
import japanese.minano.common.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hiển thị danh sách các từ vựng
 */

public class StudyListFragment extends Fragment {
    /**
     * When true, loadWords keeps the bookmarked rows of every lesson instead of all rows of
     * lessonNumber; the show-bookmark menu item toggles it.
     */
    public boolean showBookmarksOnly = false;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list; onPostExecute is the only place its contents change, so
     * it stays the same instance for the fragment's life.
     */
    private List<VocabularyWord> words = new ArrayList<>();
    private VocabularyAdapter adapter;
    private SharedPreferences prefs;
    private SQLiteDatabase database;
    private MenuItem bookmarkMenuItem;
    private AdView adView;
    private String level;
    /**
     * One-based: a stored index of 0 gives lesson 1. It is set in onCreateView and set again
     * before each load in onPreExecute.
     */
    private int lessonNumber;

    /**
     * Called from onPause; it writes the fixed table name and the level read in onCreateView under
     * UiHelper's keys in the vocabulary preferences file.
     */
    private void saveState() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UiHelper.currTableKey, "TU_VUNG").apply();
        editor.putString(UiHelper.currLevelKey, level).apply();
    }

    /**
     * Reads every row of TU_VUNG and filters in Java rather than in the query, adding one
     * VocabularyWord per kept row to the given list. Each row's work sits in its own try, so a row
     * whose column is missing or whose read fails is printed and skipped while the loop goes on.
     */
    private void loadWords(SQLiteDatabase db, List<VocabularyWord> words) {
        String tableName = "TU_VUNG";
        Cursor cur = db.query(tableName, null, null, null, null,
                null, null);
        // On an empty table the first getInt inside the try throws, the catch prints it, and
        // moveToNext returns false, so the list stays empty.
        cur.moveToFirst();
        do {
            try {
                int remembered = cur.getInt(cur
                        .getColumnIndexOrThrow("Remembered"));
                int lesson = cur.getInt(cur
                        .getColumnIndexOrThrow("lesson"));
                // A continue inside a do-while jumps to the moveToNext test, so skipped rows still
                // advance the cursor. With lessonNumber 3 and bookmarks off, a row of lesson 5 is
                // dropped here; with bookmarks on, the lesson test is bypassed.
                if (!showBookmarksOnly && lesson != lessonNumber) {
                    continue;
                }
                int bmark = cur.getInt(cur
                        .getColumnIndexOrThrow("bmark"));
                // In bookmark mode, any nonzero bmark keeps the row.
                if (showBookmarksOnly && bmark == 0) {
                    continue;
                }
                int mp3 = cur.getInt(cur
                        .getColumnIndexOrThrow("mp3"));
                String dbKanji = cur.getString(cur
                        .getColumnIndexOrThrow("kanji"));
                String dbHira = cur
                        .getString(cur
                                .getColumnIndexOrThrow("hira"));
                String mean = cur.getString(cur
                        .getColumnIndexOrThrow("mean"));
                // Only the kanji and hira values go through Adfadfhkj.decrypt; the mean value is
                // used as read.
                String kanji = Adfadfhkj.decrypt(dbKanji);
                String hiragana = Adfadfhkj.decrypt(dbHira);

                // The blank test uses the raw column value, not the decrypted one, and runs after
                // both decrypt calls. A null hira value ends in an exception that the catch
                // absorbs, so that row is skipped as well.
                if (dbHira.trim().length() == 0)
                    continue;
                VocabularyWord word = new VocabularyWord();
                // The mp3 column becomes the word's id.
                word.setId(mp3);
                word.setKanji(kanji);
                word.setHiragana(hiragana);
                word.setLesson(lesson);
                word.setMeaning(mean);
                word.setBookmark(bmark);
                words.add(word);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } while (cur.moveToNext());

        cur.close();
    }

    private void showClearBookmarksMessage() {
        Snackbar.make(rootView,
                "Đã hủy tất cả các từ đã đánh dấu ☆ của bài " + lessonNumber, Snackbar.LENGTH_LONG)
                .show();
    }

    private void showAboutDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle("About");
        dlg.setMessage(getResources().getString(R.string.copy_right));
        dlg.create().show();
    }

    /**
     * Needs adapter and rootView already set, as onCreateView does. It first copies each
     * checkbox's current state into the adapter so the two start in step, then installs one
     * listener per box.
     */
    private void bindCheckBoxes() {
        CheckBox kanjiCheckbox = (CheckBox) rootView.findViewById(R.id.chbxKanji);
        CheckBox hiraganaCheckbox = (CheckBox) rootView.findViewById(R.id.chboxHira);
        CheckBox meaningCheckbox = (CheckBox) rootView.findViewById(R.id.chboxMean);
        adapter.showKanji = kanjiCheckbox.isChecked();
        adapter.showHiragana = hiraganaCheckbox.isChecked();
        adapter.showMeaning = meaningCheckbox.isChecked();
        {
            // Each toggle updates its matching adapter flag and then calls notifyDataSetChanged() on the adapter.
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    adapter.showKanji = isChecked;
                    adapter.notifyDataSetChanged();
                }
            };
            kanjiCheckbox.setOnCheckedChangeListener(listener);
        }
        {
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    adapter.showHiragana = isChecked;
                    adapter.notifyDataSetChanged();
                }
            };
            hiraganaCheckbox.setOnCheckedChangeListener(listener);

        }
        {
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    adapter.showMeaning = isChecked;
                    adapter.notifyDataSetChanged();
                }
            };
            meaningCheckbox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Resets only the current lesson's bookmarked rows; with lessonNumber 3 the where clause reads
     * "bmark= 1 and lesson=3". Other lessons keep their bookmarks, even in bookmark-only mode.
     */
    private void clearBookmarks(String table) {
        ContentValues values = new ContentValues();
        values.put("bmark", 0);
        database.update(table, values,
                "bmark= 1 and lesson=" + lessonNumber, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.voc_fragment_list, container, false);

        // Without this, this fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
        // Read-write, which clearBookmarks needs for its update.
        database = SQLiteDatabase.openDatabase(getActivity().getDatabasePath("Japanese.mid")
                .toString(), null, SQLiteDatabase.OPEN_READWRITE);
        prefs = getActivity().getSharedPreferences(
                UiHelper.vocabPrefName, Context.MODE_PRIVATE);
        // onPreExecute replaces this value before the first load reads it.
        lessonNumber = prefs.getInt(UiHelper.lessonKey, 0) + 1;
        level = prefs.getString(UiHelper.currLevelKey, "N5");
        // The adapter receives the words list itself and the open database handle.
        adapter = new VocabularyAdapter(getActivity(), words, database);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listViewVoc);
        recyclerView.setHasFixedSize(true);
        adView = (AdView) rootView.findViewById(R.id.ads_layout);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        bindCheckBoxes();
        // load words
        try {
            // reloadWords only starts an AsyncTask, so this catch covers errors in starting it,
            // not in the load; loadWords handles those row by row.
            reloadWords();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    public void reloadWords() {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        new AsyncTask<Void, Void, List<VocabularyWord>>() {
            @Override
            protected List<VocabularyWord> doInBackground(Void... voids) {
                // Read into a list of the task's own, so the list the adapter shows never changes
                // off the UI thread.
                List<VocabularyWord> loaded = new ArrayList<>();
                loadWords(database, loaded);
                return loaded;
            }

            @Override
            protected void onPostExecute(List<VocabularyWord> loaded) {
                super.onPostExecute(loaded);
                // The screen closed during the load, e.g. on rotation, and its dialog with it.
                if (getActivity() == null) return;
                // The list is refilled, and the layout manager and adapter attached, only after the
                // load finishes, on the UI thread, so repeated reloads never append duplicates.
                words.clear();
                words.addAll(loaded);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                dialog.show();
                // Read on the UI thread before doInBackground starts, from the key lessonKey
                // followed by "TU_VUNG". This key, not the one read in onCreateView, sets the
                // lesson filter; a stored 4 gives lesson 5.
                lessonNumber = prefs.getInt(UiHelper.lessonKey +
                        "TU_VUNG", 0) + 1;

                super.onPreExecute();
            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items are looked up here, not inflated. bookmarkMenuItem is kept so
        // onOptionsItemSelected can swap its star icon.
        bookmarkMenuItem = menu.findItem(R.id.action_show_book_mark);
        MenuItem item = menu.findItem(R.id.action_clear_history);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so the method returns that result
        // even for the items it handles.
        switch (item.getItemId()) {
            case R.id.action_clear_book_mark:
                clearBookmarks("TU_VUNG");
                try {
                    reloadWords();
                    // Shown as soon as the reload starts, so the message can appear before the
                    // refreshed list does.
                    showClearBookmarksMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.action_helps:
                UiHelper.showReadFirstDialog(getActivity(), prefs);
                break;

            case R.id.action_about:
                showAboutDialog();
                break;
            case R.id.action_show_book_mark:
                // Flips the mode and the star icon together, so the icon shows star_on exactly
                // while only bookmarks are listed.
                if (!showBookmarksOnly) {
                    bookmarkMenuItem
                            .setIcon(android.R.drawable.star_on);
                    showBookmarksOnly = true;
                } else {
                    bookmarkMenuItem
                            .setIcon(android.R.drawable.star_off);
                    showBookmarksOnly = false;
                }
                try {
                    reloadWords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Preferences are written on every pause, whether or not anything changed.
        saveState();
        adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database opened in onCreateView is closed here, after a load still running. Later
        // queries or updates through this field would need it opened again.
        UiHelper.closeAfterTasks(database);
        adView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner ad is paused in onPause and resumed here, in step with the fragment.
        adView.resume();
    }

}
