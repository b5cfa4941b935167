/*
 * Runs the vocabulary study screen: a drawer layout with a left list of 50 lessons and a right
 * navigation menu that switches among four fragments kept in one array. Choosing a menu item swaps
 * that fragment into content_frame and records its index in currentSection. Choosing a lesson
 * stores its position in shared preferences under lessonKey plus sectionKey and tells the current
 * fragment to reload. Opening the left drawer reads that stored lesson back to highlight it, and
 * closing the drawer sets the action bar title from lessonIndex. onCreate opens the database file
 * read-write and onDestroy closes it.
 */
package japanese.minano.vocabulary.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import japanese.minano.search.VocabularySearchFragment;

import java.util.ArrayList;
import java.util.List;

public class VocMainActivity extends AppCompatActivity 
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the selected lesson under lessonKey + sectionKey; both the lesson click listener and
     * the drawer-open callback use that key.
     */
    private SharedPreferences preferences;
    /**
     * Opened read-write in onCreate and closed in onDestroy; no query in this class uses it.
     */
    private SQLiteDatabase database;
    private LessonAdapter lessonAdapter;
    /**
     * Filled by loadLessonNames only when the options menu is created, so the left list is empty
     * until then.
     */
    private List<String> lessonNames = new ArrayList<String>();
    /**
     * lessonIndex is a zero-based row in the left list. currentSection is an index into fragments;
     * it is 0 until a menu item is chosen or a fragment is restored.
     */
    private int lessonIndex, currentSection;
    /**
     * Suffix appended to the lesson preference key; it is fixed to the vocabulary table in this
     * class.
     */
    private String sectionKey = "TU_VUNG";
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    
    /**
     * Each index is a section number used by currentSection and by the casts in
     * DrawerItemClickListener: 0 StudyFragment, 1 StudyListFragment, 2 search, 3
     * VocabTestFragment. Reordering breaks those casts. Instances are created once and reused on
     * every switch; on recreation the restored fragment takes its slot.
     */
    Fragment[] fragments = {
            new StudyFragment(),
            new StudyListFragment(),
            new VocabularySearchFragment(),
            new VocabTestFragment()
        };    

    /**
     * replace() swaps out whatever fragment is in content_frame, so only one section shows at a
     * time, and the same array instance is reattached on each switch. itemNum must be 0 to 3.
     */
    private void showFragment(int itemNum) {
        Fragment fragment = fragments[itemNum];
        FragmentManager fragmentManager = getSupportFragmentManager();        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();

        // Re-highlights the current lesson and closes the drawer, because switches are made from
        // inside a drawer.
        drawerList.setItemChecked(lessonIndex, true);
        toggleDrawer();
    }

    private void toggleDrawer() {
        // Close the left drawer if it is open, otherwise the right one
        LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_navigation_bar_layout);
        NavigationView rightDrawer = (NavigationView) findViewById(R.id.nav_view_right);
        // When the left drawer view is missing, nothing is closed. When it is open, only it
        // closes; otherwise the right drawer is closed, which covers choices made from the
        // navigation menu.
        if (leftDrawer != null) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer);
            } else if (rightDrawer != null) {
                drawerLayout.closeDrawer(rightDrawer);
            }
        }
    }

    /* The click listener for the lesson list in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The position is zero-based: tapping the third lesson stores 2, and onDrawerClosed
        	// adds 1 back for the title.
        	lessonIndex = position;
    		// apply() writes to disk in the background, but the in-memory preferences change at
    		// once, so any reload below that reads this key sees the new lesson.
    		preferences.edit().putInt(
                    UiHelper.lessonKey + sectionKey,
                    position
            ).apply();
            // Section 2, search, has no case here: picking a lesson there only stores it and
            // closes the drawer.
            switch (currentSection) {
            case 0: {
                StudyFragment currentFragment = (StudyFragment) fragments[currentSection];
                try {
                    currentFragment.reloadWords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                StudyListFragment currentFragment = (StudyListFragment) fragments[currentSection];
                try {
                    // Turns off bookmark-only filtering before the reload, so the newly chosen
                    // lesson is not limited to bookmarked words.
                    currentFragment.showBookmarksOnly = false;
                    currentFragment.reloadWords();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                VocabTestFragment currentFragment = (VocabTestFragment) fragments[currentSection];
                try {
                    // The test is reset before it loads the words for the new lesson.
                    currentFragment.reset();
                    currentFragment.loadWordsInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            }
            toggleDrawer();
        }
    }
    
    /*
     * Builds the list of lesson names shown in the left drawer
     */
    private void loadLessonNames() {
    	lessonNames.clear();
        // Builds lessons 1 to 50 as the localized lesson label, a space and the number. The clear
        // above keeps repeated menu creation from adding duplicate entries.
        for (int i = 1; i <= 50; i ++) {
            lessonNames.add(
                    getResources().getString(R.string.lesson_name)
                            + " " + i
            );
        }  	
    }
    
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each case shows the fragment, then sets currentSection. The lesson listener later casts
        // fragments[currentSection], so these indices must match the array order. Unknown ids
        // match no case and are still reported as handled.
        switch (item.getItemId()) {
        case R.id.theo_danh_sach:
        	showFragment(1);
        	currentSection = 1;
            break;
        case R.id.search:
        	showFragment(2);
        	currentSection = 2;
        	break;
        case R.id.hien_mot_tu:
        	showFragment(0);
        	currentSection = 0;
        	break;
        case R.id.kiem_tra_tv:
        	showFragment(3);
        	currentSection = 3;
        	break;
        }
        return true;
    }    
    
    /*
     * Inflates menu and populates data
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.main, menu);
        // The lesson names are built only here, so the left list fills once the options menu has
        // been created.
        loadLessonNames();
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Handle potential configuration changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passing the change to the toggle keeps the drawer indicator in step with the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    
    
    /*
     * Passes the selected menu item to ActionBarDrawerToggle
     * If the item isn't handled, then pass to super
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle take home-button taps to open or close the drawer before normal menu
        // handling runs.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load states
        preferences = getSharedPreferences(
                UiHelper.vocabPrefName,
                Context.MODE_PRIVATE
        );

        //Khoi tao bien
    	database = SQLiteDatabase.openDatabase(getDatabasePath("Japanese.mid").toString(), null, SQLiteDatabase.OPEN_READWRITE);    	
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view_right);
        navView.setNavigationItemSelectedListener(this);
        // The right drawer's items come from this menu resource, and their ids are the cases in
        // onNavigationItemSelected.
        navView.inflateMenu(R.menu.rigth_voc_menu_drawer);
        // Sets the starting lesson with a default of 0; onDrawerOpened reads it again under
        // lessonKey + sectionKey.
        lessonIndex = preferences.getInt(
                UiHelper.lessonKey,
                /*default*/0
        );
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());               
        // lessonNames is still empty here. onPrepareOptionsMenu calls notifyDataSetChanged after
        // the names have been built.
        lessonAdapter = new LessonAdapter(
                this,
                lessonNames
        );
        drawerList.setAdapter(lessonAdapter);

        // Set up the action bar home button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    
        // A null toolbar argument makes the toggle work through the activity's action bar.
        drawerToggle = new ActionBarDrawerToggle(
                this,                       /* Host activity */
                drawerLayout,               /* DrawerLayout object */
                null,
                R.string.nav_open,          /* "Open nav" description for accessibility */
                R.string.nav_close          /* "Close nav" description for accessibility */
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Restore the highlighted (selected) lesson from shared preferences
            	lessonIndex = preferences.getInt(
                        UiHelper.lessonKey + sectionKey,
                        /*DefValue*/0
                );

            	// Checks, selects and scrolls to the stored lesson, so the highlight matches the
            	// saved choice each time the drawer opens.
            	drawerList.setItemChecked(lessonIndex, true);                
            	drawerList.setSelection(lessonIndex);
            	drawerList.smoothScrollToPosition(lessonIndex);

                // Invalidating the menu triggers onPrepareOptionsMenu, which refreshes the lesson
                // adapter.
                VocMainActivity.this.supportInvalidateOptionsMenu();
            }

            // The title is the lesson label directly followed by lessonIndex + 1; index 4, for
            // example, gives the label followed by 5.
            @Override
            public void onDrawerClosed(View drawerView) {
                // Set Action Bar title to current lesson name
                VocMainActivity.this.getSupportActionBar().setTitle(
                        getString(R.string.lesson_name) + (lessonIndex + 1)
                );

                VocMainActivity.this.supportInvalidateOptionsMenu();
            }
        };
        // Registering the toggle as a drawer listener is what makes the open and close callbacks
        // above run.
        drawerLayout.addDrawerListener(drawerToggle);

        // Show default view
        if (savedInstanceState == null) {

            // A fresh start shows the single-word study fragment, section 0.
            showFragment(0);
        } else {
            // On recreation the framework has restored the shown fragment, and the value returned
            // here becomes currentSection.
            currentSection = UiHelper.restoreShownFragment(this, fragments);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the names built in onCreateOptionsMenu reach the
        // list.
        lessonAdapter.notifyDataSetChanged();
        return super.onPrepareOptionsMenu(menu);
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened, after the superclass teardown.
        database.close();
    }	
}
