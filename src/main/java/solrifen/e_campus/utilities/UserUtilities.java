/*
 * Holds one process-wide User, built lazily from the values EcampusStateManager stored, and
 * answers whether a class id appears in the user's subscriptions. Activities register themselves
 * through the setters. Each getUser call then installs an UpdateUser callback on every registered
 * activity, so the setters must run before getUser. Those callbacks change the shared cached user:
 * a no-argument update rebuilds it from preferences, and the others overwrite its group
 * subscription, class subscriptions, points or student data, and save some of them back.
 */
package solrifen.e_campus.utilities;

import android.content.Context;
import android.util.Log;

import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.interfaces.UpdateUser;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.User;
import solrifen.e_campus.models.UserPoints;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.ui.EditProfile;
import solrifen.e_campus.ui.LoginSignUpActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Helper class to get the current logged in user and his subscription status
 */
public class UserUtilities {

    /**
     * Static references to the activities that receive callbacks. getUser only installs a callback
     * on those that are non-null when it runs.
     */
    private static LoginSignUpActivity mLogin;
    private static EditProfile mProfile;
    private static SearchActivity mSearchActivity;
    /**
     * The cached user shared by getUser, searchSubscription and every callback. The no-argument
     * updateUser replaces this object, while the other callbacks change it in place.
     */
    private static User mUser;

    public static void setmProfile(EditProfile mProfile) {
        UserUtilities.mProfile = mProfile;
    }

    public static void setmLogin(LoginSignUpActivity mLogin) {
        UserUtilities.mLogin = mLogin;
    }

    public static void setmSearchActivity(SearchActivity mSearchActivity) {
        UserUtilities.mSearchActivity = mSearchActivity;
    }

    /**
     * Case-sensitive mapping: "JHS" gives 1, "SHS" gives 2, "Tertiary" gives 3, and any other
     * text, such as "jhs", gives 0. A null argument makes the string switch throw
     * NullPointerException.
     */
    private static int getGroupId(String mGroup){
        int group_id;
        switch (mGroup){
            case "JHS":
                group_id = 1;
                break;
            case "SHS":
                group_id = 2;
                break;
            case "Tertiary":
                group_id = 3;
                break;
            default:
                group_id = 0;
                break;
                
        }
        return group_id;
    }

    /**
     * Builds a fresh User from the stored preferences on every call. It reads the stored class
     * subscriptions through User.getUserSubscriptions, so the result reflects what was last saved.
     */
    private static User setUser(Context context) {
        //Load user from preferences and create new model

        EcampusStateManager stateManager = new EcampusStateManager(context);

        String fname;
        String lname;
        String mUserId;
        String mUserName;
        String mPhoneNumber;
        String mCountry;
        String mCity;
        String mEmail;
        String mProfilePic;
        String mApiKey;
        int groupdId;
        int points;

        fname = stateManager.getFirstName();
        lname = stateManager.getSecondName();
        mUserId = stateManager.getUserID();
        mUserName = stateManager.getUsername();
        mPhoneNumber = stateManager.getPhoneNumber();
        mCountry = stateManager.getCountry();
        mCity = stateManager.getCity();
        mEmail = stateManager.getEmail();
        mProfilePic = stateManager.getImageUrl();
        mApiKey = stateManager.getApiKey();
        groupdId = stateManager.getGroup();
        points   = stateManager.getPoints();

        // The constructor takes the values in the reverse of the order they are read: API key
        // first, first name last.
        User user =  new User(mApiKey, mProfilePic, mEmail, mCity, mCountry, mPhoneNumber, mUserName, mUserId, lname, fname);
        User.Student mStudent = user.getmStudent();
        mStudent.setmGroupId(groupdId);
        mStudent.setmPoints(points);
        // The stored class subscriptions, so that a reload keeps the ones already fetched.
        user.setmSubscriptions(User.getUserSubscriptions(context));
        // Subscription ids are applied only when extras were saved, for example through
        // Utilities.updateExtras. Otherwise the user keeps whatever the constructor set.
        if(stateManager.getExtras() != null){
            user.setmSubscriptionIds(stateManager.getExtras());
        }
        return user;
    }

    /**
     * Returns the cached user and, on every call, replaces the UpdateUser callback on each
     * registered activity. The callbacks capture this call's context and use it for their saves.
     */
    public static User getUser(final Context context) {
        // Lazy load: only the first call, or a call after the cache is empty, reads preferences.
        // Later calls return the same object.
        if (mUser == null) {
            mUser = setUser(context);
        }
        if (mLogin != null) {
            mLogin.setmUpdateUser(new UpdateUser() {
                @Override
                public void updateUser() {
                    // Rebuilds from preferences and replaces the cache. References callers kept
                    // from earlier getUser calls still point to the old object.
                    mUser = setUser(context);
                }

                @Override
                public void updateUser(ContentProvider mContentProvider) {
                    if (mContentProvider != null) {
                        mUser.addSubscription(context, mContentProvider);
                    }
                }

                @Override
                public void updateUser(GroupSubscription mGroupSubscription) {
                    if (mGroupSubscription != null) {
                        mUser.setmGroupSubscription(mGroupSubscription);
                        mUser.saveGroupSubscription(context);
                    }
                }

                @Override
                public void updateUser(List<User.Subscription> mSubscriptions) {
                    Log.v("User Utilities","Called-Login");
                    // Unlike the subscription list callback on the profile screen, this one stores
                    // the list and then saves it.
                    mUser.setmSubscriptions(mSubscriptions);
                    mUser.saveClassSubscription(context);
                }

                @Override
                public void updateUserPoints(List<UserPoints> mUserPoints) {
                    // The login callback keeps the points in memory only. The search callback
                    // below also saves them.
                    if(mUserPoints != null){
                        mUser.setmUserPoints(mUserPoints);
                    }
                }

                @Override
                public void updateUser(User.Student student) {
                    // Copies only the group id and points into the cached student, so the cached
                    // object stays the same and other student fields are not changed.
                    if(student != null){
                        int mLocalGroupId = student.getmGroupId();
                        int mLocalPoints  = student.getmPoints();
                        User.Student mCurrentStudent = mUser.getmStudent();
                        mCurrentStudent.setmPoints(mLocalPoints);
                        mCurrentStudent.setmGroupId(mLocalGroupId);
                 }
                }
            });
        }
        // The search callback matches the login one, except that updateUserPoints also saves the
        // points through savePoints.
        if (mSearchActivity != null) {
            mSearchActivity.setmUpdateUser(new UpdateUser() {
                @Override
                public void updateUser() {
                    mUser = setUser(context);
                }

                @Override
                public void updateUserPoints(List<UserPoints> mUserPoints) {
                    if(mUserPoints != null){
                        mUser.setmUserPoints(mUserPoints);
                        mUser.savePoints(context);
                    }
                }

                @Override
                public void updateUser(GroupSubscription mGroupSubscription) {
                    if (mGroupSubscription != null) {
                        mUser.setmGroupSubscription(mGroupSubscription);
                        mUser.saveGroupSubscription(context);
                    }
                }

                @Override
                public void updateUser(ContentProvider mContentProvider) {
                    if (mContentProvider != null) {
                        mUser.addSubscription(context, mContentProvider);
                    }
                }

                @Override
                public void updateUser(List<User.Subscription> mSubscriptions) {
                    mUser.setmSubscriptions(mSubscriptions);
                    mUser.saveClassSubscription(context);
                }

                @Override
                public void updateUser(User.Student student) {
                    if(student != null){
                        int mLocalGroupId = student.getmGroupId();
                        int mLocalPoints  = student.getmPoints();
                        User.Student mCurrentStudent = mUser.getmStudent();
                        mCurrentStudent.setmPoints(mLocalPoints);
                        mCurrentStudent.setmGroupId(mLocalGroupId);
                    }
                }
            });
        }
        // On the profile callback, updateUserPoints and updateUser(ContentProvider) save through
        // the EditProfile activity, passed as the context, instead of through getUser's context.
        if (mProfile != null) {
            mProfile.setmUpdateUser(new UpdateUser() {
                @Override
                public void updateUser() {
                    mUser = setUser(context);
                }

                @Override
                public void updateUserPoints(List<UserPoints> mUserPoints) {
                    if(mUserPoints != null){
                        mUser.setmUserPoints(mUserPoints);
                        mUser.savePoints(mProfile);
                    }
                }

                @Override
                public void updateUser(GroupSubscription mGroupSubscription) {
                    if (mGroupSubscription != null) {
                        mUser.setmGroupSubscription(mGroupSubscription);
                        mUser.saveGroupSubscription(context);
                    }
                }

                @Override
                public void updateUser(ContentProvider mContentProvider) {
                    if (mContentProvider != null) {
                        mUser.addSubscription(context, mContentProvider);
                        // Adds the provider and then saves the class subscriptions at once, which
                        // the login and search callbacks do not do here.
                        mUser.saveClassSubscription(mProfile);

                    }
                }

                // On the profile screen a new subscription list is ignored: nothing is stored or
                // saved.
                @Override
                public void updateUser(List<User.Subscription> mSubscriptions) {
                }

                @Override
                public void updateUser(User.Student student) {
                    if(student != null){
                        int mLocalGroupId = student.getmGroupId();
                        int mLocalPoints  = student.getmPoints();
                        User.Student mCurrentStudent = mUser.getmStudent();
                        mCurrentStudent.setmPoints(mLocalPoints);
                        mCurrentStudent.setmGroupId(mLocalGroupId);
                    }
                }
            });
        }
        return mUser;
    }

    /**
     * Checks the cached user's in-memory subscriptions, loading the user first if needed. It does
     * not check the stored extras.
     */
    public static boolean isUserOnExtra(Context context, int id) {
        boolean isFound;
        if (mUser == null) {
            // Loading the user here through getUser also re-registers the activity callbacks.
            mUser = getUser(context);
        }
        isFound = searchSubscription(id);

        return isFound;
    }

    /**
     * Reads the saved subscriptions from storage rather than the cached user. It returns isExpired
     * of the first class whose id matches, and false when nothing matches. For example, if class 7
     * is found with isExpired false, the result is false, the same as when class 7 is not found at
     * all.
     */
    public static boolean isSubscriptionPaid(Context context, int id) {
        boolean isPaid = false;
        List<User.Subscription> mAllSubscription = User.getUserSubscriptions(context);
        for (int num = 0; num < mAllSubscription.size(); num++) {
            Log.v("Subscription",String.valueOf(num));
            User.Subscription subscription = mAllSubscription.get(num);
            ContentProvider contentProvider = subscription.getmContentProvider();
            List<ContentProvider.ClassSubscriptions> mClassSubscriptions = contentProvider.getmClassSubscriptions();
            Iterator<ContentProvider.ClassSubscriptions> iterator = mClassSubscriptions.iterator();
            while (iterator.hasNext()){
                ContentProvider.ClassSubscriptions classSubscriptions = iterator.next();
                Log.v("Subscription Class", classSubscriptions.getmClassName());
                if(classSubscriptions.getmClassId() == id){
                    Log.v("Not Paid", "Not paid");
                    isPaid = classSubscriptions.isExpired();
                    return isPaid;
                }
            }
        }
        return isPaid;
    }

    /**
     * Linear scan over every subscription and every class of its content provider. It returns true
     * at the first class id equal to id, and false for an empty list or no match. It assumes the
     * cached user has already been loaded.
     */
    private static boolean searchSubscription(int id) {
        boolean isFound = false;
        List<User.Subscription> mAllSubscription = mUser.getmSubscriptions();
        for (int num = 0; num < mAllSubscription.size(); num++) {
            User.Subscription subscription = mAllSubscription.get(num);
            ContentProvider contentProvider = subscription.getmContentProvider();
            List<ContentProvider.ClassSubscriptions> mClassSubscriptions = contentProvider.getmClassSubscriptions();
            Iterator<ContentProvider.ClassSubscriptions> iterator = mClassSubscriptions.iterator();
            while (iterator.hasNext()){
                ContentProvider.ClassSubscriptions classSubscriptions = iterator.next();
                if(classSubscriptions.getmClassId() == id){
                    isFound = true;
                    return isFound;
                }
            }
        }
        return isFound;
    }
}
