/*
 * Models an extra course content item: title, description and text plus its course, content
 * provider and topic. Listen and Watch lists are filled in later through setters, and each getter
 * returns null until its setter runs. The nested Topic holds the plain text fields of the
 * content's topic.
 */
package solrifen.e_campus.models;

import java.util.ArrayList;
import java.util.List;

public class ExtraContents {
    private ContentProvider mContentProvider;
    private ExtraCourses mCourse;
    private List<Listen> mListen;
    private String mDescription;
    private String mTitle;
    private Topic mTopic;
    private List<Watch> mWatch;
    private String mTextContent;

    /**
     * Leaves every field null.
     */
    public ExtraContents() {
    }

    /**
     * Does not touch mListen or mWatch; callers must use the setters before reading those lists.
     */
    public ExtraContents(String description, String textContent, String title, ExtraCourses course,
                         ContentProvider contentProvider, Topic topic) {
        mDescription = description;
        mTitle = title;
        mCourse = course;
        mContentProvider = contentProvider;
        mTopic = topic;
        mTextContent = textContent;
    }

    public String getmTextContent() {
        return mTextContent;
    }

    public void setmWatch(List<Watch> watch) {
        // Copies into a new ArrayList, so later changes to the caller's list are not seen here; a
        // null argument throws NullPointerException.
        mWatch = new ArrayList<>(watch);
    }

    public List<Listen> getmListen() {
        return mListen;
    }

    public void setmListen(List<Listen> listen) {
        // Unlike setmWatch, keeps the caller's list itself, so changes made through either
        // reference are shared.
        mListen = listen;
    }

    public List<Watch> getmWatch() {
        return mWatch;
    }
    
    public Topic getmTopic() {
        return mTopic;
    }

    public ExtraCourses getmCourse() {
        return mCourse;
    }

    public ContentProvider getmContentProvider() {
        return mContentProvider;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }

    /**
     * Static nested, so a Topic can be built without an enclosing ExtraContents.
     */
    public static class Topic {
        private String mDescription;
        private String mTitle;
        private String mTextContent;

        public Topic() {
        }

        public Topic(String title, String description, String textContent) {
            mTitle = title;
            mDescription = description;
            mTextContent = textContent;
        }

        public String getmDescription() {
            return mDescription;
        }

        public String getmTitle() {
            return mTitle;
        }

        public String getmTextContent() {
            return mTextContent;
        }
    }

}
