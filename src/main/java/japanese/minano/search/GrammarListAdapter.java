/*
 * Feeds an ExpandableListView with grammar search results: each GrammarItem is one group, showing
 * its title and a bookmark star, and each group has exactly one child, showing the item's content.
 * Row views come from two layouts and are reused through a holder kept in each view's tag. Tapping
 * a star flips the item's bookmark flag in memory and writes the new value to the b_mark column
 * through the database handle passed in by the caller, which keeps owning it.
 */
package japanese.minano.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import japanese.minano.grammar.GrammarItem;
import japanese.minano.vocabulary.study.R;

import java.util.List;

class GrammarListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Read by position only: the group count is its size, and both the group row and the child row
     * at position i show entry i.
     */
    private List<GrammarItem> grammarList;
    /**
     * Used only by updateBookmark; the adapter never opens or closes this handle.
     */
    private SQLiteDatabase database;

    GrammarListAdapter(Context context, List<GrammarItem> grammarList, SQLiteDatabase database) {
        this.context = context;
        this.grammarList = grammarList;
        this.database = database;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because group i has a single child, which is item i itself, so
        // callers get the GrammarItem rather than its content string.
        return grammarList.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final GrammarItem grammarItem = grammarList.get(groupPosition);

        GrammarViewHolder holder;
        if (view == null) {
            holder = new GrammarViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gram_sub_list_item, viewGroup, false);

            // Child holders fill only contentText, leaving titleText and bookmarkIcon null, so
            // this tag is only usable when the view is rebound as a child row.
            holder.contentText = (TextView) view.findViewById(R.id.ndung_c_truc);
            view.setTag(holder);
        } else {
            holder = (GrammarViewHolder) view.getTag();
        }
        holder.contentText.setText(grammarItem.getContent());
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one so every group expands to a single content row, which matches getChild and
        // getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return grammarList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        final GrammarItem item = grammarList.get(groupPosition);
        GrammarViewHolder holder;
        if (view == null) {
            holder = new GrammarViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gram_list_item, viewGroup, false);
            holder.titleText = (TextView) view.findViewById(R.id.cau_truc);
            holder.bookmarkIcon = (ImageView) view.findViewById(R.id.img_book_mark);
            view.setTag(holder);
        } else {
            holder = (GrammarViewHolder) view.getTag();
        }
        // The click listener needs a final reference to the holder. The listener is replaced on
        // every bind, so on a recycled row the star acts on the item bound most recently, not on
        // an earlier one.
        final GrammarViewHolder finalHolder = holder;
        holder.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle bookmark: 0 = not bookmarked, 1 = bookmarked
                if (item.getBookmark() == 0) {
                    // The icon changes before updateBookmark runs, so the star shows the new state
                    // straight away.
                    finalHolder.bookmarkIcon.setImageResource(android.R.drawable.star_on);
                    updateBookmark("NGU_PHAP", 1, item);
                } else {
                    finalHolder.bookmarkIcon.setImageResource(android.R.drawable.star_off);
                    updateBookmark("NGU_PHAP", 0, item);
                }
            }
        });
        holder.titleText.setText(item.getTitle());
        // Applied on every bind because a recycled view still shows the previous item's star;
        // reading item.getBookmark() here picks up toggles made earlier through updateBookmark.
        if (item.getBookmark() == 0) {
            holder.bookmarkIcon.setImageResource(android.R.drawable.star_off);
        } else {
            holder.bookmarkIcon.setImageResource(android.R.drawable.star_on);
        }
        return view;
    }

    /**
     * Sets the in-memory flag first, so the next bind shows the new state, and then updates b_mark
     * in the row whose id matches the item in the given table; both callers pass NGU_PHAP.
     */
    private void updateBookmark(String tableName, int bookmark, GrammarItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("b_mark", bookmark);
        item.setBookmark(bookmark);
        // The id is an int, so concatenating it needs no quoting. Only rows with that id in
        // tableName are changed.
        database.update(tableName, contentValues, "id=" + item.getId(), null);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * One holder type serves both row kinds: group rows fill titleText and bookmarkIcon, and child
     * rows fill contentText.
     */
    private static class GrammarViewHolder {
        TextView titleText;
        TextView contentText;
        ImageView bookmarkIcon;
    }
}
