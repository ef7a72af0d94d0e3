/*
 * Drives the Unicom payment SDK: init and pay post their SDK calls to the main looper, and
 * PayResultListener maps the SDK's result flag to success or failure reporting. Like MMPay, it
 * keeps the activity, id and price in static fields, so the listener reports whatever id and price
 * the latest pay call stored. Success and failure both report to WelriTixUtil and NativePayment;
 * only success also reports the price to SdkManager.
 */
package payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ellemex.datastatisticsdk.SdkManager;
import com.unicom.dcLoader.Utils;

import welritix.WelriTixUtil;

public class UnicomPay {
	
	private static Activity activity ;
	public static int id;
	public static int price;
	public static void init(Activity act)
	{
		activity = act;
		Log.d("UnicomPay", "init");
		// Posting to the main looper runs the SDK call on the UI thread, whatever thread called
		// init.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				//初始化
				Utils.getInstances().initSDK(activity, 0);
			}
		});
	}
	
	public static void pay(final int id,int price){
		
		UnicomPay.id = id;
		UnicomPay.price = price;
		Log.d("UnicomPay", "pay");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The SDK receives the Unicom code from the ThirdCode table, not the MM product
				// code.
				Utils.getInstances().pay(activity, PaymentUtil.getThirdCodeById(id), new PayResultListener()); 
			}
		});
	}
	
    public static void payFailed(int id,int price)
    {
        // Pay code is "00" followed by the id, e.g. id 4 gives "004".
        String payCode = "00"+id;
        String orderID = PaymentUtil.CHANNEL;
        WelriTixUtil.onPayFinish(payCode,orderID,false,price);
        NativePayment.onFailed(id);
    }

    public static void paySucceed(int id,int price)
    {
        String payCode = "00"+id;
        String orderID = PaymentUtil.CHANNEL;
        WelriTixUtil.onPayFinish(payCode,orderID, true,price);
        NativePayment.onSuccess(id);
        SdkManager.userPay(price);
    }
	
	//支付的回调函数
	public static class PayResultListener implements Utils.UnipayPayResultListener {
		
        /**
         * Flags 1, 9 and 15 count as success, while 2 and 3 are failures with their own toasts;
         * any other flag is a failure logged with the message and the Unicom code.
         */
        public void PayResult(String orderid, int flag,String msg) {
        	
        	if (flag == 1) {
        		
                Toast.makeText(activity, "成功", Toast.LENGTH_SHORT).show();  
                paySucceed(id,price);

            } else if (flag == 9) {  
            	
                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)  
                        .show();  
                paySucceed(id,price);
            }  else if (flag == 15) {
            	
                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)  
                        .show();  
                paySucceed(id,price);
            } else if (flag == 2) { 
            	
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)  
                        .show();
                Log.e("UnicomPay", msg+" : "+PaymentUtil.getThirdCodeById(id));
                payFailed(id,price);
            } else if (flag == 3) {  
            	
                Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT)  
                        .show();  
                payFailed(id,price);
            } else {
            	
            	Log.e("UnicomPay", msg+" : "+PaymentUtil.getThirdCodeById(id));
                payFailed(id,price);
            }
        }
    }



}
