/*
 * Models one topic with id, title, description and text, optionally linked to the TertiaryContent
 * it belongs to. The parent is attached after construction and is null until then.
 */
package solrifen.e_campus.models;

public class TertiaryTopics{
    private int mTopicId;
    private String mTitle;
    private String mTextContent;
    private TertiaryContent mParent;
    private String mDescription;

    /**
     * Arguments run id, title, description, text, while the fields are laid out differently;
     * mParent is not set here.
     */
    public TertiaryTopics(int topicId, String title, String description, String textContent) {
        mTopicId = topicId;
        mTitle = title;
        mTextContent = textContent;
        mDescription = description;
    }

    public TertiaryContent getmParent() {
        return mParent;
    }

    /**
     * Returns this so the parent can be attached in one expression, e.g. new TertiaryTopics(1,
     * title, description, text).setmParent(content).
     */
    public TertiaryTopics setmParent(TertiaryContent parent) {
        mParent = parent;
        return this;
    }

    public String getmDescription() {
        return mDescription;
    }

    public int getmTopicId() {
        return mTopicId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmTextContent() {
        return mTextContent;
    }
}
