package japanese.minano.item;

import android.graphics.Bitmap;

public class Item
{
    private String packageName = "";
    private String title;
    private Bitmap image;

    public Item(Bitmap image, String title, String packageName)
    {
        this.image = image;
        this.title = title;
        this.packageName = packageName;
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    public Bitmap getImage()
    {
        return this.image;
    }

    /**
     * Package-private, so only code in this package, such as ItemAdapter, can read the title.
     */
    String getTitle()
    {
        return this.title;
    }
}
