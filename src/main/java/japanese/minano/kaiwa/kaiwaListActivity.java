package japanese.minano.kaiwa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import japanese.minano.common.UiHelper;
import japanese.minano.kaiwa.data.LessonRepository;
import japanese.minano.vocabulary.study.R;

import java.util.List;

/**
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link kaiwaDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 */
public class kaiwaListActivity extends AppCompatActivity {

    /**
     * Intent for the row last clicked in single-pane mode. The interstitialAd listener starts it,
     * so it must be assigned before interstitialAd.show() is called.
     */
    private Intent pendingIntent;
    private InterstitialAd interstitialAd;
    /**
     * Adapter position of the highlighted row. It is saved in prefs under kaiwaListPointKey and
     * read back in setupList, so the highlight survives restarts.
     */
    private int selectedIndex;
    private SharedPreferences prefs;
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean isTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(UiHelper.vocabPrefName, MODE_PRIVATE);
        setContentView(R.layout.activity_kaiwa_list);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adds_id_full));
        // The first request is made here, before the listener exists. Later requests come only
        // from the listener's onAdClosed() callback.
        requestAd();

        // requestAd() runs before startActivity, so the next request is already made when the
        // detail screen opens.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd();
                // Opens whatever pendingIntent the last single-pane click stored.
                startActivity(pendingIntent);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        View recyclerView = findViewById(R.id.kaiwa_list);
        assert recyclerView != null;
        setupList((RecyclerView) recyclerView);

        // isTwoPane is set after setupList, but it is read only inside click handlers, which run
        // later.
        if (findViewById(R.id.kaiwa_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            isTwoPane = true;
        }
    }

    private void setupList(RecyclerView recyclerView) {
        LessonRepository lessonRepository = new LessonRepository(this);
        RecyclerView.Adapter adapter = new KaiwaListAdapter(lessonRepository.getLessons());
        recyclerView.setAdapter(adapter);
        // Defaults to 0, so the first lesson is highlighted when nothing has been saved.
        selectedIndex = prefs.getInt(UiHelper.kaiwaListPointKey, 0);
        // The argument is the saved index plus 4; a saved index of 10 passes 14.
        recyclerView.scrollToPosition(4 + selectedIndex);
    }

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    class KaiwaListAdapter
            extends RecyclerView.Adapter {

        /**
         * The order of this list defines the positions stored in selectedIndex and prefs.
         */
        private final List<LessonRepository.Lesson> items;

        KaiwaListAdapter(List<LessonRepository.Lesson> items) {
            this.items = items;
        }

        public KaiwaViewHolder createKaiwaViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kaiwa_list_content, parent, false);
            KaiwaViewHolder viewHolder = new KaiwaViewHolder(rootView);
            return viewHolder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createKaiwaViewHolder(parent, viewType);
        }

        /**
         * Both colour branches are needed because holders are reused for other positions and would
         * otherwise keep an earlier row's colour.
         */
        public void bindKaiwaViewHolder(final KaiwaViewHolder holder, final int position) {
            holder.item = items.get(position);
            holder.idText.setText(items.get(position).id);
            holder.contentText.setText(items.get(position).title);

            if (selectedIndex == position) {
                holder.rowView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.aqua));
            } else {
                holder.rowView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }

            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Colours the clicked row at once; the two notifyItemChanged() calls below rebind both rows.
                    holder.rowView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.aqua));
                    // Called with the old index and then the new one, so the old row rebinds white
                    // and the new row rebinds aqua.
                    notifyItemChanged(selectedIndex);
                    // Read from the holder at click time rather than from the position captured
                    // when the row was bound.
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);
                    // apply() writes asynchronously; setupList reads the value back on the next
                    // launch.
                    prefs.edit().putInt(UiHelper.kaiwaListPointKey, selectedIndex).apply();

                    if (isTwoPane) {
                        Bundle arguments = new Bundle();
                        // Both branches pass the lesson id under the key "item_id".
                        arguments.putString("item_id", holder.item.id);
                        kaiwaDetailFragment fragment = new kaiwaDetailFragment();
                        fragment.setArguments(arguments);
                        kaiwaListActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.kaiwa_detail_container, fragment)
                                .commit();
                    } else {
                        Context context = view.getContext();
                        pendingIntent = new Intent(context, kaiwaDetailActivity.class);
                        pendingIntent.putExtra("item_id", holder.item.id);
                        // When isLoaded() returns true, the detail screen opens only later, through the
                        // listener's onAdClosed(); otherwise it opens immediately.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            context.startActivity(pendingIntent);
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindKaiwaViewHolder((KaiwaViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class KaiwaViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holds the lesson bound most recently, so a click sends that lesson's id.
             */
            LessonRepository.Lesson item;
            final View rowView;
            final TextView idText;
            final TextView contentText;
            final View listContentView;

            KaiwaViewHolder(View view) {
                super(view);
                rowView = view;
                idText = (TextView) view.findViewById(R.id.id);
                contentText = (TextView) view.findViewById(R.id.content);
                listContentView = findViewById(R.id.list_content);
            }
        }
    }
}
