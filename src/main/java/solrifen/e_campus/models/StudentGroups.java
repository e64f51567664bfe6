/*
 * Pairs a student group's numeric id with its display name.
 */
package solrifen.e_campus.models;

public class StudentGroups {
    private int mGroupId;
    private String mDisplayName;

    public StudentGroups(int groupId, String displayName){
        mGroupId = groupId;
        mDisplayName = displayName;
    }

    public int getmGroupId() {
        return mGroupId;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    /**
     * Any code that renders the object through toString shows the display name, not the id.
     */
    @Override
    public String toString() {
        return mDisplayName;
    }
}
