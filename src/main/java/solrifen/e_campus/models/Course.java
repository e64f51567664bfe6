/*
 * Pairs a course name with an integer code; both are fixed in the constructor and read through
 * getters.
 */
package solrifen.e_campus.models;

public class Course {
    private String mCourseName;
    private int mCourseCode;

    public Course(String courseName, int courseCode) {
        mCourseName = courseName;
        mCourseCode = courseCode;
    }

    public int getCourseCode() {
        return mCourseCode;
    }

    public String getCourseName() {
        return mCourseName;
    }


}
