/*
 * Receives broadcasts and does nothing with them, because onReceive has an empty body.
 */
package solrifen.e_campus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfilePicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
