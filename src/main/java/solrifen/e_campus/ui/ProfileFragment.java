/*
 * Shows one page of a user's profile as a list of label and value rows, chosen by the position
 * stored through getInstance: position 0 lists contact details, and any other position lists
 * account details. onCreate loads the stored points, group subscription and class subscriptions,
 * and onResume rebuilds the rows from them and from the state manager. On position 1, tapping the
 * points or subscriptions row opens a bottom sheet listing them. A stored flag also makes onResume
 * start two background downloads that replace those lists on the main thread and refresh the page.
 */
package solrifen.e_campus.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrifen.e_campus.R;
import solrifen.e_campus.adapters.ProfileAdapter;
import solrifen.e_campus.adapters.SubscriptionAdapterRecyclerView;
import solrifen.e_campus.adapters.UserPointsAdapter;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.listeners.RecyclerItemClickListener;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.User;
import solrifen.e_campus.models.UserPoints;
import solrifen.e_campus.models.UserProperties;
import solrifen.e_campus.preferences.EcampusStateManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private static final String POSITION = "position";
    private RecyclerView mRootView;
    /**
     * 0 selects the contact rows; every other value selects the account rows, and 1 also enables
     * the row taps and the downloads.
     */
    private int mPosition;
    /**
     * The provider of each subscription; handed to the subscriptions sheet's adapter and refilled
     * in place by GetSubscriptions.
     */
    private List<ContentProvider> mUserSubscriptions;
    private List<UserPoints> mUserPoints;
    /**
     * Total number of class subscriptions across providers, shown in the account rows; it starts
     * at zero, is summed in onCreate and is recomputed by GetSubscriptions.
     */
    private int mNumberOfSubscription;
    private GroupSubscription mGroupSubscription;

    /**
     * The framework keeps a fragment's arguments when it is recreated, so the position survives.
     * onCreate reads them with no null check, so instances need to come from here.
     */
    public static Fragment getInstance(int position){
        ProfileFragment pf = new ProfileFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION, position);
        pf.setArguments(b);
        return pf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(POSITION);
        mUserSubscriptions = new ArrayList<>();
        mUserPoints = User.getUserPoints(getContext());
        mGroupSubscription = User.getUserGroupSubscription(getContext());
        List<User.Subscription> userSubscriptions = User.getUserSubscriptions(getContext());
        // Every provider is added to the list, but only providers with a non-null class list add
        // to the count; e.g. providers with 2 and 3 classes plus one with a null list give 3
        // entries and a count of 5.
        if(userSubscriptions.size() > 0)
        {
            for (User.Subscription subscription : User.getUserSubscriptions(getContext())){
                mUserSubscriptions.add(subscription.getmContentProvider());
                if(subscription.getmContentProvider().getmClassSubscriptions() != null){
                    mNumberOfSubscription += subscription.getmContentProvider().getNumberOfClassSubscriptions();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copied to a final local so the anonymous click listener can use it.
        final LayoutInflater finalInflater = inflater;
        mRootView = (RecyclerView) inflater.inflate(R.layout.recycleviews, container, false);
        mRootView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only page 1 reacts. Its rows come from the account branch of initRecyclerView,
                // where index 2 is the points row and index 3 the subscriptions row; a tap on any
                // other row sets no adapter, so no sheet opens.
                if(mPosition == 1) {
                    // A new list view with no parent is inflated for each tap, because it becomes
                    // the dialog's content.
                    RecyclerView recyclerView = (RecyclerView) finalInflater.inflate(R.layout.recycleviews, null);
                    recyclerView.setBackgroundResource(R.color.white);
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
                    bottomSheetDialog.setContentView(recyclerView);
                    bottomSheetDialog.setTitle(R.string.subscriptions);
                    bottomSheetDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    if(position == 3){
                        recyclerView.setAdapter(new SubscriptionAdapterRecyclerView(getContext(), mUserSubscriptions));
                    }else if(position == 2){
                        recyclerView.setAdapter(new UserPointsAdapter(mUserPoints));
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The sheet opens only for a list with at least one item, so a tap on an empty
                    // points or subscriptions list gets no response; subscriptions use the
                    // non-translucent variant.
                    if(adapter != null && adapter.getItemCount() > 0){
                        if(adapter instanceof SubscriptionAdapterRecyclerView){
                            bottomSheetDialog.showWithNoTranslucent();
                        } else{
                            bottomSheetDialog.show();
                        }
                    }
                }
            }
        }));
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are rebuilt on every resume, so changes to the stored email, phone or location,
        // and the latest points total and subscription count, appear when the page comes back.
        initRecyclerView(mPosition == 0);
        EcampusStateManager stateManager = new EcampusStateManager(getContext());
        // The stored flag triggers one download, into the account tab whose sheets show the
        // lists. It is cleared right away, before either task finishes, so later resumes reuse
        // local data until the flag is set again.
        if(mPosition == 1 && stateManager.getUserPoints()) {
            new GetSubscriptions().execute();
            new GetPoints().execute();
            stateManager.saveGetPoints(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds a new adapter on every call. profile true gives three rows; false gives five in a
     * fixed order (id, group, points, subscriptions, group subscription), and the tap handler's
     * indexes depend on that order.
     */
    private void initRecyclerView(boolean profile){
        EcampusStateManager mStateManager = new EcampusStateManager(getActivity());
        if(profile){
            List<UserProperties> propertiesList = new ArrayList<>();
            propertiesList.add(new UserProperties(getString(R.string.email_address), mStateManager.getEmail(), R.drawable.ic_mail1));
            propertiesList.add(new UserProperties(getString(R.string.phone_number), mStateManager.getPhoneNumber(), R.drawable.ic_phone1));
            // The two parts are joined with a spaced comma, e.g. city Kumasi and country Ghana
            // show as "Kumasi , Ghana".
            propertiesList.add(new UserProperties(getString(R.string.location), mStateManager.getCity() + " , " + mStateManager.getCountry(), R.drawable.ic_location1));
            mRootView.setAdapter(new ProfileAdapter(propertiesList));
        }else{
            List<UserProperties> propertiesList = new ArrayList<>();
            propertiesList.add(new UserProperties(getString(R.string.user_id), mStateManager.getStudentId(), R.drawable.ic_action_user1));
            int groupId = mStateManager.getGroupId();
            String group;
            // Group id 3 maps to the tertiary label and 2 to the SHS label; any other value,
            // including 1, falls through to the JHS label.
            if(groupId == 3)
                group = getString(R.string.tertiary);
            else if(groupId == 2)
                group = getString(R.string.shs);
            else
                group = getString(R.string.jhs);
            propertiesList.add(new UserProperties(getString(R.string.user_group), group, R.drawable.ic_action_users1));
            // The total is a static value that GetPoints resets to zero before parsing a non-empty
            // response.
            propertiesList.add(new UserProperties(getString(R.string.points), String.valueOf(UserPoints.getmTotalPoints()), R.drawable.ic_greater));
            propertiesList.add(new UserProperties(getString(R.string.subscriptions), Integer.toString(mNumberOfSubscription), R.drawable.ic_greater));
            boolean expired = mGroupSubscription.isExpired();
            // An expired subscription shows its end date; otherwise the start date is shown as the
            // payment date.
            String s = expired ? "Expired on " + mGroupSubscription.getmEndDate() : "Paid on " + mGroupSubscription.getmStartDate();
            propertiesList.add(new UserProperties("Group Subscription", s, R.drawable.ic_action_achievement1));
            mRootView.setAdapter(new ProfileAdapter(propertiesList));
        }
    }
    
    /**
     * Downloads the points summary on a worker thread and parses it into one UserPoints per group
     * and class entry. It then swaps the result into mUserPoints and rebuilds the rows on the main
     * thread.
     */
    private class GetPoints extends AsyncTask<Void, Void, Void> {

        /**
         * The downloaded points, put into the shared list on the main thread; null keeps the
         * previous ones.
         */
        private List<UserPoints> mPoints;

        @Override
        protected Void doInBackground(Void... params) {
            EcampusStateManager mStateManager = new EcampusStateManager(getContext());
            try {
                // The request carries only the stored user id and API key, sent as headers.
                String url = ApiConstants.MAIN_URL_V2 + "points";
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                HttpResponse response =  httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                Log.v("Response", responseString);
                JSONObject pointsResponse = new JSONObject(responseString);
                JSONArray userPointsJSON = pointsResponse.getJSONArray("user_points");
                // An empty user_points array leaves mPoints null, so the previous points and the
                // previous total both stay.
                if(userPointsJSON.length() > 0){
                    mPoints = new ArrayList<>();
                    // Each new point object adds its marks to the total, so it restarts here.
                    UserPoints.setmTotalPoints(0);
                    for (int i = 0; i < userPointsJSON.length(); i++) {
                        JSONObject userPointJSON = userPointsJSON.getJSONObject(i);
                        String groupName = userPointJSON.getString("group");
                        String className = userPointJSON.getString("class");
                        int classMarks = 0;
                        UserPoints userPoints = new UserPoints(groupName, className);
                        List<UserPoints.PointObject> pointObjects = new ArrayList<>();
                        JSONArray groupPointsJSON = userPointJSON.getJSONArray("points");
                        // Marks are summed per class, e.g. entries of 5 and 7 marks give a class
                        // mark of 12.
                        for(int j = 0; j < groupPointsJSON.length(); j++){
                            JSONObject jsonObject = groupPointsJSON.getJSONObject(j);
                            String name = jsonObject.getString("name");
                            String where = jsonObject.getString("where");
                            int marks = jsonObject.getInt("marks");
                            classMarks += marks;
                            UserPoints.PointObject pointObject = new UserPoints.PointObject(where, name, marks);
                            pointObjects.add(pointObject);
                        }
                        userPoints.setmPointObjects(pointObjects);
                        userPoints.setmTotalClassMark(classMarks);
                        mPoints.add(userPoints);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the list the points sheet reads is
            // refilled and the rows are rebuilt here with the downloaded total, while the
            // fragment is still attached.
            if(mPoints != null){
                mUserPoints.clear();
                mUserPoints.addAll(mPoints);
            }
            if(isAdded()){
                initRecyclerView(mPosition == 0);
            }
        }
    }

    private class GetSubscriptions extends AsyncTask<Void, Void, Void> {

        EcampusStateManager mStateManager;
        /**
         * The downloaded providers, put into the shared list on the main thread; null keeps the
         * previous ones.
         */
        private List<ContentProvider> mProviders;

        /**
         * Built in the constructor, which runs on the thread that creates the task; from onResume
         * that is the main thread.
         */
        public GetSubscriptions(){
            mStateManager = new EcampusStateManager(getContext());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = ApiConstants.MAIN_URL_V2 + "class/subscription";
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                httpGet.addHeader(ApiConstants.API_KEY_HEADER, mStateManager.getApiKey());
                HttpResponse response =  httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String responseString = EntityUtils.toString(entity);
                Log.v("Response", responseString);
                JSONObject subscriptions = new JSONObject(responseString);
                JSONArray subscriptionsArray = subscriptions.getJSONArray("subscriptions");
                // Old entries are dropped once, before the first provider with classes is added
                boolean cleared = false;
                // Every entry becomes a ContentProvider, but only those with at least one class
                // are kept; e.g. entries A with no classes, B with two and C with one yield [B,
                // C], and if no entry has classes mProviders stays null.
                for (int i = 0; i < subscriptionsArray.length(); i++) {
                    JSONObject subscription = subscriptionsArray.getJSONObject(i);
                    int contentProviderId = subscription.getInt("content_provider_id");
                    String contentProviderName = subscription.getString("name");
                    String contentProviderDescription = subscription.getString("description");
                    String contentProviderAddress = subscription.getString("address");
                    String contentProviderContact = subscription.getString("contact");
                    String contentProviderBank = subscription.getString("bank_details");
                    String contentProviderLogoUrl = subscription.getString("logo_url");
                    String contentProviderLinkName = subscription.getString("link_name");
                    ContentProvider contentProvider = new ContentProvider(contentProviderName, contentProviderDescription, contentProviderId, contentProviderAddress
                        , contentProviderContact, contentProviderBank, contentProviderLinkName, contentProviderLogoUrl);

                    JSONArray classSubscriptions = subscription.getJSONArray("classes");
                    List<ContentProvider.ClassSubscriptions> classSubscriptionsList = new ArrayList<>();
                    if(classSubscriptions.length() > 0){
                        if(!cleared){
                            mProviders = new ArrayList<>();
                            cleared = true;
                        }
                        for (int j = 0; j < classSubscriptions.length(); j++){
                            JSONObject classObject = classSubscriptions.getJSONObject(j);
                            String name = classObject.getString("name");
                            int classId = classObject.getInt("class_id");
                            String classDescription = classObject.getString("description");
                            String logoUrl = classObject.getString("logo_url");
                            // Amounts arrive as strings and are parsed, e.g. "120.50" becomes
                            // 120.5. A non-numeric value throws NumberFormatException, and the
                            // outer catch handles it, which ends the parse with the providers
                            // already added.
                            double subscriptionYear = Double.parseDouble(classObject.getString("subscription_amount_year"));
                            double subscriptionMonth = Double.parseDouble(classObject.getString("subscription_amount_month"));
                            String currency = classObject.getString("subscription_currency");
                            boolean isPaid = classObject.getBoolean("paid");
                            boolean isExpired = classObject.getBoolean("expired");
                            String startDate = classObject.getString("start");
                            String endDate = classObject.getString("end");
                            ContentProvider.ClassSubscriptions class_ = new ContentProvider.ClassSubscriptions(classId, name, classDescription, subscriptionYear, subscriptionMonth, currency, logoUrl);
                            // Each class keeps a reference back to its provider, along with its
                            // paid, expired and date values.
                            class_.setmContentProvider(contentProvider);
                            class_.setIsExpired(isExpired);
                            class_.setIsPaid(isPaid);
                            class_.setmEndDate(endDate);
                            class_.setmStartDate(startDate);
                            classSubscriptionsList.add(class_);
                        }
                        contentProvider.setmClassSubscriptions(classSubscriptionsList);
                        mProviders.add(contentProvider);
                    }

                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list the subscriptions sheet reads is refilled here, on the main thread, and
            // the count the next resume shows follows it.
            if(mProviders != null){
                mUserSubscriptions.clear();
                mUserSubscriptions.addAll(mProviders);
                // The count is rebuilt from the new list, replacing the sum from onCreate; e.g.
                // [B, C] with two and one classes gives 3.
                mNumberOfSubscription = 0;
                for (ContentProvider provider : mUserSubscriptions){
                    mNumberOfSubscription += provider.getNumberOfClassSubscriptions();
                }
            }
            // This only re-binds the current rows, because the count text is built in
            // initRecyclerView. Where execute runs tasks one at a time, as on AsyncTask's default
            // serial executor, GetSubscriptions starts first in onResume and ends before
            // GetPoints. The row rebuild in GetPoints then already shows the new count.
            if(mRootView.getAdapter() != null){
                mRootView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
