package solrifen.e_campus.models;

import java.io.Serializable;
import java.util.List;

/**
 * Groups one class's point entries under a group name. The marks of every PointObject feed a
 * single static total shared by all instances.
 */
public class UserPoints implements Serializable {

    /**
     * Static, so it sums points across every UserPoints in the process, not per class.
     */
    private static int mTotalPoints = 0;
    private String mGroupName;
    private String mClassName;
    private List<PointObject> mPointObjects;
    /**
     * Set on its own; it is not derived from mPointObjects.
     */
    private int mTotalClassMark;

    public int getmTotalClassMark() {
        return mTotalClassMark;
    }

    public void setmTotalClassMark(int mTotalClassMark) {
        this.mTotalClassMark = mTotalClassMark;
    }

    /**
     * constructor
     *
     * @param groupName The name of the group that assigned the point
     * @param className the name of the class that creaated the containing content provider
     *                  this point is associated with
     */
    public UserPoints(String groupName, String className) {
        mGroupName = groupName;
        mClassName = className;
    }

    public void setmPointObjects(List<PointObject> mPointObjects) {
        this.mPointObjects = mPointObjects;
    }

    /**
     * This is the object that individual points are made of. A point has several attributes that needs
     * to be revealed to the user
     */
    public static class PointObject implements Serializable {

        /**
         * The individual's name
         */
        private String mFrom;
        private int mMarks;
        /**
         * The point's name
         */
        private String mPointName;

        /**
         * Constructor
         *
         * @param from       The individual assigningg the points
         * @param pointiName the name of the point
         * @param marks      the marks to be grained
         */
        public PointObject(String from, String pointiName, int marks) {
            mFrom = from;
            mMarks = marks;
            mPointName = pointiName;
            // Every construction adds its marks to the shared total, so entries of 5 and 3 raise
            // it by 8. Deserialized entries skip this step.
            addPoints(marks);
        }

        public String getmPointName() {
            return mPointName;
        }

        public String getmFrom() {
            return mFrom;
        }

        public int getmMarks() {
            return mMarks;
        }
    }

    public List<PointObject> getmPointObjects() {
        return mPointObjects;
    }

    /**
     * Method for getting the total points users earned in points
     *
     * @return total points
     */
    public static int getmTotalPoints() {
        return mTotalPoints;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public String getmClassName() {
        return mClassName;
    }

    public static void setmTotalPoints(int mTotalPoints) {
        UserPoints.mTotalPoints = mTotalPoints;
    }

    /**
     * Synchronized on the class so concurrent additions are not lost. The int sum wraps on
     * overflow.
     */
    public static void addPoints(int points) {
        synchronized (UserPoints.class) {
            mTotalPoints = mTotalPoints + points;
        }
    }
}
