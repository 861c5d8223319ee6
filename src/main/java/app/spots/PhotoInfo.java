package app.spots;

/**
 * Holds either a URI entry or a text entry, each with a position; position defaults to -1.
 */
public class PhotoInfo {
    public String text = "";
    public android.net.Uri uri;
    public int position = -1;
    public boolean selected;
    public boolean flag = false;

    /**
     * The selected argument goes into flag; the selected field stays false.
     */
    public PhotoInfo(android.net.Uri uri, int position, boolean selected) {
        super();
        this.uri = uri;
        this.position = position;
        this.flag = selected;

    }

    public PhotoInfo(String text, int position) {
        super();
        this.text = text;
        this.position = position;
    }
}
