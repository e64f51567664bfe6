/*
 * Lists the user's class subscriptions, each row showing a logo, class name, description and an
 * Unsubscribe button. Tapping the button starts a SubscribeOperation. It shows MainActivity's
 * progress wheel, posts the user id and the row's class id to the unsubscribe endpoint in the
 * background, and reads the response's error flag. When the flag is false, the id is dropped from
 * the user's subscription ids, the subscriptions are saved, the row's item leaves the list and the
 * list refreshes. The context must be a MainActivity, since both task callbacks cast it.
 */
package solrifen.e_campus.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import solrifen.e_campus.R;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.models.ContentProvider;
import solrifen.e_campus.models.User;
import solrifen.e_campus.ui.MainActivity;
import solrifen.e_campus.utilities.MyImageLoader;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A custom ArrayAdapter to show subscribed items and to unsubscribe
 * from them on the view
 */
public class SubscriptionAdapter extends ArrayAdapter<ContentProvider.ClassSubscriptions> {
	/**
	 * Holds the ViewHolder of the row most recently bound; getView reassigns it on every call.
	 */
	ViewHolder mHolder;
    MyImageLoader myImageLoader;
    private Context mContext;
	private List<ContentProvider.ClassSubscriptions> mExtras;
	/**
	 * Static, so it is shared by every instance and replaced by each new adapter's user; the task
	 * reads its API key, user id and subscription ids.
	 */
	private static User mUser;

	public SubscriptionAdapter(Context context, List<ContentProvider.ClassSubscriptions> values) {
		super(context, R.layout.content_provider_listview, values);
		mExtras = values;
        mUser = UserUtilities.getUser(context);
        mContext = context;
	}

	/**
	 * Returns the id of the subscription's content provider, not the class id the unsubscribe
	 * request sends.
	 */
	@Override
	public long getItemId(int position) {
		return mExtras.get(position).getmContentProvider().getmContentProviderId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = convertView;

		if (myView == null) {
			mHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			myView = inflater.inflate(R.layout.content_provider_listview, parent, false);

			mHolder.description = (TextView) myView.findViewById(R.id.extra_content_description);
			mHolder.extraContent = (TextView) myView.findViewById(R.id.extra_content_title);
			mHolder.imageView = (ImageView) myView.findViewById(R.id.extra_content_img);
            mHolder.subscribed = (TextView) myView.findViewById(R.id.subscribed);

			myView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) myView.getTag();
		}

        Typeface mFont = Utilities.createTypeFace(myView.getContext());
        mHolder.subscribed.setTypeface(mFont);
		mHolder.description.setTypeface(mFont);
		mHolder.extraContent.setTypeface(mFont);

        // A new listener is attached on every bind so a recycled button acts on its current
        // position, not the one it was first bound to.
        mHolder.subscribed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new SubscribeOperation(mExtras.get(position), position).execute(mExtras.get(position)
                        .getmClassId());
            }
        });

        ContentProvider.ClassSubscriptions mClassSubscriptions = mExtras.get(position);

        mHolder.subscribed.setText("Unsubscribe");
        mHolder.subscribed.setBackgroundResource(R.drawable.unsubsribe_selector);

        myImageLoader = new MyImageLoader("http://" +
                mClassSubscriptions.getmLogoUrl(), mHolder.imageView);
        myImageLoader.setImage();

        mHolder.extraContent.setText(mClassSubscriptions.getmClassName());
        mHolder.description.setText(mClassSubscriptions.getmDescription());

		return myView;
	}

	/**
	 * Runs one unsubscribe request; the result is a one-element array holding the server's error
	 * flag, or null when any step fails.
	 */
	private class SubscribeOperation extends AsyncTask<Integer, Void, Boolean[]> {

		private JSONObject mJsonObject;
		/**
		 * Kept for onPostExecute, which removes this exact object from the list rather than
		 * relying on the saved position.
		 */
		private WeakReference<ContentProvider.ClassSubscriptions> mExtra;

		public SubscribeOperation(ContentProvider.ClassSubscriptions object, int position) {
			mExtra = new WeakReference<>(object);
			this.position = position;
		}

        /**
         * Set in doInBackground from the first parameter and read in onPostExecute to remove the
         * id from the user's subscriptions.
         */
        int extraId;
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity)mContext).showProgressWheel(View.VISIBLE);
        }

        @Override
        protected Boolean[] doInBackground(Integer... params) {
            extraId = params[0];
            Boolean[] response;

            try {
                String mUrl = ApiConstants.MAIN_URL + ApiConstants.UNSUBSCRIBE;

                HttpClient mClient = new DefaultHttpClient();
                HttpPost mPost = new HttpPost(mUrl);

                // The user's API key goes in a header, and a multipart body carries the user id
                // and the class id.
                mPost.addHeader("X-ECAMPUS-KEY", mUser.getmApiKey());

                MultipartEntity mEntity = new MultipartEntity();
                mEntity.addPart("user_id", new StringBody(mUser.getmUserId()));
                mEntity.addPart(ApiConstants.CONTENT_PROVIDER_ID, new StringBody(String.valueOf(
                        params[0])));
                mPost.setEntity(mEntity);

                HttpResponse mResponse = mClient.execute(mPost);
                HttpEntity r_entity = mResponse.getEntity();

                String mResponseString = EntityUtils.toString(r_entity);

                Log.v("Response", mResponseString);

                mJsonObject = new JSONObject(mResponseString);

                // getBoolean throws when the field is missing or cannot be read as a boolean,
                // which lands in the catch below and yields null.
                boolean error = mJsonObject.getBoolean(ApiConstants.ERROR);
                response = new Boolean[]{error};

            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(Boolean[] aBoolean) {
            super.onPostExecute(aBoolean);

            try {
                // The progress wheel is hidden whatever the result; a null result throws here and
                // is caught. Only a false error flag removes the row.
                ((MainActivity)mContext).showProgressWheel(View.GONE);
                if (! aBoolean[0]) {
                    List<Integer> courseIds = mUser.getmSubscriptionIds();
                    // Boxing matters here: remove(Integer) deletes the value, while remove(int)
                    // would treat 40 as an index and fail on a two-element list such as [12, 40].
                    courseIds.remove(Integer.valueOf(extraId));
                    mUser.saveClassSubscription(mContext);

                    // Removes the row's own class, which an earlier removal may have moved.
                    mExtras.remove(mExtra.get());

                    // Tells the ListView the backing list shrank so it redraws without the removed
                    // row.
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                ((MainActivity)mContext).showProgressWheel(View.GONE);
            }
        }
    }

	class ViewHolder {
		TextView description, extraContent, subscribed;
		ImageView imageView;
	}
}
