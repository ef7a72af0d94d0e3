/*
 * Routes payment init and purchases to MMPay or UnicomPay by the SIM's subscriber prefix, falling
 * back to MMPay for any other carrier. The activity given to init is kept for later carrier
 * checks, quit and destroy, so init must be called before buy.
 */
package payment;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import welritix.WelriTixUtil;

public class Payment {
	
	private static Activity act;
	
	public static void init(Activity act)
	{		
		// Prepares a looper when the calling thread has none, because MMPay's handler takes the
		// current thread's looper when it is created.
		if (Looper.myLooper() == null)
		{
			Log.d("Payment", "MyLooper is null, do prepare");
			Looper.prepare();
		}
		
		Payment.act = act;
	
		if (PaymentUtil.isChinaMobile(act)) {
			MMPay.init(act);
		} else if (PaymentUtil.isChinaUnicom(act)) {
			UnicomPay.init(act);
		}else {
			Log.e("--payment--", "init no pay, use mm");
			MMPay.init(act);
		}
		
	}
	
	public static void buy(int id,int price)
	{
		if (Looper.myLooper() == null)
		{
			Log.d("Payment", "MyLooper is null, do prepare");
			Looper.prepare();
		}
		
		// With airplane mode on or no ready SIM, the purchase fails at once without calling either
		// SDK.
		if (PaymentUtil.isAirModeOn(act) || !PaymentUtil.hasSimCard(act)) {
			payFailed(id, price);
			return;
		}
		
        if (PaymentUtil.isChinaMobile(act)) {
        	
        	MMPay.pay(id, price);
        
        } else if (PaymentUtil.isChinaUnicom(act)) {
        
        	UnicomPay.pay(id, price);
        
        } else {
        	Log.e("--payment--", "pay nothing , use mm");
        	MMPay.pay(id, price);
        }     

	}	
	
	public static void quit()
	{
		act.finish();
	}
	public static void destroy()
	{
		act = null;
	}
	
	public static void payFailed(int id,int price)
	{
		String payCode = "00" + id;
		String orderID = PaymentUtil.CHANNEL;
		WelriTixUtil.onPayFinish(payCode,orderID,false ,price);
		NativePayment.onFailed(id);
	}

}
