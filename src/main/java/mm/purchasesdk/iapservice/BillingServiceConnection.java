/*
 * Bridges a service binding to a BillingLayoutActivity. On connect it gives the activity a reply
 * messenger wrapping an IncomingHandler and an outgoing messenger around the service binder, marks
 * it bound, then calls onServiceBound. On disconnect it clears the outgoing messenger and the
 * bound flag.
 */
package mm.purchasesdk.iapservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class BillingServiceConnection implements ServiceConnection {
  final BillingLayoutActivity activity;
  
  BillingServiceConnection(BillingLayoutActivity billingActivity)
  {
    this.activity = billingActivity;
  }
  
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
	    this.activity.mMessengerFS = null;
	    this.activity.mMessenger = new Messenger(new IncomingHandler(activity));
	    // Assigned before mIsBound and onServiceBound so the callback already sees a usable
	    // outgoing messenger.
	    this.activity.mMessengerFS = new Messenger(binder);
	    this.activity.mIsBound = true;
	    this.activity.onServiceBound();
  }
  
  public final void onServiceDisconnected(ComponentName name)
  {
	  this.activity.mMessengerFS = null;
	  this.activity.mIsBound = false;
  }
}
