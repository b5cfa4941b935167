/*
 * Builds the app's home screen. Layout buttons open study sections, help pages, the store listing
 * or a share sheet, and a grid lists related apps that launch if installed or else open on the
 * store. A study section starts only when the DatabaseUpdater reports the database as updated;
 * otherwise the tap just reruns the update check. Each study tap stores its target in
 * pendingIntent, then either shows a loaded interstitial, whose close listener starts that stored
 * intent and loads the next ad, or starts the intent at once. onCreate must run first, since it
 * creates the updater and the ad that every study handler uses.
 */
package japanese.minano.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import japanese.minano.alphabet.Alphabet;
import japanese.minano.database.DatabaseUpdater;
import japanese.minano.grammar.GrammMainActivity;
import japanese.minano.item.Item;
import japanese.minano.item.ItemAdapter;
import japanese.minano.kaiwa.kaiwaListActivity;
import japanese.minano.kanji.KanjiMainActivity;
import japanese.minano.vocabulary.study.R;
import japanese.minano.vocabulary.study.VocMainActivity;

import java.util.ArrayList;

public class Main extends AppCompatActivity {
	
	/**
	 * Created lazily by initAccessGate and read by every study handler through isDatabaseUpdated,
	 * so it must exist before any button can be tapped; onCreate makes sure of that.
	 */
	private DatabaseUpdater accessGate;
	/**
	 * A single interstitial reused for every study tap and reloaded after each close, so a later
	 * tap can show it again.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Assigned by a study handler just before show() is called, because the ad's close listener
	 * starts whatever intent is stored here.
	 */
	private Intent pendingIntent;
	/**
	 * Grid positions match insertion order. The click handler opens each item's package.
	 */
	ArrayList<Item> gridItems = new ArrayList<Item>();
	
	//Open the Facebook page in the Facebook app if installed, otherwise in the browser
	public static Intent getFacebookIntent(Context context) {
	    // getPackageInfo throws when the Facebook app package is absent, and control then falls to
	    // the catch, which builds the web URL instead; any exception, not only not-found, selects
	    // the web fallback.
	    Intent facebookAppIntent;
	    try {
	        context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
	        facebookAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/examplepage")); //Trys to make intent with FB app.
	    } catch (Exception e) {
	        facebookAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")); //Catches and opens a url to the desired page
	    }
	    return facebookAppIntent;
	}	
	
	//Launch an installed app; returns false if it has no launch intent
	public static boolean launchApp(Context ctx, String pkgName) {
        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity, and the false result leaves the decision to the caller.
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        ctx.startActivity(i);
        return true;
    }
	
	//Detect if a specific app is installed or not
	private boolean isAppInstalled(String packageName) {
	    // Presence depends only on whether getPackageInfo throws NameNotFoundException; the
	    // returned info, widened by GET_ACTIVITIES, is discarded.
	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try {
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        installed = false;
	    }
	    return installed;
	}
			
	//-------------------------- Action Event Handler ---------------------
	
	//Check for the application and database update
	private void initAccessGate() {
		// Repeated taps while the database is stale rerun the check on the same updater object
		// rather than creating another one.
		if (accessGate == null) {
		    accessGate = new DatabaseUpdater(this);
		}
		accessGate.checkForUpdate();
	}
	
	private void loadInterstitialAd() {
	    //initialize and request AdMob ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous: isLoaded stays false until it finishes, and until then study
        // taps skip the ad and start their screen directly.
        interstitialAd.loadAd(adRequest);
	}
	    
	public void goToAnphabet(View v) {
		// If the database is not updated, nothing opens and the tap only starts the update check,
		// so the user must tap again afterwards.
		if(accessGate.isDatabaseUpdated()) {
		    //Start activity when alphabet button clicked	    	
	    	pendingIntent = new Intent(this, Alphabet.class);
	    	// When the ad shows, the start is deferred to onAdClosed, which reads pendingIntent;
	    	// starting here as well would open the screen twice.
	    	if (interstitialAd.isLoaded()) {
	    		interstitialAd.show();
	    	} else {
	    		startActivity(pendingIntent);
	    	}		
		}
		else initAccessGate();
	}
	
	public void goToFacebook(View v) {
		startActivity(getFacebookIntent(this));		
	}
	
	public void goToGrammar(View v) {
		// Uses the same gate and ad flow as goToAnphabet, with the grammar screen as the deferred
		// target.
		if(accessGate.isDatabaseUpdated()) {
	        //Start activity when grammar button clicked
	    	pendingIntent = new Intent(this, GrammMainActivity.class);
	    	if (interstitialAd.isLoaded()) {
	    		interstitialAd.show();
	    	} else {
	    		startActivity(pendingIntent);
	    	}                 		
		}
		else initAccessGate();		
	}
	
	public void goToHelp(View v) {
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/2015/06/huong-dan-su-dung-app-minna-no-nihongo.html")));		
	}
	
	public void goToKaiwa(View v) {
		// Uses the same gate and ad flow as goToAnphabet, with the conversation list as the
		// deferred target.
		if(accessGate.isDatabaseUpdated()) {
			//Start activity when kaiwa button clicked
			pendingIntent = new Intent(this, kaiwaListActivity.class);
			if (interstitialAd.isLoaded()) {
	    		interstitialAd.show();
	    	} else {
	    		startActivity(pendingIntent);
	    	}                  		
		}
		else initAccessGate();		
	}
	
	public void goToKanji(View v) {
		// Uses the same gate and ad flow as goToAnphabet, with the kanji screen as the deferred
		// target.
		if(accessGate.isDatabaseUpdated()) {
		    //Start activity when kanji button clicked
	    	pendingIntent = new Intent(this, KanjiMainActivity.class);
	    	if (interstitialAd.isLoaded()) {
	    		interstitialAd.show();
	    	} else {
	    		startActivity(pendingIntent);
	    	}                   		
		}
		else initAccessGate();		
	}
	
	public void goToLikeApp(View v) {
		String pkgName = this.getPackageName();
		try {
		    // The market: scheme opens the store app. If no activity handles it,
		    // ActivityNotFoundException switches to the store web page for the same package id.
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));	
		}
	}
	
	public void goToNews(View v) {
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/2015/06/whats-new-minna-no-nihongo.html")));		
	}
	
	public void goToQuestion(View v) {
		// Only shows a long toast; no screen opens.
		Toast.makeText(getApplicationContext(), "Ch\u1ee9c n\u0103ng \u0111ang ph\u00e1t tri\u1ec3n, xin vui l\u00f2ng ch\u1edd phi\u00ean b\u1ea3n sau!", Toast.LENGTH_LONG).show();
	}
	
	public void goToShareApp(View v) {
		String pkgName = this.getPackageName();
		// ACTION_SEND with type text/plain lets any text-sharing app receive a store link built
		// from this app's own package name; the intent is started directly, without a chooser.
		Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);  
	    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + pkgName);
	    shareIntent.setType("text/plain");
	    startActivity(shareIntent);
	}
	
	public void goToVocabulary(View v) {
		// Uses the same gate and ad flow as goToAnphabet, with the vocabulary screen as the
		// deferred target.
		if(accessGate.isDatabaseUpdated()) {
		    //Start activity when vocabu button clicked	    	
	    	pendingIntent = new Intent(this, VocMainActivity.class);
	    	if (interstitialAd.isLoaded()) {
	    		interstitialAd.show();
	    	} else {
	    		startActivity(pendingIntent);
	    	}
		}
		else initAccessGate();			
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		
		// Enabled before setContentView so that it already applies when the layout is inflated.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		
		// setup access gate
		initAccessGate();
		// The update check has already started above, so accessGate exists before any button
		// handler in this layout can run.
		setContentView(R.layout.main_choose);
		
		//Initialize Admob
		interstitialAd = new InterstitialAd(this);
        // The ad unit id must be set before loadAd. onAdClosed can fire only after show(), and
        // show() needs a finished load, so attaching the listener after loadAd still covers every
        // close.
        interstitialAd.setAdUnitId(getString(R.string.adds_id_full));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
                // Starts the screen chosen by the last study tap. The reload above runs first so
                // that an ad can be ready for the next tap.
                startActivity(pendingIntent);
            }
        });     
		
        // Each icon is decoded once into a bitmap and paired with a title and a target package
        // name, which the click listener uses.
        Bitmap vocabIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nihongocotoba);
        Bitmap dictIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_jdict);
        Bitmap engVocabIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nihongocotoba_eng);
        Bitmap vnDictIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_jdict_vn);
        gridItems.add(new Item(vocabIcon, getString(R.string.main_title_N1_N5_VN), "japanese.vocabulary.study"));
        gridItems.add(new Item(dictIcon, getString(R.string.main_title_N1_N5_Jap_Eng_Dict), "dict.japanese.study.jpdict"));
        gridItems.add(new Item(engVocabIcon, getString(R.string.main_title_N1_N5_Eng), "japanese.eng.vocabulary.study"));
        // An empty package name marks an entry with no app behind it; the click listener shows a
        // "Building..." toast for it instead of launching anything.
        gridItems.add(new Item(vnDictIcon, getString(R.string.main_title_Building), ""));

        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new ItemAdapter(this, R.layout.row_grid, gridItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	 // position indexes gridItems directly, which holds because the adapter is built over
        	 // this same list in the same order.
        	 String pkgName = gridItems.get(position).getPackageName();
        	 if (!pkgName.isEmpty()) {
	        	 // Installed apps are launched. Others open in the store app, or on the store web
	        	 // page when no market handler exists. For example, tapping the second entry opens
	        	 // its app if installed, otherwise its listing.
	        	 if (isAppInstalled(pkgName)) {			 
	        		 // Uses the application context and ignores the boolean result, so an
	        		 // installed package without a launch intent leads to nothing.
	        		 launchApp(getApplicationContext(), pkgName);
	        	 } else {
	        		 try {
	 		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));  // Marketへ飛ばす
	 		        } catch (ActivityNotFoundException anfe) {
	 		        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
	 		        }
	        	 }
        	 } else {
        		 Toast.makeText(getApplicationContext(), "Building...", Toast.LENGTH_LONG).show();
        	 }
         }
       });        
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();      
    }	
}
