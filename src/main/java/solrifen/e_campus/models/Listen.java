/*
 * Holds one audio resource as the content id it belongs to, a URL and a display text.
 */
package solrifen.e_campus.models;

public class Listen{
    private String mResourceText;
    private String mResourceUrl;
    private int mContentId;

    /**
     * Argument order is id, URL, text, unlike the field order; swapping the two strings compiles
     * silently.
     */
    public Listen(int contentId, String resourceUrl, String resourceText){
        mResourceUrl = resourceUrl;
        mResourceText = resourceText;
        mContentId = contentId;
    }

    public int getmContentId() {
        return mContentId;
    }

    public String getmResourceText() {
        return mResourceText;
    }

    public String getmResourceUrl() {
        return mResourceUrl;
    }
}
