/*
 * Holds a group subscription's paid and expired flags with its start and end dates as strings,
 * exactly as given. Serializable so it can be passed between components.
 */
package solrifen.e_campus.models;

import java.io.Serializable;

public class GroupSubscription implements Serializable{
    private boolean isPaid;
    private boolean isExpired;
    private String mStartDate;
    private String mEndDate;

    public GroupSubscription(boolean isPaid, boolean isExpired, String startDate, String endDate){
        this.isPaid = isPaid;
        this.isExpired = isExpired;
        mStartDate = startDate;
        mEndDate = endDate;
    }

    /**
     * Leaves both flags false and both dates null.
     */
    public GroupSubscription(){

    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public String getmEndDate() {
        return mEndDate;
    }
}
