/*
 * The fields are public, so the setters only add chaining; selectedPage is static, one value
 * shared by every sticker.
 */
package clean;

/**
 * A sticker of the share card: its thumbnail drawable, the 1-based card page it selects and its
 * log code. Every setter returns this so calls chain; select() is the tap action each sticker
 * overrides, and selectedPage is the page index of the sticker chosen last.
 */
public class StickerItem {
    public static int selectedPage;
    public  boolean enabled = true;
    public int iconRes;
    public int pageNumber;
    public int logCode;


    public StickerItem setIcon(int iconRes){
        this.iconRes = iconRes;
        return this;
    }

    public StickerItem setPageNumber(int pageNumber){
        this.pageNumber = pageNumber;
        return this;
    }

    public StickerItem setLogCode(int logCode){
        this.logCode = logCode;
        return this;
    }

    /**
     * Does nothing here, so a sticker that does not override it ignores the tap.
     */
    public void select(){

    }
}
