package solrifen.e_campus.models;

/**
 * Model class for a watch object. A watch object has the resource name and resource link.
 */

public class Watch {
    private int mContentId;
    private String mResourceUrl;
    private String mResourceText;
    /**
     * The constructor does not set this; it stays 0 until setmContentMode is called.
     */
    private int mContentMode;

    public Watch(int contentId, String resourceUrl, String resourceText){
        mContentId = contentId;
        mResourceUrl = resourceUrl;
        mResourceText = resourceText;
    }

    public int getmContentId() {
        return mContentId;
    }

    public void setmContentMode(int mContentMode) {
        this.mContentMode = mContentMode;
    }

    public int getmContentMode() {
        return mContentMode;
    }

    public String getmResourceText() {
        return mResourceText;
    }

    public String getmResourceUrl() {
        return mResourceUrl;
    }
}
