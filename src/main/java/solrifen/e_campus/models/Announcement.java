/*
 * Holds one announcement's id, name, details and date text. Every field is set once by the
 * constructor and read through getters, and there are no setters.
 */
package solrifen.e_campus.models;

public class Announcement {
    private int mAnnoucementId;
    private String mAnnoucementName, mDetails, mDate;

    public Announcement(int annoucementId, String annoucementName, String details, String date) {
        mAnnoucementId = annoucementId;
        mAnnoucementName = annoucementName;
        mDetails = details;
        mDate = date;
    }

    public int getmAnnoucementId() {
        return mAnnoucementId;
    }

    public String getmAnnoucementName() {
        return mAnnoucementName;
    }

    public String getmDetails() {
        return mDetails;
    }

    public String getmDate() {
        return mDate;
    }
}
