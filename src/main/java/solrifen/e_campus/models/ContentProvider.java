/*
 * Describes a content provider, with its contact and bank details, link and logo, together with
 * the classes it offers. Through ParentListItem it acts as a parent row of an expandable
 * RecyclerView, with those classes as its children. The full constructor fills in the details,
 * while the id-only one sets just the id. The class list and class count are attached afterwards
 * through setters. Equality rests on the provider id alone. The nested ClassSubscriptions
 * describes one class and can point back to its provider.
 */
package solrifen.e_campus.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.io.Serializable;
import java.util.List;

public class ContentProvider implements Serializable, ParentListItem {

    /**
     * All null when the id-only constructor is used.
     */
    private String mContentProviderName, mContentProviderDescription, mAddress, mContact,
            mLinkName, mLogoUrl, mBankDetails;

    /**
     * Null until setmClassSubscriptions is called, and the caller's list is stored by reference.
     */
    private List<ClassSubscriptions> mClassSubscriptions;
    /**
     * mNumberOfClasses is set separately and is not tied to the size of mClassSubscriptions.
     */
    private int mContentProviderId, mNumberOfClasses;

    public ContentProvider(String contentProviderName, String contentProviderDescription,
                           int contentProviderId, String address, String contact, String bankDetails,
                           String linkName, String logoUrl) {
        mContentProviderName = contentProviderName;
        mContentProviderDescription = contentProviderDescription;
        mContentProviderId = contentProviderId;
        mAddress = address;
        mContact = contact;
        mBankDetails = bankDetails;
        mLinkName = linkName;
        mLogoUrl = logoUrl;
    }

    public int getmNumberOfClasses() {
        return mNumberOfClasses;
    }

    public void setmNumberOfClasses(int mNumberOfClasses) {
        this.mNumberOfClasses = mNumberOfClasses;
    }

    /**
     * Counts the attached list, which can differ from mNumberOfClasses, and throws
     * NullPointerException before a list is set.
     */
    public int getNumberOfClassSubscriptions() {
        return mClassSubscriptions.size();
    }

    /**
     * Because equals compares only ids, a provider built here equals any fully built provider with
     * the same id.
     */
    public ContentProvider(int contentProviderId) {
        mContentProviderId = contentProviderId;
    }

    public List<ClassSubscriptions> getmClassSubscriptions() {
        return mClassSubscriptions;
    }

    public void setmClassSubscriptions(List<ClassSubscriptions> classSubscriptions) {
        mClassSubscriptions = classSubscriptions;
    }

    public String getmContentProviderName() {
        return mContentProviderName;
    }

    public String getmContentProviderDescription() {
        return mContentProviderDescription;
    }

    public int getmContentProviderId() {
        return mContentProviderId;
    }

    public String getmAddress() {
        return mAddress;
    }

    public String getmContact() {
        return mContact;
    }

    public String getmBankDetails() {
        return mBankDetails;
    }

    public String getmLinkName() {
        return mLinkName;
    }

    public String getmLogoUrl() {
        return mLogoUrl;
    }

    /**
     * Gives the expandable list this provider's class subscriptions as its child rows, or null
     * when no list has been set.
     */
    @Override
    public List<?> getChildItemList() {
        return mClassSubscriptions;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * Compares ids only. The unchecked cast throws ClassCastException for an object of another
     * type, and a null argument throws NullPointerException.
     */
    @Override
    public boolean equals(Object object) {
        ContentProvider provider = (ContentProvider)object;
        return this.mContentProviderId == provider.mContentProviderId;
    }

    /**
     * One class a provider offers: name, description, two subscription amounts, currency, logo,
     * dates, course count and status flags.
     */
    public static class ClassSubscriptions implements Serializable{
        private String mClassName, mDescription, mCurrency, mLogoUrl, mStartDate, mEndDate;
        private double mSubscriptionYear, mSubscriptionMonth;
        private int mClassId, mNumberOfCourses;
        /**
         * All three flags start false and change only through their setters.
         */
        private boolean isActivated, isPaid, isExpired;

        public ClassSubscriptions(int classId, String className, String description,
                                  double subscriptionYear, double subscriptionMonth,
                                  String currency, String logoUrl) {
            mClassId = classId;
            mDescription = description;
            mSubscriptionYear = subscriptionYear;
            mSubscriptionMonth = subscriptionMonth;
            mCurrency = currency;
            mLogoUrl = logoUrl;
            mClassName = className;
        }

        /**
         * Back reference to the owning provider, null until setmContentProvider is called. When
         * both sides are linked, Java serialization writes each shared object once, so the cycle
         * does not recurse.
         */
        private ContentProvider mContentProvider;

        public int getmNumberOfCourses() {
            return mNumberOfCourses;
        }

        public void setmNumberOfCourses(int numberOfCourses) {
            mNumberOfCourses = numberOfCourses;
        }

        public boolean isPaid() {
            return isPaid;
        }

        public void setIsPaid(boolean isPaid) {
            this.isPaid = isPaid;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setIsExpired(boolean isExpired) {
            this.isExpired = isExpired;
        }

        /**
         * Start and end dates are plain strings and stay null until set.
         */
        public String getmStartDate() {
            return mStartDate;
        }

        public void setmStartDate(String startDate) {
            mStartDate = startDate;
        }

        public String getmEndDate() {
            return mEndDate;
        }

        public void setmEndDate(String endDate) {
            mEndDate = endDate;
        }

        public boolean isActivated() {
            return isActivated;
        }

        public ContentProvider getmContentProvider() {
            return mContentProvider;
        }

        public void setmContentProvider(ContentProvider contentProvider) {
            mContentProvider = contentProvider;
        }

        public void setIsActivated(boolean isActivated) {
            this.isActivated = isActivated;
        }

        public String getmClassName() {
            return mClassName;
        }

        public int getmClassId() {
            return mClassId;
        }

        public String getmDescription() {
            return mDescription;
        }

        public double getmSubscriptionYear() {
            return mSubscriptionYear;
        }

        public double getmSubscriptionMonth() {
            return mSubscriptionMonth;
        }

        public String getmCurrency() {
            return mCurrency;
        }

        public String getmLogoUrl() {
            return mLogoUrl;
        }
    }
}
