/*
 * Searches the TU_VUNG vocabulary table as the user types, and plays a word's audio when its
 * expanded row is tapped. Each change to the query starts a VocabularySearchTask, which runs
 * searchVocabulary off the main thread and then installs a new VocabularyListAdapter on listView.
 * The value read from the mp3 column becomes the word's id, and the child-click listener passes
 * that id to VocabAudioPlayer. database, listView and adView are assigned in onCreateView, so
 * every other callback relies on it having run first.
 */
package japanese.minano.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import japanese.minano.common.Adfadfhkj;
import japanese.minano.common.DownloadHelper;
import japanese.minano.common.UiHelper;
import japanese.minano.common.VocabAudioPlayer;
import japanese.minano.vocabulary.study.R;
import japanese.minano.vocabulary.study.VocabularyWord;

import java.util.ArrayList;
import java.util.List;

/**
 * Search fragment to search vocabulary
 */
public class VocabularySearchFragment extends Fragment implements View.OnFocusChangeListener, SearchView.OnQueryTextListener {
    /**
     * Own handle to the Japanese.mid database, opened in onCreateView() and closed in onDestroyView(),
     * after the searches already queued.
     */
    private SQLiteDatabase database;

    private ExpandableListView listView;

    private AdView adView;


    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty box gives the pattern %, which matches every row whose hira or mean is not
        // null, so clearing the search lists the whole table.
        new VocabularySearchTask().execute(query.toLowerCase());
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Toast.makeText(getActivity(), "submit", Toast.LENGTH_LONG).show();
        // Returning true marks the submit as handled, so the SearchView takes no default action of
        // its own.
        new VocabularySearchTask().execute(query);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is resumed here and paused in onPause, so it follows the fragment's visible
        // lifetime.
        adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adView.destroy();
        UiHelper.closeAfterTasks(database);
    }

    /**
     * search vocab
     *
     * @param keyword search key
     * @return list of vocab
     */
    private List<VocabularyWord> searchVocabulary(String keyword) {
        List<VocabularyWord> vocabs = new ArrayList<>();
        // Matches a prefix in either column: for keyword ka, the pattern ka% matches hira or mean
        // values that start with ka. Unlike the grammar search, the keyword is not trimmed. hira
        // is compared as stored, before Adfadfhkj.decrypt.
        Cursor cursor = database.rawQuery("SELECT * FROM TU_VUNG WHERE hira LIKE ? OR mean LIKE ?", new String[]{keyword + '%', keyword + '%'});

        while (cursor.moveToNext()) {
            VocabularyWord vocabularyWord = new VocabularyWord();

            // The mp3 column, not an id column, supplies the id; onChildClick passes it to
            // playVocabAudio, so this value chooses the audio played.
            vocabularyWord.setId(cursor.getInt(cursor.getColumnIndexOrThrow("mp3")));
            String tempString = cursor.getString(cursor.getColumnIndexOrThrow("hira"));
            // A null hira or kanji leaves that field unset instead of passing null to
            // Adfadfhkj.decrypt.
            if (tempString != null) {
                vocabularyWord.setHiragana(Adfadfhkj.decrypt(tempString));
            }
            tempString = cursor.getString(cursor.getColumnIndexOrThrow("kanji"));
            if (tempString != null) {
                vocabularyWord.setKanji(Adfadfhkj.decrypt(tempString));
            }
            // mean is used exactly as stored, with no Adfadfhkj.decrypt, so the text shown is the
            // same text the LIKE on mean matched.
            vocabularyWord.setMeaning(cursor.getString(cursor.getColumnIndexOrThrow("mean")));
            vocabs.add(vocabularyWord);
        }
        cursor.close();
        return vocabs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_layout, container, false);
        String fullPath = getActivity().getDatabasePath("Japanese.mid").toString();
        // Without a create flag, openDatabase throws if Japanese.mid is not already at this path.
        database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
        SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setQueryHint("Gõ tiếng Nhật/Việt...");

        searchView.setOnQueryTextFocusChangeListener(this);
        searchView.setOnQueryTextListener(this);

        listView = (ExpandableListView) view.findViewById(R.id.listView);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView listView, View view,
                                        int groupPosition, int childPosition, long id) {
                VocabAudioPlayer player = new VocabAudioPlayer();
                // Casts the list's current adapter, which showResults installed, back to
                // VocabularyListAdapter; its getChild returns the tapped group's word.
                VocabularyWord word = (VocabularyWord) ((VocabularyListAdapter) listView.getExpandableListAdapter()).getChild(groupPosition, childPosition);
                player.playVocabAudio(getActivity(), word.getId());
                // Returning false reports the click as not handled, which leaves the list's own
                // default handling in place.
                return false;
            }
        });
        adView = DownloadHelper.createBannerAd(getActivity(), view);

        return view;
    }

    /**
     * One task per query: searchVocabulary runs on a worker thread, and the list is updated in
     * onPostExecute on the main thread.
     */
    private class VocabularySearchTask extends AsyncTask<String, Void, List<VocabularyWord>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<VocabularyWord> doInBackground(String... params) {

            return searchInBackground(params);

        }

        protected List<VocabularyWord> searchInBackground(String... params) {

            return searchVocabulary(params[0]);

        }

        @Override
        protected void onPostExecute(List<VocabularyWord> vocabularyWords) {
            showResults(vocabularyWords);
        }

        protected void showResults(List<VocabularyWord> vocabularyWords) {
            super.onPostExecute(vocabularyWords);
            // A new adapter replaces the old one for each result set, which resets which groups
            // are expanded.
            VocabularyListAdapter adapter = new VocabularyListAdapter(getActivity(), vocabularyWords);
            listView.setAdapter(adapter);
        }
    }
}
