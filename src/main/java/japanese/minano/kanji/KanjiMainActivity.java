/*
 * Hosts the kanji study screen: a navigation drawer lists 50 lesson rows, and one KanjiFragment
 * shows the chosen lesson. Clicking a drawer row saves its position in the kanji preferences,
 * stops the fragment's auto play, and then either unchecks the bookmark box or reloads the kanji
 * list. The drawer's open and close callbacks read that saved value back to highlight the row and
 * set the title. Five check boxes show or hide parts of the fragment. The lesson names are built
 * in onCreateOptionsMenu and pushed to the drawer adapter in onPrepareOptionsMenu. An interstitial
 * ad is loaded at creation and shown on back press.
 */
package japanese.minano.kanji;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import japanese.minano.common.LessonAdapter;
import japanese.minano.common.UiHelper;
import japanese.minano.vocabulary.study.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KanjiMainActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Zero-based drawer position. The title shows it plus one, so position 4 is titled as lesson
     * 5.
     */
    private int selectedLesson;

    /**
     * ドローヤリストの項目がクリックされたらレッスンを切り替える
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /*
        ユーザーのクリックを処理する
         */

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 空の項目の場合何もしない
            if (position == 20 || position == 21 || position == KANJI_LESSON_FOOTER_POSITION) {
                return;
            }
            // Stored after the early return, so an empty row (20, 21 or 22, the "xxxxx" lessons
            // 21 to 23) never becomes the saved lesson.
            selectedLesson = position;
            // apply() updates the in-memory preferences at once, so onDrawerOpened reads back this
            // position even before the write reaches disk.
            prefs.edit().putInt(UiHelper.lessonKey, position).apply();
            // Cast on index 0 because the fragments array holds only the KanjiFragment.
            KanjiFragment kf = (KanjiFragment) fragments[0];
            kf.stopAutoPlay();
            // In bookmark-only mode, the only step taken here is unchecking the box. The list is
            // reloaded directly only in the else branch.
            if (KanjiFragment.bookmarkOnly) {
                // ブックマークのみ状態でレッスンを変更の場合、ブックマーク状態をoffにする
                CheckBox cb = (CheckBox) kf.rootView.findViewById(R.id.chboxBmark);
                cb.setChecked(false);
            } else {
                // An exception from loading is printed and ignored, and the drawer still closes
                // afterwards.
                try {
                    kf.loadKanjiList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ドローヤがクローズ
            closeNavigationBar();
        }

    }

    private DrawerLayout drawerLayout;
    private InterstitialAd interstitialAd;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private SQLiteDatabase database;

    /**
     * There is only one fragment, so selectItem and every cast must use index 0. On recreation it
     * is the fragment the activity restored.
     */
    Fragment fragments[] = {
            new KanjiFragment(),
    };

    /**
     * Holds the same lessonNames list object, so buildLessonNames' in-place changes reach it once
     * notifyDataSetChanged is called.
     */
    private LessonAdapter menuAdapter;
    private List<String> lessonNames = new ArrayList<>();

    /**
     * ナビゲーションリストで空の項目となる最後の位置
     */
    private final static int KANJI_LESSON_FOOTER_POSITION = 22;

    /**
     * 指定位置のフラグメントを表示する。
     *
     * @param position フラグメントの位置
     */
    private void selectItem(int position) {
        // update the main content by replacing fragments
        final Fragment fragment = fragments[position];
        // Replaces whatever is in content_frame. The only valid position is 0, since fragments has
        // one element.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // update selected item, then close the drawer
        drawerList.setItemChecked(position, true);
        closeNavigationBar();
    }

    /**
     * Each listener looks up fragments[0] when its box changes, not when it is registered. Views
     * are switched between VISIBLE and INVISIBLE, so a hidden part keeps its layout space.
     */
    private void setupCheckBoxes() {
        final CheckBox chbxKanji = (CheckBox) findViewById(R.id.chbxKanji);
        final CheckBox chboxMean = (CheckBox) findViewById(R.id.chboxMean);
        final CheckBox chboxAmOn = (CheckBox) findViewById(R.id.chboxAmOn);
        final CheckBox chboxAmKun = (CheckBox) findViewById(R.id.chboxAmKun);
        final CheckBox chboxVidu = (CheckBox) findViewById(R.id.chboxVidu);

        chboxAmOn.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((KanjiFragment) fragments[0]).
                                    getOnyomiSwitcher().setVisibility(View.VISIBLE);
                        } else {
                            ((KanjiFragment) fragments[0]).
                                    getOnyomiSwitcher().setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );

        chboxAmKun.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((KanjiFragment) fragments[0]).
                                    getKunyomiSwitcher().setVisibility(View.VISIBLE);
                        } else {
                            ((KanjiFragment) fragments[0]).
                                    getKunyomiSwitcher().setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );

        chbxKanji.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((KanjiFragment) fragments[0]).
                                    getKanjiSwitcher().setVisibility(View.VISIBLE);
                        } else {
                            ((KanjiFragment) fragments[0]).
                                    getKanjiSwitcher().setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );

        chboxMean.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((KanjiFragment) fragments[0]).
                                    getMeaningView().setVisibility(View.VISIBLE);
                        } else {
                            ((KanjiFragment) fragments[0]).
                                    getMeaningView().setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );

        chboxVidu.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((KanjiFragment) fragments[0]).
                                    getCompoundSwitcher().setVisibility(View.VISIBLE);
                        } else {
                            ((KanjiFragment) fragments[0]).
                                    getCompoundSwitcher().setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );
    }

    /**
     * The view may be absent from the layout, hence the null check. Closing is attempted only when
     * the drawer is open.
     */
    private void closeNavigationBar() {
        LinearLayout navigationBar = (LinearLayout) findViewById(R.id.left_navigation_bar_layout);
        if (navigationBar != null) {
            if (drawerLayout.isDrawerOpen(navigationBar)) {
                drawerLayout.closeDrawer(navigationBar);
            }
        }
    }

    /**
     * Cleared first, because this runs on every onCreateOptionsMenu and would otherwise add 50
     * more names each time.
     */
    private void buildLessonNames() {
        lessonNames.clear();
        String placeholder = "xxxxx";
        for (int i = 1; i <= 50; ++i) {
            String lessonName = placeholder;
            // Lessons 21 to 23 (positions 20 to 22) keep the placeholder, matching the rows the
            // click handler ignores. Lesson 5, for example, becomes the lesson_name string, a
            // space and 5, at position 4.
            if (i != 21 && i != 22 && i != 23) {
                lessonName = getResources().getString(R.string.lesson_name) + " " + i;
            }
            lessonNames.add(lessonName);
        }
    }

    /**
     * When an ad is ready, it is shown and the activity is finished in the same call. Otherwise,
     * back behaves normally.
     */
    @Override
    public void onBackPressed() {
        // 広告表示チェック
        if (interstitialAd.isLoaded()) {
            // 広告を表示
            interstitialAd.show();
            finish();  //画面終了
            super.onBackPressed();  //前画面へ戻る
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle can update its state after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kanji_activity_main);

        // 広告ロード
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource.
        interstitialAd.setAdUnitId(getString(R.string.adds_banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        prefs = getSharedPreferences(UiHelper.kanjiPrefName, MODE_PRIVATE);
        // Opened only when the file exists and is not a directory. Otherwise database stays null,
        // which onDestroy checks before closing.
        File f = new File(getDatabasePath("Japanese.mid").toString());
        if (f.exists() && !f.isDirectory()) {
            database = SQLiteDatabase.openDatabase(
                    getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            Log.d("AA", "file not exist");
        }
        // 0, the first lesson, is used when nothing has been saved yet.
        selectedLesson = prefs.getInt(UiHelper.lessonKey, 0);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // navi項目のリスナを追加
        drawerList.setOnItemClickListener(new KanjiMainActivity.DrawerItemClickListener());

        // カスタムアダプタを設定
        menuAdapter = new LessonAdapter(this, lessonNames);
        // lessonNames is still empty here; it is filled when the options menu is created.
        drawerList.setAdapter(menuAdapter);

        // 左上ボタン("アプリ"のロゴ)を有効化
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // アクションバーにアップキーを表示
        getSupportActionBar().setHomeButtonEnabled(true);
        // アクションバーの表示とドローヤーを連結
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                null,
                R.string.nav_open,
                R.string.nav_close) {
            // Reads the saved position again rather than trusting the field, then checks, selects
            // and scrolls to that row.
            @Override
            public void onDrawerOpened(View view) {
                //開いたとき選択中のレッスンを表示
                selectedLesson = prefs.getInt(UiHelper.lessonKey, 0);
                drawerList.setItemChecked(selectedLesson, true);
                drawerList.setSelection(selectedLesson);
                drawerList.smoothScrollToPosition(selectedLesson);
                KanjiMainActivity.this.supportInvalidateOptionsMenu();
            }

            // Appends selectedLesson + 1 directly after the lesson_name string, with no space.
            @Override
            public void onDrawerClosed(View view) {
                //閉じたときタイトルにレッスン名を表示
                KanjiMainActivity.this.getSupportActionBar().setTitle(KanjiMainActivity.this.getString(R.string.lesson_name) + (selectedLesson + 1));
                KanjiMainActivity.this.supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // On first creation the fragment is added. On recreation, the fragments array is passed to
        // UiHelper.restoreShownFragment instead of adding a new fragment.
        if (savedInstanceState == null) {
            //初期のフラグを選択
            selectItem(0);
        } else {
            UiHelper.restoreShownFragment(this, fragments);
        }
        // Only registers listeners. The fragment is looked up later, when a box changes.
        setupCheckBoxes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kanji_statusbar_menu, menu);
        // Names are rebuilt here, and onPrepareOptionsMenu then tells the adapter about them.
        buildLessonNames();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed here before drawerToggle handles the item.
        LinearLayout navigationBar = (LinearLayout) findViewById(R.id.left_navigation_bar_layout);
        if (navigationBar != null)
            drawerLayout.closeDrawer(navigationBar);
        // drawerToggleがクリックを処理した場合はtrueを返す
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // ナビゲーションドローヤを設定
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // レッスン名リストの変更を反映
        menuAdapter.notifyDataSetChanged();
        return super.onPrepareOptionsMenu(menu);
    }

}
