/*
 * Hosts the grammar screens. A left drawer lists the lessons, a right navigation drawer switches
 * the content frame between the lesson list fragment and the search fragment, and the content
 * frame shows one of them. Shared preferences hold the current table name and, under a key per
 * table, the chosen lesson index. onCreate, onDrawerOpened and the lesson click handler read or
 * write these keys, and GrammarFragment reads the same keys when it loads. The lesson names are
 * rebuilt from the current table each time the options menu is prepared, which the drawer
 * callbacks trigger by invalidating the menu.
 */
package japanese.minano.grammar;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import japanese.minano.common.LessonAdapter;
import japanese.minano.common.UiHelper;
import japanese.minano.search.GrammarSearchFragment;
import japanese.minano.vocabulary.study.R;

import java.util.ArrayList;
import java.util.List;

public class GrammMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in onCreate; onConfigurationChanged, onPostCreate and onOptionsItemSelected all
     * forward to it, so it must exist before any of them runs.
     */
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private DrawerLayout drawerLayout;
    /**
     * 0 is the grammar list and 1 is search; the lesson click handler reloads data only when this
     * is 0.
     */
    private int currentSection;
    private SQLiteDatabase database;
    /**
     * The same list instance is given to LessonAdapter; loadLessonNames clears and refills it in
     * place, and the adapter sees the change after notifyDataSetChanged.
     */
    private List<String> lessonNames = new ArrayList<>();
    private LessonAdapter lessonAdapter;
    /**
     * Re-read from prefs with default "NGU_PHAP". The lesson index key is UiHelper.lessonKey
     * joined with this name, so each table keeps its own lesson index.
     */
    private String tableName;
    private SharedPreferences prefs;
    /**
     * Zero-based row in the lesson list; the lesson number shown to the user is lessonIndex + 1.
     */
    private int lessonIndex;
    /**
     * Both fragments are created once with the activity. Index 0 and 1 are the values onNavigationItemSelected
     * stores in currentSection. DrawerItemClickListener casts fragments[0] to GrammarFragment, so
     * that slot must keep holding one. On recreation the restored fragment takes its slot.
     */
    Fragment[] fragments = new Fragment[]{new GrammarFragment(), new GrammarSearchFragment()};

    /**
     * ordinal must be 0 or 1. It indexes fragments; the row checked in drawerList is the lesson.
     */
    private void showFragment(int ordinal) {
        Fragment topFragment = fragments[ordinal];
        // replace removes whatever fragment is in content_frame before adding the chosen one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, topFragment).commit();
        // Re-checks the saved lesson row so the highlight survives the section switch.
        drawerList.setItemChecked(lessonIndex, true);
        // Closes the drawer after a menu pick so the new fragment is visible.
        toggleRightDrawer();
    }

    /**
     * Treats the highest ma_bai as the number of lessons, so lessons are taken to be numbered from
     * 1 up: MAX(ma_bai) of 50 gives 50 list rows. Also refreshes tableName from prefs as a side
     * effect.
     */
    private int getLessonCount() {
        tableName = prefs.getString(UiHelper.currTableKey, "NGU_PHAP");
        Cursor cursor = database.rawQuery("SELECT MAX(ma_bai) FROM " + tableName, null);
        cursor.moveToFirst();
        int lessonCount = cursor.getInt(0);
        cursor.close();
        return lessonCount;
    }

    // Closes the right drawer if it is open, otherwise the left one.
    private void toggleRightDrawer() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_right);
        // This local shadows the drawerLayout field, so the field is reached through
        // this.drawerLayout.
        LinearLayout drawerLayout = (LinearLayout) findViewById(R.id.left_navigation_bar_layout);
        if (this.drawerLayout.isDrawerOpen(navigationView)) {
            this.drawerLayout.closeDrawer(navigationView);
        } else {
            this.drawerLayout.closeDrawer(drawerLayout);
        }
    }

    /**
     * Builds one name per lesson, the lesson_name string, a space and the number: a count of 3
     * gives three entries ending in 1, 2 and 3.
     */
    private void loadLessonNames() {
        lessonNames.clear();
        int lessonCount = getLessonCount();
        for (int i = 1; i <= lessonCount; i++) {
            String lessonName = getResources().getString(R.string.lesson_name) + " " + i;
            lessonNames.add(lessonName);
        }
    }

    /**
     * Returns true for every item, which lets NavigationView show the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.theo_danh_sach:
                currentSection = 0;
                showFragment(currentSection);
                break;
            case R.id.search:
                currentSection = 1;
                showFragment(currentSection);
                break;
            // Shows only a long Snackbar; currentSection and the shown fragment stay unchanged.
            case R.id.kiem_tra_ngu_phap:
                Snackbar.make(findViewById(android.R.id.content).getRootView(), "Chức năng này đang được phát triển, vui lòng chờ phiên bản sau", Snackbar.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to hear configuration changes so its drawer indicator is redrawn for the
        // new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Same preferences file that GrammarFragment reads and writes.
        prefs = getSharedPreferences(UiHelper.grammarPrefName, MODE_PRIVATE);
        // OPEN_READWRITE without CREATE_IF_NECESSARY requires Japanese.mid to already exist in the
        // app's database folder; openDatabase throws otherwise.
        database = SQLiteDatabase.openDatabase(getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        tableName = prefs.getString(UiHelper.currTableKey, "NGU_PHAP");
        // Default 0 selects the first lesson.
        lessonIndex = prefs.getInt(UiHelper.lessonKey + tableName, 0);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView rightDrawer = (NavigationView) findViewById(R.id.nav_view_right);
        rightDrawer.setNavigationItemSelectedListener(this);
        rightDrawer.inflateMenu(R.menu.rigth_grammar_menu_drawer);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Starts empty; onPrepareOptionsMenu fills lessonNames.
        lessonAdapter = new LessonAdapter(this, lessonNames);
        drawerList.setAdapter(lessonAdapter);
        // The action bar may be absent, depending on the theme.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // onDrawerOpened re-reads the current table and its saved lesson index, then checks and scrolls
        // the lesson list to that row.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.nav_open, R.string.nav_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                tableName = prefs.getString(UiHelper.currTableKey, "NGU_PHAP");
                lessonIndex = prefs.getInt(UiHelper.lessonKey + tableName, 0);
                drawerList.setItemChecked(lessonIndex, true);
                drawerList.setSelection(lessonIndex);
                drawerList.smoothScrollToPosition(lessonIndex);
                // Invalidating the menu makes onPrepareOptionsMenu run, which reloads the lesson
                // names for the table just read.
                GrammMainActivity.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                // The number is appended with no space: an index of 4 gives the lesson_name string
                // followed by 5.
                GrammMainActivity.this.getSupportActionBar().setTitle(getString(R.string.lesson_name) + (lessonIndex + 1));
                GrammMainActivity.this.supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // showFragment only runs on a fresh start. On recreation currentSection is the section of
        // the restored fragment.
        if (savedInstanceState == null) {
            currentSection = 0;
            showFragment(currentSection);
        } else {
            currentSection = UiHelper.restoreShownFragment(this, fragments);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only this activity's connection; GrammarFragment opens and closes its own.
        database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; any other item goes
        // to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any restored drawer state is applied, so the indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after each drawer open or close, so the
        // lesson list tracks the current table's lesson count.
        loadLessonNames();
        lessonAdapter.notifyDataSetChanged();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Saves the tapped position as the current table's lesson index, then reloads the grammar list
     * if it is showing. GrammarFragment.loadData reads the index back from prefs in onPreExecute,
     * and apply() updates the in-memory preferences at once, so that read already sees the new
     * position.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            lessonIndex = position;
            prefs.edit().putInt(UiHelper.lessonKey + tableName, position).apply();
            switch (currentSection) {
                case 0:
                    // Relies on fragments[0] being a GrammarFragment.
                    GrammarFragment grammarFragment = (GrammarFragment) fragments[currentSection];
                    // A failure to start the load is printed and swallowed; the drawer still
                    // closes below.
                    try {
                        grammarFragment.loadData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // In the search section only the lesson index is saved.
                default:
                    break;
            }
            toggleRightDrawer();
        }
    }
}
