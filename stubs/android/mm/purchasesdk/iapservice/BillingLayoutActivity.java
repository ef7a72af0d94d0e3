// Stand-in for MM billing's own billing activity: only the members that the first
// commit's BillingServiceConnection uses.
package mm.purchasesdk.iapservice;

import android.app.Activity;
import android.os.Messenger;

public class BillingLayoutActivity extends Activity {
	Messenger mMessenger;
	Messenger mMessengerFS;
	boolean mIsBound;

	void onServiceBound() {
	}
}
