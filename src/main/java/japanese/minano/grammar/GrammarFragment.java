/*
 * Shows the grammar points of one lesson, or the bookmarked points of all lessons, in an
 * expandable list with a banner ad. Menu actions clear the current lesson's bookmarks, toggle the
 * bookmark filter, open a help page through a view intent and show an about dialog. loadData reads
 * the lesson index from the shared preferences, reads and decodes matching rows in an AsyncTask,
 * then swaps them into the list the adapter shares. The fragment opens its own database connection
 * in onCreateView, passes it to the adapter for bookmark writes and hands it to
 * UiHelper.closeAfterTasks in onDestroy. tableName keeps its constructor value and is written back
 * to the preferences on pause.
 */
package japanese.minano.grammar;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import japanese.minano.common.Adfadfhkj;
import japanese.minano.common.LoadingDialog;
import japanese.minano.common.UiHelper;
import japanese.minano.vocabulary.study.R;

import java.util.ArrayList;
import java.util.List;

public class GrammarFragment extends Fragment implements MediaPlayer.OnPreparedListener {
    private ExpandableListView listView;
    private GrammarListAdapter adapter;
    private List<GrammarItem> items;
    /**
     * One-based: the stored zero-based index plus 1, so an index of 0 means lesson 1.
     */
    private int lessonNumber;
    private AdView adView;
    private View rootView;
    /**
     * Set in onCreateOptionsMenu; the show-bookmark action swaps its icon.
     */
    private MenuItem bookmarkMenuItem;
    private SharedPreferences prefs;
    private String tableName;
    private SQLiteDatabase database;
    /**
     * When true, loadItems ignores the lesson and keeps bookmarked rows from every lesson.
     */
    private boolean showBookmarkedOnly;

    /**
     * items is created once and handed by reference to the adapter. loadData clears and refills
     * this same list on the UI thread, once the rows are read.
     */
    public GrammarFragment() {
        showBookmarkedOnly = false;
        items = new ArrayList<>();
        tableName = "NGU_PHAP";
    }

    private void showBookmarksClearedMessage() {
        // Names lessonNumber because clearBookmarks clears only that lesson's bookmarks.
        Snackbar.make(rootView, "Đã hủy tất cả các từ đã đánh dấu ☆ của bài " + lessonNumber, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Runs on a background thread and appends to the given list. In bookmark mode the lesson
     * filter is skipped. Otherwise only rows whose ma_bai equals lessonNumber are kept. Title and
     * content are stored encoded and pass through Adfadfhkj.decrypt.
     */
    private void loadItems(SQLiteDatabase database, List<GrammarItem> items) {
        // Reads the whole table with no selection; the lesson and bookmark filtering happens in
        // Java below.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToFirst();
        do {
            int lessonNo = cursor.getInt(cursor.getColumnIndexOrThrow("ma_bai"));
            // Example with lessonNumber 3: in normal mode a row with ma_bai 3 is kept whatever its
            // b_mark, and ma_bai 4 is skipped. In bookmark mode a row with ma_bai 4 and b_mark 1
            // is kept, and one with b_mark 0 is skipped.
            if (showBookmarkedOnly || lessonNo == lessonNumber) {
                int bookmark = cursor.getInt(cursor.getColumnIndexOrThrow("b_mark"));
                if (!showBookmarkedOnly || bookmark != 0) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    String encryptedTitle = cursor.getString(cursor.getColumnIndexOrThrow("ten_c_truc"));
                    String encryptedContent = cursor.getString(cursor.getColumnIndexOrThrow("ndung_c_truc"));
                    String title = Adfadfhkj.decrypt(encryptedTitle);
                    String content = Adfadfhkj.decrypt(encryptedContent);
                    GrammarItem item = new GrammarItem();
                    item.setId(id);
                    item.setTitle(title);
                    item.setContent(content);
                    item.setLessonNumber(lessonNo);
                    // Kept so the adapter can draw the star state and flip it later.
                    item.setBookmark(bookmark);
                    items.add(item);
                }
            }
        }
        while (cursor.moveToNext());
        cursor.close();
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("About");
        builder.setMessage(getResources().getString(R.string.copy_right));
        builder.create().show();
    }

    /**
     * Writes under the same key the activity reads to pick the table for the lesson count and the
     * lesson index key.
     */
    private void saveCurrentTable() {
        prefs.edit().putString(UiHelper.currTableKey, tableName).apply();
    }

    /**
     * Resets b_mark to 0 only for bookmarked rows of lessonNumber, the lesson of the last load;
     * bookmarks in other lessons stay.
     */
    private void clearBookmarks(String tableName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("b_mark", 0);
        database.update(tableName, contentValues, "b_mark= 1 and ma_bai=" + lessonNumber, null);
    }

    /**
     * Options menu callbacks are delivered only because setHasOptionsMenu is called here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.gram_fragment_list, container, false);
        setHasOptionsMenu(true);
        // This fragment's own connection, closed in onDestroy().
        database = SQLiteDatabase.openDatabase(getActivity().getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        prefs = getActivity().getSharedPreferences(UiHelper.grammarPrefName, Context.MODE_PRIVATE);
        // Set here so lessonNumber is valid before the first load; onPreExecute reads it again on
        // each load.
        lessonNumber = prefs.getInt(UiHelper.lessonKey + tableName, 0) + 1;
        // The adapter gets the same items list and database connection, so refills and bookmark
        // writes go through shared objects.
        adapter = new GrammarListAdapter(getActivity(), items, database, tableName);
        listView = (ExpandableListView) rootView.findViewById(R.id.listViewVoc);
        adView = (AdView) rootView.findViewById(R.id.ads_layout);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // A failure to start the load is printed and the view is still returned.
        try {
            loadData();
        } catch (Exception loadingError) {
            loadingError.printStackTrace();
        }
        return rootView;
    }


    /**
     * Must be called on the UI thread, as AsyncTask.execute requires. Each call makes a new
     * loading dialog and task; drawer clicks and menu actions reload through here.
     */
    public void loadData() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        AsyncTask<Void, Void, List<GrammarItem>> loadingTask = new AsyncTask<Void, Void, List<GrammarItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Re-read on each load so a lesson just picked in the activity's drawer takes
                // effect.
                lessonNumber = prefs.getInt(UiHelper.lessonKey + tableName, 0) + 1;
                loadingDialog.show();
            }

            @Override
            protected List<GrammarItem> doInBackground(Void... params) {
                // Read into a list of the task's own, so the list the adapter shows never changes
                // off the UI thread.
                List<GrammarItem> loaded = new ArrayList<>();
                loadItems(database, loaded);
                return loaded;
            }


            // Runs on the UI thread, so items is cleared and refilled here, never while the
            // adapter could be reading it from another thread.
            protected void onPostExecute(List<GrammarItem> loadResult) {
                super.onPostExecute(loadResult);
                // The screen closed during the load, e.g. on rotation, and its dialog with it.
                if (getActivity() == null) return;
                loadingDialog.dismiss();
                items.clear();
                items.addAll(loadResult);
                // The adapter is set again on every load; it is the same instance each time.
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
        loadingTask.execute();
    }

    /**
     * The clear-history entry has no case in onOptionsItemSelected, so it is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        bookmarkMenuItem = menu.findItem(R.id.action_show_book_mark);
        MenuItem clearHistoryItem = menu.findItem(R.id.action_clear_history);
        clearHistoryItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear_book_mark:
                // The database is updated before the reload so the reload reads the cleared flags.
                clearBookmarks(tableName);
                try {
                    loadData();
                    // The message appears as soon as the reload starts, before it finishes.
                    showBookmarksClearedMessage();
                } catch (Exception loadingError) {
                    loadingError.printStackTrace();
                }
                break;

            case R.id.action_helps:
                // ACTION_VIEW lets the system choose an app to open the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.youtube.com/watch?v=ysZdFKBhEg8"));
                startActivity(intent);
                break;

            case R.id.action_about:
                showAboutDialog();
                break;

            case R.id.action_show_book_mark:
                // A star_on icon means the bookmark filter is active; the flag and icon flip
                // together, then the list reloads under the new filter.
                if (!showBookmarkedOnly) {
                    bookmarkMenuItem.setIcon(android.R.drawable.star_on);
                    showBookmarkedOnly = true;
                } else {
                    bookmarkMenuItem.setIcon(android.R.drawable.star_off);
                    showBookmarkedOnly = false;
                }
                try {
                    loadData();
                } catch (Exception loadingError) {
                    loadingError.printStackTrace();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the table name on every pause so the activity finds it after the fragment goes away.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveCurrentTable();
        adView.pause();
    }

    /**
     * The connection is passed to UiHelper.closeAfterTasks rather than closed directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.closeAfterTasks(database);
        adView.destroy();
    }

    /**
     * Starts playback as soon as a MediaPlayer that has this listener finishes preparing.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
}
