package solrifen.e_campus.models;

/**
 * A topic or sub-topic in the advanced search. The id, name and description are fixed at
 * construction and have no setters.
 */
public class Topics {
    private int mId;
    private String mName;
    private String mDescription;

    public Topics(int id, String name, String description) {
        mId = id;
        mName = name;
        mDescription = description;
    }

    public int getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }
}
