/*
 * Holds one discussion post: the poster, date and time strings, picture url, topic and answer
 * count. As a Parcelable it can be passed between Android components. The constructor capitalises
 * the first letter of the name. writeToParcel and the parcel constructor move the same fields in
 * the same order. mUserId is not among them, so a copy rebuilt from a parcel returns null from
 * getmUserId.
 */
package solrifen.e_campus.models;

import android.os.Parcel;
import android.os.Parcelable;

import solrifen.e_campus.utilities.Utilities;

public class Discussion implements Parcelable {
    private String mUserId;
    private String mDateOfPost, mTimeOfPost, mUsername, mProfilePicUrl, mPostTopic;
    private int mPostId, mNumberOfAnswers;

    public Discussion(int postId, String userId,  String userName, int numberOfAnswers,
                      String dateOfPost, String timeOfPost, String profilePicUrl, String postTopic) {
        mUserId = userId;
        mDateOfPost = dateOfPost;
        mPostTopic = postTopic;
        mProfilePicUrl = profilePicUrl;
        mTimeOfPost = timeOfPost;
        mNumberOfAnswers = numberOfAnswers;
        // Only the first character is upper-cased; an empty name throws
        // StringIndexOutOfBoundsException.
        mUsername = userName.substring(0,1).toUpperCase() + userName.substring(1);
        mPostId = postId;
    }

    public String getInitials() {
        return Utilities.getInitials(mUsername);
    }

    public String getmUserId() {
        return mUserId;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Discussion objects and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<Discussion> CREATOR = new Parcelable.Creator<Discussion>() {

        @Override
        public Discussion createFromParcel(Parcel parcel) {
            return new Discussion(parcel);
        }

        @Override
        public Discussion[] newArray(int i) {
            return new Discussion[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same position in the other.
     */
    public Discussion(Parcel parcel) {
        mPostId = parcel.readInt();
        mDateOfPost = parcel.readString();
        mTimeOfPost = parcel.readString();
        // The name is read back as stored, already capitalised, without going through the
        // capitalising step.
        mUsername = parcel.readString();
        mProfilePicUrl = parcel.readString();
        mPostTopic = parcel.readString();
        mNumberOfAnswers = parcel.readInt();
    }

    public int getmNumberOfAnswers() {
        return mNumberOfAnswers;
    }

    public void setmNumberOfAnswers(int numberOfAnswers) {
        mNumberOfAnswers = numberOfAnswers;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getDateOfPost() {
        return mDateOfPost;
    }

    public void setmDateOfPost(String mDateOfPost) {
        this.mDateOfPost = mDateOfPost;
    }

    public String getTimeOfPost() {
        return mTimeOfPost;
    }

    public void setmTimeOfPost(String mTimeOfPost) {
        this.mTimeOfPost = mTimeOfPost;
    }

    public String getProfilePicUrl() {
        return mProfilePicUrl;
    }

    public void setmProfilePicUrl(String mProfilePicUrl) {
        this.mProfilePicUrl = mProfilePicUrl;
    }

    public String getmPostTopic() {
        return mPostTopic;
    }

    public void setmPostTopic(String mPostTopic) {
        this.mPostTopic = mPostTopic;
    }

    public int getPostId() {
        return mPostId;
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mPostId);
        parcel.writeString(mDateOfPost);
        parcel.writeString(mTimeOfPost);
        parcel.writeString(mUsername);
        parcel.writeString(mProfilePicUrl);
        parcel.writeString(mPostTopic);
        parcel.writeInt(mNumberOfAnswers);
    }
}
