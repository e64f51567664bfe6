package solrifen.e_campus.models;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The central user model for eCampus. This is the class that stores all generic attributes of
 * authenticated users
 */
public class User implements Serializable {

    /*
    * The variables that builds up user
    * */
    private final Object mLock = new Object();

    private String mUserName;
    private String mUserId;
    private String mLName;
    private String mFName;
    private String mEmail;
    private String mApiKey;
    private String mCountry;
    private String mCity;
    private Object mProfilePic;
    private List<Subscription> mSubscriptions;
    private List<UserPoints> mUserPoints;
    private GroupSubscription mGroupSubscription;
    private String mPhoneNumber;
    private Student mStudent;
    private List<Integer> mSubscriptionIds;


    /*
    * The file that holds the user subscriptions
    * */
    private static File sUserSubscriptions;
    /**
     * Like sUserSubscriptions, these file fields are reassigned on every save, load or delete from
     * the Context passed in, so each call uses that context's files directory.
     */
    private static File sUserGroupSubscriptions;
    private static final String USER_POINTS = "EcampusUserPoints";
    private static File sUserPoints;
    /**
     * This total is separate from the static total in UserPoints; getUserPoints rebuilds only the
     * UserPoints one, and nothing here updates this one.
     */
    private static int mTotalPoints;

    /**
     * Constructor
     *
     * @param apikey         apikey from server for user authorization purposes
     * @param profilePic     profile picture of the user
     * @param email          user email
     * @param city           the city of the user
     * @param country        country of the user
     * @param phone          phone number of the user
     * @param name           The name of the user
     * @param id             The serverOrm id of the user
     * @param lName          The last name of the user
     * @param fName          The first name of the user
     */
    public User(String apikey, Object profilePic, String email, String city, String country, String phone,
                String name, String id, String lName, String fName) {
        mFName = fName;
        mLName = lName;
        mUserId = id;
        mUserName = name;
        mPhoneNumber = phone;
        mCountry = country;
        mCity = city;
        mEmail = email;
        mProfilePic = profilePic;
        mApiKey = apikey;
        // Only the subscriptions and the student get starting values here; points, group
        // subscription and subscription ids stay null until their setters run.
        mSubscriptions = new ArrayList<>();
        mStudent = new Student();
    }

    public List<UserPoints> getmUserPoints() {
        return mUserPoints;
    }

    public void setmUserPoints(List<UserPoints> mUserPoints) {
        this.mUserPoints = mUserPoints;
    }

    public void setmSubscriptions(List<Subscription> mSubscriptions) {
        this.mSubscriptions = mSubscriptions;
    }

    public List<Integer> getmSubscriptionIds() {
        return mSubscriptionIds;
    }

    public void setmGroupSubscription(GroupSubscription groupSubscription) {
        mGroupSubscription = groupSubscription;
    }

    public GroupSubscription getmGroupSubscription() {
        return mGroupSubscription;
    }

    /**
     * Read under the class lock.
     */
    public static int getmTotalPoints() {
        synchronized (User.class) {
            return mTotalPoints;
        }

    }

    public static void setmTotalPoints(int mTotalPoints) {
        User.mTotalPoints = mTotalPoints;
    }

    public void setmSubscriptionIds(List<Integer> mSubscriptionIds) {
        // Copies the list, so later changes to the caller's list do not reach this user; passing
        // null throws a NullPointerException.
        this.mSubscriptionIds = new ArrayList<>(mSubscriptionIds);
    }

    /**
     * These setter methods do not need to be documented, just go through each of them and their class variables
     */

    public void setmFName(String mFName) {
        this.mFName = mFName;
    }

    public void setmLName(String mLName) {
        this.mLName = mLName;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public void setmCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setmProfilePic(Object mProfilePic) {
        this.mProfilePic = mProfilePic;
    }

    public void setmApiKey(String mApiKey) {
        this.mApiKey = mApiKey;
    }


    /**
     * Method for saving user subscription.
     */
    public void saveClassSubscription(Context context) {
        // The lock belongs to this instance, so it only orders saves made through the same User;
        // the static readers below do not take it.
        synchronized (mLock) {
            try {
                // Every save replaces the whole file with the current list. The file name must
                // match getUserSubscriptions and deleteUserSubscriptions.
                sUserSubscriptions = new File(context.getFilesDir(), "EcampusUserSubscriptions");
                FileOutputStream fileOutputStream = new FileOutputStream(sUserSubscriptions);
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(mSubscriptions);
                    objectOutputStream.close();
                } finally {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                // Write failures are only logged; the caller is not told, and the file may hold a
                // partial write.
                e.printStackTrace();
            }
        }
    }

    /**
     * Method for saving user group subscription.
     */
    public void saveGroupSubscription(Context context) {
        synchronized (mLock) {
            try {
                // The file name must match getUserGroupSubscription.
                sUserGroupSubscriptions = new File(context.getFilesDir(), "UserGroupSubscription");
                FileOutputStream fileOutputStream = new FileOutputStream(sUserGroupSubscriptions);
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(mGroupSubscription);
                    objectOutputStream.close();
                } finally {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method for saving user points.
     */
    public void savePoints(Context context) {
        synchronized (mLock) {
            ObjectOutputStream objectOutputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                sUserPoints = new File(context.getFilesDir(), USER_POINTS);
                fileOutputStream = new FileOutputStream(sUserPoints);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // If setmUserPoints was never called, a null is written; getUserPoints then hits a
                // NullPointerException on it and returns an empty list.
                objectOutputStream.writeObject(mUserPoints);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file even when writeObject fails.
                try {
                    if (objectOutputStream != null)
                        objectOutputStream.close();
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Method for getting the user subscriptions.
     */
    public static List<Subscription> getUserSubscriptions(Context context) {
        List<Subscription> subscriptions;
        try {
            sUserSubscriptions = new File(context.getFilesDir(), "EcampusUserSubscriptions");
            FileInputStream fileInputStream = new FileInputStream(sUserSubscriptions);
            try {
                ObjectInputStream objectOutputStream = new ObjectInputStream(fileInputStream);
                subscriptions = (List<Subscription>) objectOutputStream.readObject();
                objectOutputStream.close();
            } finally {
                fileInputStream.close();
            }

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("File is null", "File is null");
            // A missing or unreadable file yields a fresh empty list.
            subscriptions = new ArrayList<>();
        }
        return subscriptions;
    }

    /**
     * Method for getting the user points. Also recomputes the total points.
     */
    public static List<UserPoints> getUserPoints(Context context) {
        List<UserPoints> points;
        try {
            // Reset before reading, so a missing file leaves the total at 0 rather than a stale
            // sum.
            UserPoints.setmTotalPoints(0);
            sUserPoints = new File(context.getFilesDir(), USER_POINTS);
            FileInputStream fileInputStream = new FileInputStream(sUserPoints);
            // The file is closed as soon as it is read, or its read fails.
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                points = (List<UserPoints>) objectInputStream.readObject();
            } finally {
                fileInputStream.close();
            }
            // Deserialization does not run the PointObject constructor, so its addPoints call
            // never happens on load; the total is rebuilt here. For example, stored points of 5
            // and 3 marks give a total of 8.
            for (UserPoints userPoints : points) {
                for (UserPoints.PointObject pointObject : userPoints.getmPointObjects()) {
                    UserPoints.addPoints(pointObject.getmMarks());
                }
            }

        } catch (IOException | ClassNotFoundException |
                NullPointerException e) {
            // Also reached for a null stored list or a UserPoints with no point objects. Marks
            // already added before the exception stay in the total.
            e.printStackTrace();
            Log.v("File is null", "File is null");

            points = new ArrayList<>();
        }
        return points;
    }

    /**
     * Method for getting the user group subscription.
     */
    public static GroupSubscription getUserGroupSubscription(Context context) {
        GroupSubscription subscription;
        try {
            sUserGroupSubscriptions = new File(context.getFilesDir(), "UserGroupSubscription");
            FileInputStream fileInputStream = new FileInputStream(sUserGroupSubscriptions);
            ObjectInputStream objectOutputStream = new ObjectInputStream(fileInputStream);
            subscription = (GroupSubscription) objectOutputStream.readObject();
            objectOutputStream.close();

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("File is null", "File is null");
            // On failure the caller gets a default GroupSubscription, not null.
            subscription = new GroupSubscription();
        }
        return subscription;
    }

    public void setPoint(int mPoints) {
        // Forwards to the student record; the check skips the call when there is none.
        if (mStudent != null)
            mStudent.setmPoints(mPoints);
    }

    public void setGroup(int mGroupId) {
        if (mStudent != null)
            mStudent.setmGroupId(mGroupId);
    }

    public static boolean deleteUserPoints(Context context) {
        sUserPoints = new File(context.getFilesDir(), USER_POINTS);
        // Returns false when the file does not exist or could not be removed.
        return sUserPoints.delete();
    }

    public static boolean deleteUserSubscriptions(Context context) {
        sUserSubscriptions = new File(context.getFilesDir(), "EcampusUserSubscriptions");
        return sUserSubscriptions.delete();
    }

    /**
     * Method for adding a subscription. When this is done, the subscription is stored inside a file
     */
    public void addSubscription(Context context, ContentProvider provider) {
        Subscription subscription = new Subscription(provider);
        List<Subscription> subscriptions = getmSubscriptions();
        // Subscriptions are unique by content provider id; a match gets the provider's classes
        // added to its own, and the list is saved.
        for (Subscription subscription1 : subscriptions) {
            if (provider.getmContentProviderId() == subscription1.getmContentProvider().getmContentProviderId()) {
                subscription1.getmContentProvider().getmClassSubscriptions().addAll(provider.getmClassSubscriptions());
                saveClassSubscription(context);
                return;
            }
        }
        // The save rewrites the whole list.
        mSubscriptions.add(subscription);
        saveClassSubscription(context);
    }

    public List<Subscription> getmSubscriptions() {
        return mSubscriptions;
    }

    public String getmFName() {
        return mFName;
    }

    public String getmLName() {
        return mLName;
    }

    public String getmUserId() {
        return mUserId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public String getmCountry() {
        return mCountry;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmEmail() {
        return mEmail;
    }

    public Object getmProfilePic() {
        return mProfilePic;
    }

    public String getmApiKey() {
        return mApiKey;
    }

    public Student getmStudent() {
        return mStudent;
    }

    /**
     * Holds the group id and points set through User.setGroup and User.setPoint. Both are 0 until
     * set.
     */
    public static class Student {
        private int mGroupId;
        private int mPoints;

        public Student() {
        }

        public void setmGroupId(int mGroupId) {
            this.mGroupId = mGroupId;
        }

        public void setmPoints(int mPoints) {
            this.mPoints = mPoints;
        }

        public int getmGroupId() {
            return mGroupId;
        }

        public int getmPoints() {
            return mPoints;
        }
    }

    /**
     * This is the object that stores a subscription. It stores the content provider that the user
     * is subscribed to
     */

    public static class Subscription implements Serializable {

        /**
         * The content provider the user is subscribed to
         */
        private ContentProvider mContentProvider;

        /**
         * Constructor
         *
         * @param provider The content provider the user is subscribed to
         */
        public Subscription(ContentProvider provider) {
            mContentProvider = provider;
        }

        /**
         * Getter method for content provider
         *
         * @return The content provider
         */
        public ContentProvider getmContentProvider() {
            return mContentProvider;
        }
    }
}
