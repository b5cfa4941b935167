/*
 * Binds two parallel string arrays into an AdapterView: position i inflates or reuses one
 * alphabets_grid cell and shows characters[i] and romajis[i] in its two text views. The cell's
 * ViewHolder is stored as its tag so recycled cells skip the view lookups.
 */
package japanese.minano.alphabet;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import japanese.minano.vocabulary.study.R;

public class AlphabetAdapter extends BaseAdapter
{
    AppCompatActivity activity;
    private String[] characters;
    private String[] romajis;

    public AlphabetAdapter(AppCompatActivity activity,String[] characters, String[] romajis)
    {
        this.activity = activity;
        this.characters = characters;
        this.romajis = romajis;
    }

    @Override
    public int getCount()
    {
        // Sized by characters alone, so romajis must be at least as long as characters.
        return characters.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Null for every position; cells get their text only from getView.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    private static class ViewHolder
    {
        TextView characterView, romajiView;
    }

    /**
     * Overwritten on each getView call; it only refers to the cell being bound.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.alphabets_grid, parent,
                    false);
            holder = new ViewHolder();
            holder.characterView = (TextView) convertView.findViewById(R.id.alphabet_text);
            holder.romajiView = (TextView) convertView.findViewById(R.id.alphabet_romaji);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.characterView.setText(characters[position]);
        holder.romajiView.setText(romajis[position]);
        
        return convertView;
    }
}
