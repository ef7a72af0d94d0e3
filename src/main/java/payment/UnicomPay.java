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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				//初始化
				Utils.getInstances().initSDK(activity, 0);
			}
		});
	}
	
	public static void pay(final int Id,int Price){
		
		id = Id;
		price = Price;
		Log.d("UnicomPay", "pay");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Utils.getInstances().pay(activity, PaymentUtil.getThirdCodeById(Id), new PayResultListener()); 
			}
		});
	}
	
    public static void payFailed(int paramInt1,int paramInt2)
    {
        String payCode = "00"+paramInt1;
        String orderID = PaymentUtil.CHANNEL;
        WelriTixUtil.onPayFinish(payCode,orderID,false,paramInt2);
        NativePayment.onFailed(paramInt1);
    }

    public static void paySucceed(int paramInt1,int paramInt2)
    {
        String str1 = "00"+paramInt1;
        String str2 = PaymentUtil.CHANNEL;
        WelriTixUtil.onPayFinish(str1,str2, true,paramInt2);
        NativePayment.onSuccess(paramInt1);
        SdkManager.userPay(paramInt2);
    }
	
	//支付的回调函数
	public static class PayResultListener implements Utils.UnipayPayResultListener {
		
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
