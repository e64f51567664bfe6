/*
 * Shows content providers in a RecyclerView with endless paging: a null entry renders as a
 * progress row and any other entry as a card with name, description, class count and logo. The
 * constructor attaches a scroll listener that calls the registered OnLoadMoreListener once the
 * last visible item comes within two of the end. A static flag then blocks further calls, and no
 * further load is requested until setIsLoading clears it.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import solrifen.e_campus.R;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.viewholders.ProgressViewHolder;
import solrifen.e_campus.viewholders.SubscriptionViewHolderProfile;

import java.util.List;

public class ExtraContentAdapterRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static final int VIEW_ITEM = 0;
    public static final int VIEW_PROG = 1;
    private int mBackground;
    private List<ContentProvider> mSubscriptions;

    private int mLastVisibleItem, mTotalItemCount;
    /**
     * Static, so it is shared by every instance of this adapter; it is also set to true when no
     * listener is registered.
     */
    private static boolean isLoading;
    private int mVisibleThreshold = 2;
    private OnLoadMoreListener mOnLoadMoreListener;


    public ExtraContentAdapterRecyclerView(Context context, List<ContentProvider> subscriptions, RecyclerView recyclerView) {
        TypedValue mTypedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id once, so each item view
        // created below gets the theme's touch feedback as its background.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        mSubscriptions = subscriptions;



        // The RecyclerView must already have a LinearLayoutManager set, because it is cast and
        // captured here and then read on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                mTotalItemCount = layoutManager.getItemCount();
                mLastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when the item count is within the threshold of the last visible position.
                // For example, with 20 items and item 18 visible, 20 <= 20 requests more; with
                // item 17 visible, 20 <= 19 does not.
                if (!isLoading && mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    public static void setIsLoading(){
        isLoading = false;
    }


    @Override
    public int getItemViewType(int position) {
        // A null element marks the loading placeholder, so the list may hold a null entry for the
        // progress row.
        return mSubscriptions.get(position) == null ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_provider_listview, parent, false);
            v.setBackgroundResource(mBackground);
            vh = new SubscriptionViewHolderProfile(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubscriptionViewHolderProfile) {

            SubscriptionViewHolderProfile providerHolder = (SubscriptionViewHolderProfile) holder;
            ContentProvider subscription = mSubscriptions.get(position);

            providerHolder.getDescription().setText(subscription.getmContentProviderDescription());
            providerHolder.getExtraContent().setText(subscription.getmContentProviderName());

            providerHolder.getSubscribed().setText(R.string.unsubscribe);
            providerHolder.getSubscribed().setVisibility(View.GONE);
            // Counts above 1 use the plural label, so 3 gives "3 Classes" and 1 gives "1 Class".
            // The count view is made visible here only for counts above 0.
            String extra = subscription.getmNumberOfClasses() > 1 ? "Classes" : "Class";
            providerHolder.getmNumberOfClasses().setText(subscription.getmNumberOfClasses() + " " + extra);
            if (subscription.getmNumberOfClasses() > 0) {
                providerHolder.getmNumberOfClasses().setVisibility(View.VISIBLE);
            }
            providerHolder.getImageView().setVisibility(View.VISIBLE);
            providerHolder.getSubscribed().setBackgroundResource(R.drawable.unsubsribe_selector);
            Picasso.with(providerHolder.getImageView().getContext()).load("http://" + subscription.getmLogoUrl()).into(providerHolder.getImageView());
        } else {
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder) holder;
            loadingViewHolder.getmProgressBar().setIndeterminate(true);

        }
	}


    @Override
    public int getItemCount() {
        return mSubscriptions.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }


}
