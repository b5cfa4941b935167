/*
 * Presents the shared list of grammar items as an expandable list. Each group row shows a title
 * and a star, and each group's single child shows the content. Tapping the star flips the item's
 * bookmark flag in memory and writes it to the table by row id, through the connection the
 * fragment passed in. The constructor stores the list reference, so the fragment's clear and
 * refill appear here after notifyDataSetChanged.
 */
package japanese.minano.grammar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import japanese.minano.vocabulary.study.R;

import java.util.List;

class GrammarListAdapter extends BaseExpandableListAdapter {
    private List<GrammarItem> items;
    private Context context;
    private SQLiteDatabase database;
    private String tableName;

    GrammarListAdapter(Context context, List<GrammarItem> items, SQLiteDatabase database, String tableName) {
        this.context = context;
        this.items = items;
        this.database = database;
        this.tableName = tableName;
    }

    /**
     * Updates the item in memory and the row with the same id in the database, so a later redraw
     * and a later load both see the new flag.
     */
    private void setBookmark(String tableName, int bookmark, GrammarItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("b_mark", bookmark);
        item.setBookmark(bookmark);
        database.update(tableName, contentValues, "id=" + item.getId(), null);
    }

    /**
     * Each group has exactly one child, so the child is the group's own item.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    /**
     * Ids are plain positions; because hasStableIds returns false, the list does not treat them as
     * stable.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final GrammarItem item = items.get(groupPosition);
        ViewHolder viewHolder;
        // A view is inflated only when none is recycled; the holder then saves repeated
        // findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gram_sub_list_item, parent, false);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.ndung_c_truc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.contentView.setText(item.getContent());
        return convertView;
    }

    /**
     * Always one child, which holds the content.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Group views take their item straight from items by position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GrammarItem item = items.get(groupPosition);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gram_list_item, parent, false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.cau_truc);
            viewHolder.bookmarkView = (ImageView) convertView.findViewById(R.id.img_book_mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalHolder = viewHolder;
        // Set again on every bind because recycled rows move between items; the listener captures
        // this position's item and holder.
        viewHolder.bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 0 flag becomes 1 and the star turns on; any other value becomes 0 and the star
                // turns off.
                if (item.getBookmark() == 0) {
                    finalHolder.bookmarkView.setImageResource(android.R.drawable.star_on);
                    setBookmark(tableName, 1, item);
                } else {
                    finalHolder.bookmarkView.setImageResource(android.R.drawable.star_off);
                    setBookmark(tableName, 0, item);
                }
            }
        });
        viewHolder.titleView.setText(item.getTitle());
        // The icon is set on every bind because a recycled row may still show the previous item's
        // star.
        if (item.getBookmark() == 0) {
            viewHolder.bookmarkView.setImageResource(android.R.drawable.star_off);
        } else {
            viewHolder.bookmarkView.setImageResource(android.R.drawable.star_on);
        }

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

    private static class ViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView bookmarkView;
    }
}
