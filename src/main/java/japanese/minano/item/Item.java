package japanese.minano.item;

import android.graphics.Bitmap;

public class Item
{
    private String text = "";
    private String romaji;
    private Bitmap image;

    public Item(Bitmap image, String romaji, String text)
    {
        this.image = image;
        this.romaji = romaji;
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    public Bitmap getImage()
    {
        return this.image;
    }

    /**
     * Package-private, so only code in this package, such as ItemAdapter, can read the romaji.
     */
    String getRomaji()
    {
        return this.romaji;
    }
}
