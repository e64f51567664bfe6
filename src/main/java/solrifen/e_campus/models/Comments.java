/*
 * Holds one comment: author id and name, date and time strings, message, picture url, vote counts
 * and comment id. The constructor capitalises the first letter of the name, while the setters
 * store values as given. getInitials builds display initials from the stored name.
 */
package solrifen.e_campus.models;

import android.util.Log;

public class Comments {
    private String mUsername;
    private String mDateOfComment, mTimeOfComment, mComment, mPictureUrl;
    private int mNumberOfDownVotes, mNumberOfUpvotes, mCommentId;
    private String mUserId;

    public Comments(int commentId, String userId, String userName, String dateOfComment, String timeOfComment,
        String commentMessage, String profilePictureUrl, int numberOfUpVotes,int numberOfDownVotes) {
        // Only the first character is upper-cased; an empty name throws
        // StringIndexOutOfBoundsException and a null one throws NullPointerException.
        mUsername = userName.substring(0,1).toUpperCase() + userName.substring(1);
        mDateOfComment = dateOfComment;
        mTimeOfComment = timeOfComment;
        mComment = commentMessage;
        mNumberOfDownVotes = numberOfDownVotes;
        mNumberOfUpvotes = numberOfUpVotes;
        mPictureUrl = profilePictureUrl;
        mCommentId = commentId;
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getCommentId() {
        return mCommentId;
    }

    public String getmPicString() {
        return mPictureUrl;
    }
    public String getmUsername() {
        return mUsername;
    }

    public String getmDateOfComment() {
        return mDateOfComment;
    }

    public String getmTimeOfComment() {
        return mTimeOfComment;
    }

    public String getmComment() {
        return mComment;
    }

    public int getmNumberOfUpvotes() {
        return mNumberOfUpvotes;
    }

    public int getmNumberOfDownVotes() {
        return mNumberOfDownVotes;
    }

    /**
     * Takes the first character and the character after each space, then upper-cases the result.
     * For example "Ada 2nd byron" gives "AB", because the word starting with 2 is skipped. A blank
     * name gives an empty string.
     */
    public String getInitials() {
        StringBuilder initials = new StringBuilder();

        // Trimming guarantees the last character is never a space, so charAt(i+1) below stays in
        // range.
        String username = mUsername.trim();

        LETTER : for(int i = 0; i < username.length(); ++i) {

            if(i == 0) {
                initials.append(username.charAt(0));
            } else if(username.charAt(i) == ' ') {
                // With two spaces in a row, this character is itself a space and gets appended, so
                // "Ada  Byron" gives "A B".
                char someLetter = username.charAt(i+1);

                // words starting with a digit are skipped
                try {
                    // parseInt succeeds only when the character is a digit, and the labelled
                    // continue then skips the append.
                    int someNumber = Integer.parseInt(String.valueOf(someLetter));
                    Log.v("Number", someNumber + "");
                    continue LETTER;
                } catch(Exception e) {
                    //Do nothing.
                }

                initials.append(someLetter);
            }
        }
        return initials.toString().toUpperCase();
    }

    public void setmDateOfComment(String mDateOfComment) {
        this.mDateOfComment = mDateOfComment;
    }

    /**
     * Unlike the constructor, this stores the name without capitalising it.
     */
    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public void setmTimeOfComment(String mTimeOfComment) {
        this.mTimeOfComment = mTimeOfComment;
    }

    public void setmComment(String mComment) {
        this.mComment = mComment;
    }

    public void setmNumberOfUpvotes(int mNumberOfUpvotes) {
        this.mNumberOfUpvotes = mNumberOfUpvotes;
    }

    public void setmNumberOfDownVotes(int mNumberOfDownVotes) {
        this.mNumberOfDownVotes = mNumberOfDownVotes;
    }

    public void setmPictureUrl(String mPictureUrl) {
        this.mPictureUrl = mPictureUrl;
    }

    public void setmCommentId(int mCommentId) {
        this.mCommentId = mCommentId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }
}
