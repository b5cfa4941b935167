/*
 * Shows a list of Item objects as rows of the given layout, with each item's title in item_text
 * and its bitmap in item_image. The list handed to ArrayAdapter also backs getCount, while getView
 * reads it directly. A ViewHolder tagged on each row saves the view lookups when the row is
 * reused.
 */
package japanese.minano.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import japanese.minano.vocabulary.study.R;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<Item>
{
    private int layoutResId;
    private Context context;
    private ArrayList<Item> items = new ArrayList<>();

    /**
     * layoutResId is inflated as the whole row layout, so it must contain item_text and
     * item_image.
     */
    public ItemAdapter(Context context, int layoutResId,
                       ArrayList<Item> items)
    {
        super(context, layoutResId, items);

        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
    }


    private static class ViewHolder
    {
        TextView textView;
        ImageView imageView;
    }

    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Casting context to Activity means the adapter must be built with an Activity, not
            // another kind of Context.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId,
                    parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Indexes the same list passed to super, so every position ArrayAdapter counts is valid
        // here.
        Item item = items.get(position);
        holder.textView.setText(item.getTitle());
        holder.imageView.setImageBitmap(item.getImage());


        return convertView;
    }
}
