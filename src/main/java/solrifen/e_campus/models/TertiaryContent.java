/*
 * Models one content item with title, description and text, identified by a content id. Its class
 * subscription and its Listen and Watch lists are attached later through setters, and each getter
 * returns null until set. TertiaryTopics point back to an instance of this as their parent.
 */
package solrifen.e_campus.models;

import java.util.List;

public class TertiaryContent{
    private String mDescription;
    private int mContentId;
    private String mTitle;
    private String mTextContent;
    private ContentProvider.ClassSubscriptions mClass;
    private List<Listen> mListens;
    private List<Watch> mWatch;

    /**
     * Text content is the first argument here, not the last; only the four plain fields are set,
     * the rest stay null.
     */
    public TertiaryContent(String textContent, int contentId, String title,String description){
        mContentId = contentId;
        mTitle = title;
        mDescription = description;
        mTextContent = textContent;
    }

    public String getmTextContent(){
        return mTextContent;
    }

    public List<Listen> getmListens() {
        return mListens;
    }

    public void setmListens(List<Listen> listens) {
        // Stores the caller's list reference, so changes through either side are shared; setmWatch
        // behaves the same.
        mListens = listens;
    }

    public List<Watch> getmWatch() {
        return mWatch;
    }

    public void setmWatch(List<Watch> watch) {
        mWatch = watch;
    }

    public ContentProvider.ClassSubscriptions getmClass() {
        return mClass;
    }

    public void setmClass(ContentProvider.ClassSubscriptions aClass) {
        mClass = aClass;
    }

    public int getmContentId() {
        return mContentId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }
}
