/*
 * Lists a user's content providers as expandable parents, with their class subscriptions as
 * children that each carry an unsubscribe button. The expand listener keeps one parent open by
 * collapsing the one it last recorded. Tapping a child's button hides it, shows a spinner and runs
 * a SubscribeOperation, which posts the unsubscribe request off the main thread using the stored
 * user's key and id. On a false error flag, onPostExecute removes the class from the user's ids,
 * removes the child from its provider and drops a provider left empty. It then stores the
 * remaining providers as the user's subscriptions, notifies the adapter and shows a snackbar. The
 * provider list given to the constructor is kept in mContentProvider and edited in place.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.squareup.picasso.Picasso;

import solrifen.e_campus.R;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.User;
import solrifen.e_campus.ui.ColoredSnakBar;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.viewholders.ContentProviderProfileViewHolder;
import solrifen.e_campus.viewholders.SubscriptionViewHolderProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * <p/>
 * Content provider view adapter
 * for ExpandableRecyclerView in the user profile
 * activity to list class subscriptions
 */
public class SubscriptionAdapterRecyclerView extends
        ExpandableRecyclerAdapter<ContentProviderProfileViewHolder,
                SubscriptionViewHolderProfile> {

    /**
     * Read once when the adapter is built; its API key and id go on each request, and a success
     * edits and saves its subscription ids and subscriptions.
     */
    private User mUser;
    /**
     * The same list is passed to the base adapter; parent positions index into it.
     */
    private List<ContentProvider> mContentProvider;
    /**
     * Adapter position of the last expanded parent, or -1 before any parent has been expanded or
     * after it was removed. It keeps one parent open at a time.
     */
    private int mParentPosition = -1;
    private Context mContext;
    /**
     * This is the parent whose children were last shown. A successful unsubscribe edits the list
     * of the row's own provider, not this one.
     */
    private ContentProvider mExpandedContentProvider;
    /**
     * Holds only the latest task: each tap replaces it, while earlier tasks keep running to their
     * own end.
     */
    private SubscribeOperation mSubscribeOperation;

    public SubscriptionAdapterRecyclerView(Context context, final List<ContentProvider>
            contentProviders) {
        super(contentProviders);
        mContext = context;
        mUser = UserUtilities.getUser(mContext);
        mContentProvider = contentProviders;

        setExpandCollapseListener(
                new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                    @Override
                    public void onListItemExpanded(int position) {
                        // The same position indexes contentProviders and is passed to
                        // collapseParent, so the two must agree.
                        mExpandedContentProvider = contentProviders.get(position);
                        // Expanding 0 and then 2 collapses 0 and records 2; expanding 2 again
                        // after collapsing it collapses nothing, since the recorded position still
                        // equals 2.
                        if (position != mParentPosition && mParentPosition != -1) {
                            collapseParent(mParentPosition);
                        }
                        mParentPosition = position;
                    }

                    @Override
                    public void onListItemCollapsed(int position) {
                        // No operation
                    }
                });

    }

    @Override
    public ContentProviderProfileViewHolder onCreateParentViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .content_provider_profile, parent, false);
        return new ContentProviderProfileViewHolder(view);
    }

    @Override
    public SubscriptionViewHolderProfile onCreateChildViewHolder(ViewGroup childViewGroup) {
        View layoutView = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout
                .user_subscriptions, childViewGroup, false);
        return new SubscriptionViewHolderProfile(layoutView);
    }

    @Override
    public void onBindParentViewHolder(ContentProviderProfileViewHolder viewHolder, int
            position, ParentListItem parentListItem) {
        // Parent items are the ContentProvider objects from the list, so the cast holds.
        viewHolder.bind((ContentProvider) parentListItem);
    }

    @Override
    public void onBindChildViewHolder(final SubscriptionViewHolderProfile holder, int
            position, Object childObject) {
        // Children must be ClassSubscriptions; any other child type fails this cast.
        final ContentProvider.ClassSubscriptions subscription = (ContentProvider.ClassSubscriptions)
                childObject;

        holder.getDescription().setText(subscription.getmDescription());
        holder.getExtraContent().setText(subscription.getmClassName());
        holder.getIsExpired().setVisibility(View.GONE);
        holder.getSubscribed().setText(R.string.unsubscribe);
        holder.getSubscribed().setBackgroundResource(R.drawable.unsubsribe_selector);
        // A recycled holder, or a row whose request failed, shows the button again.
        holder.getSubscribed().setVisibility(View.VISIBLE);
        holder.getProgressBar().setVisibility(View.GONE);
        // The listener is set on every bind, so a recycled button acts on the subscription bound
        // now, not an earlier one.
        holder.getSubscribed().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GONE button takes no clicks, so the same row can't start a second request
                // until a rebind shows it again.
                holder.getSubscribed().setVisibility(View.GONE);
                holder.getProgressBar().setIndeterminate(true);
                holder.getProgressBar().setVisibility(View.VISIBLE);
                // The row's image view becomes the anchor for the result snackbar.
                mSubscribeOperation = new SubscribeOperation(subscription, holder
                        .getImageView());
                mSubscribeOperation.execute();
            }
        });

        Picasso.with(holder.getImageView().getContext())
                .load("http://" + subscription.getmContentProvider()
                        .getmLogoUrl())
                .into(holder.getImageView());
    }

    /**
     * <p/>
     * AsyncTask for unsubscribing from a
     * content provider service
     */
    private class SubscribeOperation extends AsyncTask<Void, Void,
            Boolean[]> {

        View view;
        /**
         * Held weakly; if get() returns null, the dereference throws and is caught in either phase
         * like any other failure.
         */
        private WeakReference<ContentProvider.ClassSubscriptions> mExtra;
        private JSONObject mJsonObject;

        public SubscribeOperation(ContentProvider.ClassSubscriptions extra, View view) {
            this.mExtra = new WeakReference<>(extra);
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean[] doInBackground(Void... params) {
            // A one-element array holding the server's error flag, or null when building the
            // request, the call or the parsing throws.
            Boolean[] result;
            try {
                // For class id 12, this is MAIN_URL_V2 followed by class/12/unsubscribe.
                String mUrl = ApiConstants.MAIN_URL_V2 + "class/" +
                        mExtra.get().getmClassId() +
                        "/unsubscribe";

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(mUrl);
                httpPost.addHeader("X-ECAMPUS-KEY", mUser.getmApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mUser.getmUserId());
                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity r_entity = response.getEntity();
                String mResponseString = EntityUtils.toString(r_entity);
                Log.v("Response", mResponseString);
                mJsonObject = new JSONObject(mResponseString);
                // getBoolean throws when the reply lacks the flag, which also ends in a null
                // result.
                boolean error = mJsonObject.getBoolean(ApiConstants.ERROR);
                result = new Boolean[]{error};
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean[] aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                // Only a false error flag changes anything. A true flag, or a null result that
                // throws here and is caught below, leaves the list and the stored user unchanged,
                // rebinds the rows, so the button shows again, and tells of the failure.
                if (!aBoolean[0]) {
                    List<Integer> ids = mUser.getmSubscriptionIds();
                    // The cast selects List.remove(Object), so the id value is removed rather than
                    // the element at that index: with ids [3, 12], removing class 12 leaves [3].
                    ids.remove((Integer) mExtra.get().getmClassId());
                    // The row's own provider, whichever parent is expanded now.
                    int parentPosition = mContentProvider.indexOf(mExtra.get().getmContentProvider());
                    // If the provider is not in the list, indexOf gives -1 and get throws into the
                    // catch below.
                    List<ContentProvider.ClassSubscriptions> subscriptions =
                            mContentProvider.get(parentPosition)
                                    .getmClassSubscriptions();
                    // Position of the child has to be taken before it is removed
                    int childPosition = subscriptions.indexOf(mExtra.get());
                    subscriptions.remove(mExtra.get());
                    // A provider with no classes left is dropped, so no empty parent remains.
                    if (subscriptions.size() == 0) {
                        mContentProvider.remove(parentPosition);
                    }
                    // The sheet's providers, less the class, become the stored subscriptions.
                    List<User.Subscription> stored = new ArrayList<>();
                    for (ContentProvider provider : mContentProvider) {
                        // The whole stored list is rebuilt from the providers rather than edited
                        // one entry at a time.
                        stored.add(new User.Subscription(provider));
                    }
                    mUser.setmSubscriptions(stored);
                    mUser.saveClassSubscription(mContext);

                    // The removal is reported at the row's own parent, and a parent left with no
                    // children is removed from the rows too; the expanded parent's position
                    // follows.
                    notifyChildItemRemoved(parentPosition, childPosition);
                    if (subscriptions.size() == 0) {
                        notifyParentItemRemoved(parentPosition);
                        // Removing parent 1 turns an expanded 3 into 2, clears an expanded 1 to -1
                        // and leaves an expanded 0 as it is.
                        mParentPosition = mParentPosition == parentPosition ? -1
                                : mParentPosition > parentPosition ? mParentPosition - 1 : mParentPosition;
                    }
                    // A full rebind follows the targeted notifications, and onBindChildViewHolder
                    // then shows every child's button again.
                    notifyDataSetChanged();
                    // The message joins the successful_unsubs string, the class name and "
                    // services".
                    final Snackbar snackbar = Snackbar.make(view, mContext.getString(R
                            .string.successful_unsubs) + mExtra.get().getmClassName() + " services", Snackbar
                            .LENGTH_SHORT);
                    // The Okay action only dismisses the snackbar.
                    snackbar.setAction("Okay", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    ColoredSnakBar.info(snackbar).show();
                } else {
                    notifyDataSetChanged();
                    ColoredSnakBar.info(Snackbar.make(view, R.string.unexpected_error, Snackbar.LENGTH_SHORT)).show();
                }
            } catch (Exception e) {
                // Also reached when the success branch throws, for example when the provider is
                // not found.
                notifyDataSetChanged();
                ColoredSnakBar.info(Snackbar.make(view, R.string.unexpected_error, Snackbar.LENGTH_SHORT)).show();
            }
        }
    }
}
