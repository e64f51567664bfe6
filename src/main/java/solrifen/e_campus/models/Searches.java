/*
 * Records one past search: its id, the subtopic searched, the resource text and the time it was
 * made as a long.
 */
package solrifen.e_campus.models;

public class Searches {
    private String mSubTopic;
    private int mSearchId;
    private String mResourceText;
    private long mTimeOfSearch;

    public Searches(int id, String subTopic, String resourceText, long timeOfSearch){
        mSearchId = id;
        mSubTopic = subTopic;
        mResourceText = resourceText;
        mTimeOfSearch = timeOfSearch;
    }

    public long getmTimeOfSearch() {
        return mTimeOfSearch;
    }

    public int getId(){
        return mSearchId;
    }

    public String getSubTopic() {
        return mSubTopic;
    }

    /**
     * Returns the resource text passed to the constructor; the name differs from the field it
     * reads.
     */
    public String getResources() {
        return mResourceText;
    }
}
