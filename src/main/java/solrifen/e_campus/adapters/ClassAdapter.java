/*
 * Binds each class subscription row with title, description, class count, fee text and a button.
 * The button reads subscribe or unsubscribe depending on whether UserUtilities finds the user on
 * that class. A tap swaps the button for a progress bar and runs SubscribeOperation with the
 * button's lowercased label as the action. On success the task flips the button and updates the
 * User loaded once in the constructor, changing its stored subscriptions and its list of
 * subscription ids, and saves them before showing a snackbar. Every task reads and writes that
 * same User object, and mSubscribeOperation refers only to the task started last.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.User;
import solrifen.e_campus.ui.ColoredSnakBar;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.viewholders.ExtraClassViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Lists classes with their fee and a subscribe button. A tap posts the action to the server and
 * updates the stored subscriptions and subscription ids.
 */
public class ClassAdapter extends RecyclerView.Adapter<ExtraClassViewHolder> {
    private List<ContentProvider.ClassSubscriptions> mCourses;
    /**
     * Replaced on each tap, so it refers only to the most recent task; earlier tasks still run to
     * completion.
     */
    private SubscribeOperation mSubscribeOperation;
    /**
     * Loaded once at construction; onPostExecute edits its lists and then saves them.
     */
    private User mUser;
    private Context mContext;


    public ClassAdapter(Context context, List<ContentProvider.ClassSubscriptions> duration) {
        mContext = context;
        mCourses = duration;
        mUser = UserUtilities.getUser(mContext);
    }

    @Override
    public ExtraClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classes,
                parent, false);
        return new ExtraClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExtraClassViewHolder holder, int position) {
        final ContentProvider.ClassSubscriptions extraCourses = mCourses.get(position);
        holder.getDescription().setText(extraCourses.getmDescription());
        holder.getTitle().setText(extraCourses.getmClassName());
        int numberOfCourses = extraCourses.getmNumberOfCourses();

        // The plural string is used for counts above 1: 1 uses class_, 3 uses classes, and 0 gives
        // "No " plus class_, which the lines below then hide.
        int classOrClasses = numberOfCourses > 1 ? R.string.classes : R.string.class_;

        holder.getNumberOf().setText(numberOfCourses == 0 ? "No " +
                mContext.getString(classOrClasses) : numberOfCourses +
                " " + mContext.getString(classOrClasses));
        // A zero or negative count hides the line entirely; a recycled row shows it again.
        if (numberOfCourses <= 0) {
            holder.getNumberOf().setVisibility(View.GONE);
        } else {
            holder.getNumberOf().setVisibility(View.VISIBLE);
        }

        // This membership check decides both the button's label and its background, so the two
        // always agree when the row is bound.
        boolean isUserOnClass = UserUtilities.isUserOnExtra(mContext, extraCourses.getmClassId());

        holder.getSubscribed().setBackgroundResource(isUserOnClass ? R.drawable.unsubsribe_selector : R.drawable.subscribe_selector);
        holder.getSubscribed().setText(isUserOnClass ? R.string.unsubscribe : R.string.subscribe);
        // ExtraClassViewHolder starts the button hidden.
        holder.getSubscribed().setVisibility(View.VISIBLE);
        double feeMonthly = extraCourses.getmSubscriptionMonth();
        double feeYearly = extraCourses.getmSubscriptionYear();
        String feeText;
        // A monthly fee of zero shows the free text whatever the yearly fee is. Otherwise both
        // fees are joined, and a double such as 5 prints as 5.0.
        if (feeMonthly == 0)
            feeText = mContext.getString(R.string.free);
        else {
            String monthlyFee = extraCourses.getmCurrency() + feeMonthly + mContext.getString(R.string.per_month);
            String yearlyFee = extraCourses.getmCurrency() + feeYearly + mContext.getString(R.string.per_year);
            feeText = monthlyFee + yearlyFee;
        }
        holder.getSubscriptionFee().setText(feeText);

        holder.getSubscribed().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getView().setClickable(false);
                holder.getSubscribed().setVisibility(View.GONE);
                holder.getProgressBar().setIndeterminate(true);
                holder.getProgressBar().setVisibility(View.VISIBLE);
                mSubscribeOperation = new SubscribeOperation(extraCourses, holder);
                // The lowercased label becomes the last path segment of the request, and
                // onPostExecute compares it with "subscribe" to tell which action finished.
                mSubscribeOperation.execute(holder.getSubscribed().getText().toString().toLowerCase());
                holder.getView().setClickable(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCourses.size();
    }

    /**
     * Posts the action for one class. It returns a one-element array holding the server's error
     * flag, or null when the request or parsing throws.
     */
    private class SubscribeOperation extends AsyncTask<String, Void, Boolean[]> {
        private JSONObject mJsonObject;
        /**
         * Held weakly; if the class object is collected, get() returns null and the later calls
         * throw into the catch blocks.
         */
        private WeakReference<ContentProvider.ClassSubscriptions> mExtra;
        ExtraClassViewHolder holder;

        public SubscribeOperation(ContentProvider.ClassSubscriptions extra, ExtraClassViewHolder holder) {
            mExtra = new WeakReference<>(extra);
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean[] doInBackground(String... params) {
            Boolean[] bs = null;
            try {
                // For class id 12 and action "subscribe", the URL ends in class/12/subscribe after
                // MAIN_URL_V2.
                String mUrl = ApiConstants.MAIN_URL_V2 + "class/" + mExtra.get().getmClassId() + "/" + params[0];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(mUrl);
                // The API key and user id headers come from the User loaded in the constructor.
                httpPost.addHeader("X-ECAMPUS-KEY", mUser.getmApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mUser.getmUserId());
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                String mResponseString = EntityUtils.toString(r_entity);
                Log.v("Response", mResponseString);
                mJsonObject = new JSONObject(mResponseString);
                // A missing error key throws, so bs stays null.
                boolean error = mJsonObject.getBoolean(ApiConstants.ERROR);
                bs = new Boolean[]{error};
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bs;
        }

        @Override
        protected void onPostExecute(final Boolean[] aBoolean) {
            super.onPostExecute(aBoolean);
            // The progress bar goes away and the button returns before the result is checked, so
            // the row recovers on failure as well.
            holder.getProgressBar().setVisibility(View.GONE);
            holder.getSubscribed().setVisibility(View.VISIBLE);
            try {

                // A null result or a collected class throws here and is caught below, leaving the
                // row with the button it had; a failure shows the error.
                if (!aBoolean[0]) {
                    // The label still names the action that succeeded; it now offers the other one.
                    String action = holder.getSubscribed().getText().toString().toLowerCase();
                    boolean subscribed = action.equals("subscribe");
                    holder.getSubscribed().setText(subscribed ? R.string.unsubscribe : R.string.subscribe);
                    holder.getSubscribed().setBackgroundResource(subscribed ? R.drawable.unsubsribe_selector : R.drawable.subscribe_selector);
                    ContentProvider.ClassSubscriptions class_ = mExtra.get();
                    if (subscribed) {
                        // Stored as SearchActivity stores a subscription: the provider with this
                        // class, in a copy so the provider listed here keeps all its classes.
                        ContentProvider provider = class_.getmContentProvider();
                        ContentProvider subscription = new ContentProvider(provider.getmContentProviderName(),
                                provider.getmContentProviderDescription(), provider.getmContentProviderId(),
                                provider.getmAddress(), provider.getmContact(), provider.getmBankDetails(),
                                provider.getmLinkName(), provider.getmLogoUrl());
                        subscription.setmClassSubscriptions(new ArrayList<>(Arrays.asList(class_)));
                        // The copy holds only this class, so the stored subscription differs from
                        // the full provider listed in the row.
                        mUser.addSubscription(mContext, subscription);
                    } else {
                        // An unsubscribe drops the class from the stored subscriptions.
                        for (User.Subscription subscription : mUser.getmSubscriptions()) {
                            Iterator<ContentProvider.ClassSubscriptions> classes = subscription.getmContentProvider().getmClassSubscriptions().iterator();
                            while (classes.hasNext()) {
                                if (classes.next().getmClassId() == class_.getmClassId()) {
                                    classes.remove();
                                }
                            }
                        }
                    }
                    List<Integer> ids = mUser.getmSubscriptionIds();
                    // A subscribe adds the id. The id is boxed so that List.remove(Object) drops
                    // the id value instead of removing by index.
                    if (subscribed) {
                        // add does not check for an existing entry, and remove(Object) drops only
                        // the first matching id.
                        ids.add(class_.getmClassId());
                    } else {
                        ids.remove(new Integer(mExtra.get().getmClassId()));
                    }
                    // Saved only after both the subscriptions and the id list have changed, so the
                    // stored data reflects both.
                    mUser.saveClassSubscription(mContext);
                    // The message appends "d" to the action, so "subscribe" reads "subscribed" and
                    // "unsubscribe" reads "unsubscribed". The snackbar is anchored to the row's
                    // count view.
                    final Snackbar snackbar = Snackbar.make(holder.getNumberOf(), "You have successfully " + action + "d to "
                            + mExtra.get().getmClassName() + " services", Snackbar.LENGTH_SHORT);
                    snackbar.setAction("Okay", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    ColoredSnakBar.info(snackbar).show();
                } else {
                    ColoredSnakBar.info(Snackbar.make(holder.getNumberOf(), R.string.unexpected_error, Snackbar.LENGTH_SHORT)).show();
                }
            } catch (Exception e) {
                ColoredSnakBar.info(Snackbar.make(holder.getNumberOf(), R.string.unexpected_error, Snackbar.LENGTH_SHORT)).show();
            }
        }
    }
}
