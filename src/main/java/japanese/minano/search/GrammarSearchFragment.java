/*
 * Lets the user search grammar entries by title. Every change to the SearchView text starts a
 * GrammarSearchTask, which queries the NGU_PHAP table off the main thread and then replaces the
 * list's adapter with a new GrammarListAdapter over the results. The fragment opens its own
 * read-write handle to Japanese.mid and passes it to each adapter for bookmark writes. database,
 * grammarList and adView are only assigned in onCreateView, so every query and lifecycle callback
 * that uses them depends on it having run first.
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
import japanese.minano.grammar.GrammarItem;
import japanese.minano.vocabulary.study.R;

import java.util.ArrayList;
import java.util.List;

public class GrammarSearchFragment extends Fragment implements View.OnFocusChangeListener, SearchView.OnQueryTextListener {

    private ExpandableListView grammarList;

    private AdView adView;

    private SQLiteDatabase database;

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public boolean onQueryTextChange(String query) {
        // A full search runs on every keystroke. Clearing the box passes an empty string, which
        // searchGrammar turns into the pattern %%, and that lists every row whose ten_c_truc is
        // not null.
        new GrammarSearchTask().execute(query.toLowerCase());
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Toast.makeText(getActivity(), "submit", Toast.LENGTH_LONG).show();
        new GrammarSearchTask().execute(query);
        // Returning true marks the submit as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the handle opened in onCreateView(), after the searches already queued. The
        // GrammarListAdapter built in showResults writes bookmarks through this same handle.
        UiHelper.closeAfterTasks(database);
        adView.destroy();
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
    }

    /**
     * Runs on the task's worker thread. It matches the stored ten_c_truc text as a substring: for
     * keyWord " te " the bound pattern is %te%. The LIKE compares against the column as stored,
     * before Adfadfhkj.decrypt is applied to build the title and content shown.
     */
    private List<GrammarItem> searchGrammar(String keyWord) {
        List<GrammarItem> grammars = new ArrayList<GrammarItem>();
        String trimKey = keyWord.trim();
        Cursor cursor = database.rawQuery("SELECT * FROM NGU_PHAP WHERE ten_c_truc LIKE ? ", new String[]{'%' + trimKey + '%'});
        while (cursor.moveToNext()) {
            GrammarItem grammarItem = new GrammarItem();
            grammarItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            grammarItem.setTitle(Adfadfhkj.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ten_c_truc"))));
            grammarItem.setContent(Adfadfhkj.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ndung_c_truc"))));
            // b_mark is kept as the raw integer, so GrammarListAdapter's zero or nonzero test sees
            // the table value.
            grammarItem.setBookmark(cursor.getInt(cursor.getColumnIndexOrThrow("b_mark")));
            grammars.add(grammarItem);
        }
        cursor.close();
        return grammars;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_layout, container, false);
        String fullPath = getActivity().getDatabasePath("Japanese.mid").toString();
        // Opened read-write because GrammarListAdapter updates b_mark through this handle. Without
        // a create flag, openDatabase throws if the file is not already at this path.
        database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
        SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setQueryHint("Gõ tiếng Nhật/Việt...");

        // The fragment registers itself both for focus changes, which it ignores, and for query
        // text.
        searchView.setOnQueryTextFocusChangeListener(this);
        searchView.setOnQueryTextListener(this);
        grammarList = (ExpandableListView) view.findViewById(R.id.listView);
        adView = DownloadHelper.createBannerAd(getActivity(), view);

        return view;
    }

    /**
     * One task per query. doInBackground runs searchGrammar off the main thread, and onPostExecute
     * runs back on the main thread, where grammarList may be touched.
     */
    private class GrammarSearchTask extends AsyncTask<String, Void, List<GrammarItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<GrammarItem> doInBackground(String... params) {
            return searchInBackground(params);

        }

        protected List<GrammarItem> searchInBackground(String... params) {

            return searchGrammar(params[0]);

        }

        @Override
        protected void onPostExecute(List<GrammarItem> grammars) {
            showResults(grammars);
        }

        protected void showResults(List<GrammarItem> grammars) {
            super.onPostExecute(grammars);
            // Each result set gets a new adapter, which resets which groups are expanded; the
            // adapter shares this fragment's database handle for bookmark writes.
            GrammarListAdapter adapter = new GrammarListAdapter(getActivity(), grammars, database);
            grammarList.setAdapter(adapter);
        }
    }


}
