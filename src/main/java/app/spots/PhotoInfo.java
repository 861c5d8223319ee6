package app.spots;

/**
 * Holds either a URI entry or a text entry, each with its spot id; spotId defaults to -1.
 */
public class PhotoInfo {
    public String text = "";
    public android.net.Uri uri;
    public int spotId = -1;
    public boolean selected;
    public boolean flag = false;

    /**
     * The selected argument goes into flag; the selected field stays false.
     */
    public PhotoInfo(android.net.Uri uri, int spotId, boolean selected) {
        super();
        this.uri = uri;
        this.spotId = spotId;
        this.flag = selected;

    }

    public PhotoInfo(String text, int spotId) {
        super();
        this.text = text;
        this.spotId = spotId;
    }
}
