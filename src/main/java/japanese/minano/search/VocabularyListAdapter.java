/*
 * Shows vocabulary search results in an ExpandableListView. Each VocabularyWord is one group, and
 * each group has exactly one child; both rows show the word's kanji, hiragana and meaning, using
 * two different layouts. Row views are recycled through a holder kept in the view tag, so
 * findViewById runs only when a row is first inflated. getChild returns the word itself, and
 * VocabularySearchFragment reads it to play the word's audio when a child row is tapped.
 */
package japanese.minano.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import japanese.minano.vocabulary.study.R;
import japanese.minano.vocabulary.study.VocabularyWord;

import java.util.List;

class VocabularyListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Read by position only; this class never changes the list.
     */
    private List<VocabularyWord> vocabularyList;

    VocabularyListAdapter(Context context, List<VocabularyWord> vocabularyList) {
        this.context = context;
        this.vocabularyList = vocabularyList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because the only child of group i is word i. The returned
        // VocabularyWord is cast back by the fragment's child-click listener.
        return vocabularyList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child row repeats the group's three fields in the search_list_sub_item layout; it
        // shows no other data.
        final VocabularyWord vocabularyWord = vocabularyList.get(groupPosition);
        VocabularyViewHolder holder;
        if (convertView == null) {
            holder = new VocabularyViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.search_list_sub_item, parent, false);

            // Both layouts are looked up with the ids kan, hira and mean, which lets one holder
            // type serve group rows and child rows alike.
            holder.kanjiText = (TextView) convertView.findViewById(R.id.kan);
            holder.hiraganaText = (TextView) convertView.findViewById(R.id.hira);
            holder.meaningText = (TextView) convertView.findViewById(R.id.mean);
            convertView.setTag(holder);
        } else {
            holder = (VocabularyViewHolder) convertView.getTag();
        }

        holder.kanjiText.setText(vocabularyWord.getKanji());
        holder.hiraganaText.setText(vocabularyWord.getHiragana());
        holder.meaningText.setText(vocabularyWord.getMeaning());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one to match getChild, which returns the group's own word as its single child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return vocabularyList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: after a new result
        // list, the same id can refer to a different word.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final VocabularyWord vocabularyWord = vocabularyList.get(groupPosition);
        VocabularyViewHolder holder;
        if (convertView == null) {
            holder = new VocabularyViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_list_item, parent, false);

            holder.kanjiText = (TextView) convertView.findViewById(R.id.kan);
            holder.hiraganaText = (TextView) convertView.findViewById(R.id.hira);
            holder.meaningText = (TextView) convertView.findViewById(R.id.mean);
            convertView.setTag(holder);
        } else {

            holder = (VocabularyViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled view still shows its previous word; a field the
        // search left unset yields an empty TextView.
        holder.kanjiText.setText(vocabularyWord.getKanji());
        holder.hiraganaText.setText(vocabularyWord.getHiragana());
        holder.meaningText.setText(vocabularyWord.getMeaning());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by both row kinds; each of the three fields is filled in both layouts.
     */
    private static class VocabularyViewHolder {
        TextView kanjiText;
        public TextView hiraganaText;
        public TextView meaningText;
    }
}
