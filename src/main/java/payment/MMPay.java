/*
 * Drives the China Mobile MM purchase SDK through one static Handler. init and pay only store
 * their arguments and post INIT_START or BILL_START, and the handler makes the SDK calls. The SDK
 * listener turns results into INIT_FINISH, BILL_FINISH_SUCCESS or BILL_FINISH_FAILED messages,
 * which show a toast or report the purchase. init must run before pay, because BILL_START uses the
 * purchase object that INIT_START creates.
 */
package payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ellemex.datastatisticsdk.SdkManager;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import welritix.WelriTixUtil;

public class MMPay {

	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH_SUCCESS = 10001;
	public static final int BILL_FINISH_FAILED = 10002;
    public static final int BILL_START = 10003;
    public static final int INIT_START = 10004;
	
	static int id;
	private static Activity activity;
	private static Purchase purchase;
	static int price;
	
	//支付成功了
	static void paySuccess(){

		// Pay code is "00" followed by the id, e.g. id 5 gives "005" and id 12 gives "0012".
		String payCode = "00" + id;
		String orderID = PaymentUtil.CHANNEL;
		WelriTixUtil.onPayFinish(payCode,orderID,true, price);
		NativePayment.onSuccess(id);
    	// Only a success also reports the price to SdkManager.
    	SdkManager.userPay(price);
	}
	
	//支付失败了
	static void payFailed(){
		String payCode = "00" + id;
		String orderID = PaymentUtil.CHANNEL;
		WelriTixUtil.onPayFinish(payCode ,orderID ,false ,price);
		NativePayment.onFailed(id);
	}

	//初始化支付
	public static void init(Activity act )
	{
		activity = act;
		handler.sendEmptyMessage(INIT_START);
	}
	
	//支付
	public static void pay(int id,int price)
	{
    	// Kept in static fields so the result handlers can report them later; a second pay before
    	// the first result overwrites them.
    	MMPay.id = id;
    	MMPay.price = price;    	
		handler.sendEmptyMessage(BILL_START);
	}
	
	private static OnPurchaseListener listener = new OnPurchaseListener() {
		
		@Override
		public void onQueryFinish(int code, HashMap result) {
			
		}
		
		@Override
		public void onInitFinish(int code) {
			// The reason text from Purchase.getReason travels as msg.obj and is shown as a toast
			// when INIT_FINISH is handled.
			Message message = handler.obtainMessage();
			message.what = INIT_FINISH;
			message.obj = Purchase.getReason(code);
			message.sendToTarget();
		}
		
		// Any code other than 102 is treated as a failure, and the result map is not read.
		@Override
		public void onBillingFinish(int code, HashMap result) {
			// 102 表示订购成功
			if (code == 102) {
				
				//支付成功,发一条消息交给handler处理
				handler.sendEmptyMessage(BILL_FINISH_SUCCESS);
				
			}else {
				//支付失败
				handler.sendEmptyMessage(BILL_FINISH_FAILED);
			}
			
		}
		
		@Override
		public void onUnsubscribeFinish(int code) {
			
		}
		
		@Override
		public void onBeforeDownload() {
			
		}
		
		@Override
		public void onBeforeApply() {
			
		}
		
		@Override
		public void onAfterDownload() {
			
		}
		
		@Override
		public void onAfterApply() {
			
		}
	};
	
	
	/**
	 * Created with the looper of the thread that first loads MMPay, so every SDK call and result
	 * report runs through that thread's message queue.
	 */
	private static Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case BILL_START:
				purchase.order(activity, PaymentUtil.getCodeById(id),listener);
				break;
			
			case INIT_START:
				purchase = Purchase.getInstance();
				purchase.setAppInfo(PaymentUtil.APPID, PaymentUtil.APPKEY);
				purchase.init(activity, listener);
				break;			
				
			case INIT_FINISH:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			case BILL_FINISH_SUCCESS:
				paySuccess();
				break;

			case BILL_FINISH_FAILED:
				payFailed();
				break;
			}

		};

	};


	
}
