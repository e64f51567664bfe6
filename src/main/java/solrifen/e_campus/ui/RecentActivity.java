/*
 * Lists the current student's recent searches from a local database and sends a chosen one back to
 * SearchActivity. GetSearches runs getSearches off the main thread to fill mSearches, then on the
 * UI thread builds the adapter and shows either the list or a no-recents message. Tapping a row
 * saves its subtopic and a search flag in the state manager before bringing SearchActivity
 * forward.
 */
package solrifen.e_campus.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.SearchAdapter;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.listeners.RecyclerItemClickListener;
import solrifen.e_campus.models.Searches;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class RecentActivity extends AppCompatActivity{

    private RecyclerView mSearchListView;
    private EcampusStateManager mStateManager;
    private SearchAdapter mSearchAdapter;
    private RecentSearchDb mRecentSearchDb;
    /**
     * Filled only by the background task and read on the UI thread after it finishes; click
     * positions index into it.
     */
    private List<Searches> mSearches;
    private TextView mNoRecents;
    private ProgressBar mProgressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        final TextView textView = (TextView)toolbar.findViewById(R.id.title);
        textView.setTypeface(Utilities.createTypeFace(this));
        textView.setText(getString(R.string.recents));
        setSupportActionBar(toolbar);
        mNoRecents = (TextView)findViewById(R.id.no_recent);
        mProgressBar = (ProgressBar)findViewById(R.id.progress);

        mStateManager = new EcampusStateManager(getApplicationContext());
        mSearchListView = (RecyclerView)findViewById(R.id.search_listview);
        mSearchListView.setLayoutManager(new LinearLayoutManager(this));

        mSearches = new ArrayList<>();

        // The adapter is built from mSearches, so a row's position matches its index in the list.
        mSearchListView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String subTopic = mSearches.get(position).getSubTopic();
                // Both are saved before goBack so that the state is in place when SearchActivity
                // comes forward.
                mStateManager.saveSearchText_(subTopic);
                mStateManager.SaveSearchState(true);
                goBack();
            }
        }));
        // Started after the list and click listener exist, since onPostExecute and clicks use
        // them.
        new GetSearches().execute();
    }

    private class GetSearches extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getSearches();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressBar.setVisibility(View.GONE);
            mSearchAdapter = new SearchAdapter(mSearches);
            // The list is made visible only when there are rows; with none, no adapter is set and
            // the message shows instead.
            if(mSearchAdapter.getItemCount()==0){
                mNoRecents.setVisibility(View.VISIBLE);
            }else {
                mSearchListView.setAdapter(mSearchAdapter);
                mSearchListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getSearches(){
        // Only searches stored for the current student's group are loaded.
        int student_group = UserUtilities.getUser(this).getmStudent().getmGroupId();
        mRecentSearchDb = new RecentSearchDb(this);
        Cursor cursor = mRecentSearchDb.getSearches(student_group);
        // A null or empty cursor leaves mSearches empty, which shows the no-recents message.
        if (cursor!=null&&cursor.moveToFirst()) {
            do {
                int mainId = cursor.getInt(cursor.getColumnIndex("RecentID"));
                // Jsoup strips any HTML tags stored with the subtopic and resource text before
                // display.
                String subTopic = Jsoup.parse(cursor.getString(cursor.getColumnIndex("SubTopic"))).text();
                String mainRes = Jsoup.parse(cursor.getString(cursor.getColumnIndex("ResourceText"))).text();
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                Searches mSearch = new Searches(mainId,subTopic,mainRes,date);
                mSearches.add(mSearch);
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed once every row has been read.
        if (cursor != null) {
            cursor.close();
        }
        mRecentSearchDb.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, marking all as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void goBack(){
        Intent intent = new Intent(this,SearchActivity.class);
        // With CLEAR_TOP, if SearchActivity is already in the back stack, the activities above it,
        // this one included, are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Glivion","Glivion");
        startActivity(intent);
    }
}
