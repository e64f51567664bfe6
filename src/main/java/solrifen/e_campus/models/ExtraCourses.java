/*
 * Models an extra course and, in the nested SubTopic, its subtopics, with ids, order, count,
 * creator and published flag kept as given. Subtopics are attached after construction through
 * setmSubTopics. Display helpers derive initials from the title and a color from Utilities.
 * getColor on a course returns one background value, while each SubTopic picks a random color per
 * call.
 */
package solrifen.e_campus.models;

import solrifen.e_campus.utilities.Utilities;

import java.util.List;
import java.util.Random;

public class ExtraCourses {

    private int mCourseId;
    private int mExtraId;
    private List<SubTopic> mSubTopics;

    private String mTitle;
    private String mDescription;
    private String mContent;

    private int mOrder;
    private int mNumberOf;
    private String mCreator;
    private int mPublished;

    /**
     * Argument order differs from the field layout: extraId comes second and published sits
     * between title and description. mSubTopics stays null until setmSubTopics is called.
     */
    public ExtraCourses(int courseId, int extraId, String title, int published, String description, String content,
                        int order, int numberOf, String creator){
        mCourseId = courseId;
        mTitle = title;
        mDescription = description;
        mContent = content;
        mOrder = order;
        mNumberOf = numberOf;
        mCreator = creator;
        mPublished = published;
        mExtraId = extraId;
    }

    public int getmExtraId() {
        return mExtraId;
    }

    public int getmPublished() {
        return mPublished;
    }

    public void setmSubTopics(List<SubTopic> subTopics) {
        // Stores the caller's list reference as is, so getmSubTopics returns that same list.
        mSubTopics = subTopics;
    }

    public int getmCourseId() {
        return mCourseId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmContent() {
        return mContent;
    }

    public int getmOrder() {
        return mOrder;
    }

    public int getmNumberOf() {
        return mNumberOf;
    }

    public String getmCreator() {
        return mCreator;
    }

    public List<SubTopic> getmSubTopics() {
        return mSubTopics;
    }

    /**
     * Initials come from the title each call, so they follow whatever title was given at
     * construction.
     */
    public String getmInitials(){
        return Utilities.getInitials(mTitle);
    }

    public int getColor(){
        return Utilities.getBackground();
    }

    public static class SubTopic {
        private int mSubTopicId;
        private String mTitle;
        private String mDescription;
        private String mContent;
        private int mOrder;
        private int mLinkId;
        private String mCreator;

        public SubTopic(int subTopicId, String title, String description, String content,
                        int order, int linkId, String creator){
            mSubTopicId = subTopicId;
            mTitle = title;
            mDescription = description;
            mContent = content;
            mOrder = order;
            mLinkId = linkId;
            mCreator = creator;
        }

        public int getmSubTopicId() {
            return mSubTopicId;
        }

        public String getmTitle() {
            return mTitle;
        }

        public String getmDescription() {
            return mDescription;
        }

        public String getmContent() {
            return mContent;
        }

        public int getmOrder() {
            return mOrder;
        }

        public int getmLinkId() {
            return mLinkId;
        }

        public String getmCreator() {
            return mCreator;
        }

        public String getmInitials(){
            return Utilities.getInitials(mTitle);
        }

        /**
         * Draws a fresh random index on every call, so the same subtopic can report different
         * colors across calls or redraws. An empty color array makes nextInt throw
         * IllegalArgumentException.
         */
        public int getColor(){
            int[] colors = Utilities.getsColors();
            return colors[new Random().nextInt(colors.length)];
        }
    }
}
