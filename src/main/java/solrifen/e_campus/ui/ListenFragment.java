/*
 * Shows the list of listens that the host SearchActivity pushes in through an UpdateListenT
 * callback, which is registered in onAttach. For groups with id 2 or lower and an unpaid
 * subscription, it shows a payment prompt instead of the list. The views live in static fields
 * that onCreateView fills, so the callback, decodeJSON and hideGirdView all need onCreateView to
 * have run first. The adapter is stopped on pause and on destroy, and logOut clears local state
 * before it opens the login screen in a fresh task.
 */
package solrifen.e_campus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import solrifen.e_campus.R;
import solrifen.e_campus.SearchActivity;
import solrifen.e_campus.adapters.ListenAdapter;
import solrifen.e_campus.database.RecentSearchDb;
import solrifen.e_campus.interfaces.LogOut;
import solrifen.e_campus.interfaces.UpdateListenT;
import solrifen.e_campus.models.GroupSubscription;
import solrifen.e_campus.models.Listen;
import solrifen.e_campus.models.User;
import solrifen.e_campus.preferences.EcampusStateManager;
import solrifen.e_campus.utilities.Utilities;

import java.util.List;

public class ListenFragment extends Fragment implements LogOut {

	/**
	 * These static view fields are shared by every instance and by the static methods, and each
	 * onCreateView call overwrites them with the views it just inflated.
	 */
	private static ListView mGridView;
	private static ProgressWheel mProgressWheel;
	private static ListenAdapter mAdapter;
	private static TextView mNoContent;
	private static TextView mMakePaymentTv;
	private static Button mMakePayment;
	/**
	 * The host activity, cast in onAttach, serves as the Context for the state manager, adapter,
	 * typeface and intents.
	 */
	private static SearchActivity mSearchActivity;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mSearchActivity = (SearchActivity) activity;
		// The activity calls this callback with each new list of listens.
		mSearchActivity.setmUpdateListen(new UpdateListenT() {
			@Override
			public void updateList(List<Listen> listens) {
				EcampusStateManager mStateManager = new EcampusStateManager(
						mSearchActivity);
				// Only groups with id 2 or lower have their payment checked, and any other group
				// goes straight to decodeJSON.
				if (mStateManager.getGroupId() <= 2) {
					GroupSubscription groupSubscription = User
							.getUserGroupSubscription(mSearchActivity);
					boolean isPaid = groupSubscription.isPaid();
					if (!isPaid) {
						mMakePayment.setVisibility(View.VISIBLE);
						mMakePaymentTv.setVisibility(View.VISIBLE);
						// Group 1 puts "BECE" into the message and any other group puts "WASSCE",
						// so getGroup() == 2 gives the WASSCE text.
						mMakePaymentTv
								.setText(mStateManager.getGroup() == 1 ? getString(
										R.string.unpaid_subs, "BECE")
										: getString(R.string.unpaid_subs,
												"WASSCE"));
						// Returning here skips decodeJSON, so the list, the no-content text and
						// the progress wheel keep whatever state they already had.
						return;
					}
				}
				// A null or empty list shows the no-content message.
				decodeJSON(listens);
			}
		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listen_fragment, container, false);
		mGridView = ((ListView) view.findViewById(R.id.gridview));
		mMakePaymentTv = (TextView) view.findViewById(R.id.payment_tv);
		mMakePayment = (Button) view.findViewById(R.id.make_payment);
		mMakePayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent paymentIntent = new Intent(mSearchActivity,
						PaymentActivity.class);
				// With CLEAR_TOP, if a PaymentActivity is already on the stack, the activities
				// above it are finished and that instance comes to the front.
				paymentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				paymentIntent.putExtra("group", true);
				startActivity(paymentIntent);
			}
		});
		mProgressWheel = (ProgressWheel) view.findViewById(R.id.loading_dialog);
		// The wheel starts hidden, and decodeJSON hides it again after every update.
		mProgressWheel.setVisibility(View.GONE);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
			}
		});
		mNoContent = (TextView) view.findViewById(R.id.no_content);
		mNoContent.setTypeface(Utilities.createTypeFace(mSearchActivity));
		mNoContent.setText(R.string.no_content_);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception from stop is swallowed so that onPause always completes.
		try {
			if (mAdapter != null) {
				mAdapter.stop();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ReadFragment.stopSpeaking();
	}

	/**
	 * Shows the given listens in the list, or the empty message when there
	 * are none.
	 * 
	 * @param mData
	 *            The listens to show
	 */
	private static void decodeJSON(final List<Listen> mData) {
		// A null list and an empty list both take the else branch.
		if (mData != null && mData.size() != 0) {
			try {
				// The list stays hidden while the new adapter is built and set, and it becomes
				// visible only if setAdapter succeeds.
				mGridView.setVisibility(View.GONE);
				mAdapter = new ListenAdapter(mSearchActivity, mData);
				mGridView.setAdapter(mAdapter);
				mGridView.setVisibility(View.VISIBLE);
				mNoContent.setVisibility(View.GONE);
			} catch (Exception e) {
				// On failure the list can stay hidden while the no-content text keeps its earlier
				// visibility.
				e.printStackTrace();
			}
		} else {
			mGridView.setVisibility(View.GONE);
			mNoContent.setVisibility(View.VISIBLE);
		}
		// The wheel is hidden on both branches, including after a caught exception.
		mProgressWheel.setVisibility(View.GONE);
	}

	/**
	 * This static method reaches the current view through the shared field, so it needs
	 * onCreateView to have run.
	 */
	public static void hideGirdView() {
		mGridView.setVisibility(View.GONE);
	}

	@Override
	public void logOut() {

		RecentSearchDb recents = new RecentSearchDb(mSearchActivity);
		// Delete the previous results
		recents.deleteRecents();

		// Un register from GCM
		GCMRegistrar.unregister(mSearchActivity);

		// Return the users to the login activity and remove all activities on the stack
		Intent intent = new Intent(mSearchActivity, LoginSignUpActivity.class);
		// CLEAR_TASK works only together with NEW_TASK, and the two together remove the existing
		// task so Back cannot return to the signed-in screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Set the user login state to false
		EcampusStateManager stateManager = new EcampusStateManager(
				mSearchActivity);
		// The login state and the image URL are reset before the login activity starts.
		stateManager.saveUserLoginState(false);
		stateManager.saveImageUrl("");

		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// This stops the adapter before super.onDestroy, and unlike onPause it has no try/catch
		// around the call.
		if (mAdapter != null) {
			mAdapter.stop();
		}
		super.onDestroy();
	}
}
