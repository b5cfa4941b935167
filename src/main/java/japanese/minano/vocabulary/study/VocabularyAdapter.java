/*
 * Binds vocabulary words to RecyclerView rows. Each row shows kanji, hiragana and meaning
 * according to three public visibility flags, plus a star for the bookmark state. Every bind
 * attaches a speak button, which plays audio for the row's current position through
 * VocabAudioPlayer, and a bookmark toggle, which flips the word's flag in memory and writes it to
 * the table named in the vocabulary preferences. The word list and the database come from the
 * creator.
 */
package japanese.minano.vocabulary.study;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import japanese.minano.common.UiHelper;
import japanese.minano.common.VocabAudioPlayer;

import java.util.List;

class VocabularyAdapter extends RecyclerView.Adapter {
	
	private Context context;
    private List<VocabularyWord> words;
    /**
     * A single player shared by all rows.
     */
    private VocabAudioPlayer speaker = new VocabAudioPlayer();
    /**
     * Receives bookmark updates; this class never opens or closes it.
     */
    private SQLiteDatabase database;

	//filter parameter
	boolean 
		showKanji = true,
		showHiragana = true,
		showMeaning = true;

	/**
	 * The list is stored as given, so later changes to it appear after a notify call.
	 */
	VocabularyAdapter(Context context, List<VocabularyWord> data, SQLiteDatabase db) {
		this.context = context;
		this.words = data;
        this.database = db;
	}

    // Holds the views of one word row.
	static class WordViewHolder extends RecyclerView.ViewHolder {
		TextView kanjiView;
		public TextView hiraganaView, meaningView;    	
		ImageView bookmarkView;
        ImageButton speakButton;

        /**
         * Looks up the row's views once per inflated row, so binding only sets text, images and
         * listeners.
         */
        WordViewHolder(View view) {
            super(view);
    		kanjiView = (TextView) view.findViewById(R.id.kan);
    		hiraganaView = (TextView) view.findViewById(R.id.hira);
    		meaningView = (TextView) view.findViewById(R.id.mean);
    		bookmarkView = (ImageView) view.findViewById(R.id.img_book_mark);
    		speakButton = (ImageButton) view.findViewById(R.id.btn_speak);
        }
	}

    /**
     * Saves the bookmark state of a word to the given table.
     */
    private void updateBookmark(String table, int bmark, VocabularyWord word) {
        // Changes the in-memory word first, then every row in table whose mp3 column equals the
        // word id; id 12, for example, gives the clause mp3=12. The id is joined into the clause
        // and no whereArgs are passed.
        ContentValues values = new ContentValues();
        values.put("bmark", bmark);
        word.setBookmark(bmark);
        database.update(
                table,
                /*values*/values,
                /*whereClause*/"mp3=" + word.getId(),
                /*whereArgs*/null
        );
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so an id belongs to a slot, not to a word.
        return position;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    public VocabularyAdapter.WordViewHolder createWordViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                .inflate(R.layout.voc_list_item, parent, /*attachToRoot*/false);
        return new WordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only WordViewHolder instances.
        bindWordViewHolder((WordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWordViewHolder(parent, viewType);
    }

    public void bindWordViewHolder(
            final WordViewHolder holder,
            int pos
    ) {
        final VocabularyWord word = words.get(pos);

        // Listeners are reattached on every bind so a recycled row acts on its new word.
        // getAdapterPosition is read at click time rather than pos, which can be stale after
        // changes.
        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speaker.playVocabAudioFromList(context, holder.getAdapterPosition(), words);
            }
        });
        holder.bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target table is read at click time from the vocabulary preferences,
                // defaulting to TU_VUNG, so a bookmark goes to whichever table was last stored.
                SharedPreferences preferences = context.getSharedPreferences(
                        UiHelper.vocabPrefName,
                        Context.MODE_PRIVATE
                );
                String currTbl = preferences.getString(
                        UiHelper.currTableKey,
                        /*default*/"TU_VUNG"
                );
                // The flag goes from 0 to 1, or from any nonzero value to 0. notifyItemChanged
                // rebinds the row on a later layout pass, after updateBookmark has changed the
                // word, so the star shown in the end matches the new value.
                if(word.getBookmark() == 0) {
                    holder.bookmarkView.setImageResource(android.R.drawable.star_off);
                    notifyItemChanged(holder.getAdapterPosition());
                    updateBookmark(currTbl, 1, word);
                } else {
                    holder.bookmarkView.setImageResource(android.R.drawable.star_on);
                    notifyItemChanged(holder.getAdapterPosition());
                    updateBookmark(currTbl, 0, word);
                }
            }
        });		

        //check Kanji
        if (showKanji) {
            // Hidden fields use INVISIBLE, which keeps their space so the row does not shift, and
            // their text is cleared.
            holder.kanjiView.setVisibility(View.VISIBLE);
            holder.kanjiView.setText(word.getKanji());
        } else {
            holder.kanjiView.setVisibility(View.INVISIBLE);
            holder.kanjiView.setText("");
        }

        // check Hiragana
        if (showHiragana) {
            holder.hiraganaView.setVisibility(View.VISIBLE);
            holder.hiraganaView.setText(word.getHiragana());
        } else {
            holder.hiraganaView.setVisibility(View.INVISIBLE);
            holder.hiraganaView.setText("");
        }

        // check meaning
        if (showMeaning) {
            holder.meaningView.setVisibility(View.VISIBLE);
            holder.meaningView.setText(word.getMeaning());
        } else {
            holder.meaningView.setVisibility(View.INVISIBLE);
            holder.meaningView.setText("");
        }

        //Bookmark check
        if(word.getBookmark() == 0) {
            // 0 shows star_off and any other value shows star_on.
            holder.bookmarkView.setImageResource(android.R.drawable.star_off);
        } else {
            holder.bookmarkView.setImageResource(android.R.drawable.star_on);
        }

    }
}
