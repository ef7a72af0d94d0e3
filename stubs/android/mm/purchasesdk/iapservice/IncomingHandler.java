// Stand-in for MM billing's handler of the billing service's replies, which this
// stand-in never sends.
package mm.purchasesdk.iapservice;

import android.os.Handler;

class IncomingHandler extends Handler {
	IncomingHandler(BillingLayoutActivity activity) {
	}
}
