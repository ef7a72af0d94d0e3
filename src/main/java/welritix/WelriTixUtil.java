/*
 * Reports level play, tool use, shop, payment and sharing events to the TCAgent and MobclickAgent
 * analytics services, sending each event to both under the same event ID. All state is static:
 * setContext must run first, because every report passes its context. onStart records the level
 * label and start time, onPause and onResume add up paused milliseconds, and onFinish turns those
 * into play seconds. A startDateTime of -1 means no level is in progress, and onExit checks this
 * to decide whether to report a loss.
 */
package welritix;

import android.app.Activity;
import android.util.Log;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WelriTixUtil {
	private static Activity context;
	private static long startDateTime = -1;
	private static long pauseTime,pauseDateTime;
	private static String currentLevel;
	
	public static void setContext(Activity act){
		context = act;
		// Enables crash reporting before init, so TCAgent is set up to capture uncaught exceptions
		// from the start.
		TCAgent.setReportUncaughtExceptions(true);
		TCAgent.init(context);
	}
	
	public static void onStart(int level){
		Log.v("WelriTix", "START");
		// Pads single-digit levels so labels sort in order, e.g. level 7 becomes "Level_07" and
		// level 12 becomes "Level_12".
		if(level<10)
			currentLevel = "0"+level;
		else
			currentLevel = ""+level;
		
		// Resets the pause totals so that time paused in an earlier level is not subtracted from
		// this one.
		pauseTime = 0;
		pauseDateTime = 0;
		
		Date startDate = new Date();
		startDateTime = startDate.getTime();
		
		TCAgent.onEvent(context, "00_START", "Level_"+currentLevel);
		MobclickAgent.onEvent(context, "00_START", "Level_"+currentLevel);
	}
	
	public static void onPause(){
		Log.v("WelriTix", "PAUSE");
		Date pauseDate = new Date();
		pauseDateTime = pauseDate.getTime();
	}
	
	public static void onResume(){
		Log.v("WelriTix", "Resume");
		Date resumeDate = new Date();
		long resumeDateTime = resumeDate.getTime();
		// Adds up the time between the last onPause and this call, e.g. a pause at 10,000 ms and a
		// resume at 13,500 ms adds 3,500 ms.
		pauseTime = pauseTime + (resumeDateTime - pauseDateTime);
	}
	
	public static void onFinish(boolean success,int score,int stars){
		Log.v("WelriTix", "success="+success+", score="+score+", stars="+stars);
		Date finishDate = new Date();
		long finishDateTime = finishDate.getTime();
		
		// play time in seconds, excluding paused time
		int finishTime = Math.round((finishDateTime - startDateTime - pauseTime) / 1000);
		
		Map<String,String> kv = new HashMap<String,String>();
		// Two maps are kept because TCAgent takes the level as a separate label, while
		// MobclickAgent needs it added as a "Level" key.
		HashMap<String,String> kvs = new HashMap<String,String>();
		// report the time as a 5-second bucket
		kv.put("时间", ((finishTime/5)*5)+"~"+((finishTime/5+1)*5)+"秒");
		kvs.put("时间", ((finishTime/5)*5)+"~"+((finishTime/5+1)*5)+"秒");
		
		// A score of -1 is reported as a quit; this path leaves startDateTime set, so a later
		// onExit still sends 04_USER_LOSS.
		if(score==-1){
			TCAgent.onEvent(context, "03_GAMING_QUIT", "Level_"+currentLevel,kv);
			
			kvs.put("Level", "Level_"+currentLevel);
			MobclickAgent.onEvent(context, "03_GAMING_QUIT", kvs);
		}else{
			// report the score as a 100-point bucket
			kv.put("分数", ((score/100)*100)+"~"+(((score/100)+1)*100-1));
			kvs.put("分数", ((score/100)*100)+"~"+(((score/100)+1)*100-1));
			if(success){
				kv.put("星级", stars+"星");
				kvs.put("星级", stars+"星");
				Log.v("WelriTix", "FINISH_SUCCESS!");
				
				TCAgent.onEvent(context, "01_FINISH_SUCCESS", "Level_"+currentLevel,kv);
				
				kvs.put("Level", "Level_"+currentLevel);
				MobclickAgent.onEvent(context, "01_FINISH_SUCCESS", kvs);
			}
			else{
				Log.v("WelriTix", "FINISH_FAIL");
				
				TCAgent.onEvent(context, "02_FINISH_FAIL", "Level_"+currentLevel,kv);
				
				kvs.put("Level", "Level_"+currentLevel);
				MobclickAgent.onEvent(context, "02_FINISH_FAIL", kvs);
			}
			// Marks that no level is in progress, so onExit skips the loss event.
			startDateTime = -1;
		}
	}
	
	public static void onFinish(int score){
		// Reports a failed finish with stars of -1; a score of -1 is reported as a quit instead.
		onFinish(false,score,-1);
	}
	
	public static void onExit(){
		if(startDateTime != -1){
			TCAgent.onEvent(context, "04_USER_LOSS", "Level_"+currentLevel);
			
			MobclickAgent.onEvent(context, "04_USER_LOSS", "Level_"+currentLevel);
		}
		
		TCAgent.onEvent(context, "06_USER_EXIT", "Level_"+currentLevel);
		
		MobclickAgent.onEvent(context, "06_USER_EXIT", "Level_"+currentLevel);
	}
	
	public static void useTool(int id){
		Log.v("WelriTix", "USE_TOOL");
		HashMap<String,String> kv = new HashMap<String,String>();
		// The Level key is added for MobclickAgent, whose overload used here has no separate label
		// argument.
		kv.put("Tool ID", id+"");
		TCAgent.onEvent(context, "05_USE_TOOL", "Level_"+currentLevel,kv);
		
		kv.put("Level", "Level_"+currentLevel);
		MobclickAgent.onEvent(context, "05_USE_TOOL", kv);
	}
	
	public static void onOpenShop(){
		Log.v("WelriTix", "open shop");
		TCAgent.onEvent(context, "07_OPEN_SHOP", "Level_"+currentLevel);
		
		MobclickAgent.onEvent(context, "07_OPEN_SHOP", "Level_"+currentLevel);
	}
	
	public static void onClickBuy(int id){
		Log.v("WelriTix", "click buy");
		TCAgent.onEvent(context, "08_CLICK_BUY", "ID_"+id);
		
		MobclickAgent.onEvent(context, "08_CLICK_BUY", "ID_"+id);
	}
	
	public static void onClickPay(String id,String channel){
		Log.v("WelriTix", "click pay");
		HashMap<String,String> kv = new HashMap<String,String>();
		kv.put("渠道", channel);
		TCAgent.onEvent(context, "09_CLICK_PAY", "ID_"+id,kv);
		
		kv.put("ID", "ID_"+id);
		MobclickAgent.onEvent(context, "09_CLICK_PAY", kv);
	}
	
	public static void onPayFinish(String id,String channel,boolean success,int price){
		Log.v("WelriTix", "pay finish, id="+id+", success="+success+", price="+price);
		Map<String,Object> kv = new HashMap<String,Object>();
		kv.put("渠道", channel);
		// TCAgent gets the price as a number, while the MobclickAgent map gets it as text with a
		// currency suffix.
		kv.put("价格", price);
		
		HashMap<String,String> kvs = new HashMap<String,String>();
		kvs.put("渠道", channel);
		kvs.put("价格", price+"元");
		
		if(success){
			TCAgent.onEvent(context, "10_PAY_SUCCESS", "ID_"+id,kv);
			kvs.put("ID", "ID_"+id);
			MobclickAgent.onEvent(context, "10_PAY_SUCCESS", kvs);
		}
		else{
			TCAgent.onEvent(context, "11_PAY_FAILED", "ID_"+id,kv);
			kvs.put("ID", "ID_"+id);
			MobclickAgent.onEvent(context, "11_PAY_FAILED", kvs);
		}
	}
	
	public static void openShopFrom(int buttonId){
		TCAgent.onEvent(context, "12_OPEN_SHOP_FROM_BUTTON", "ButtonID_"+buttonId);
		
		MobclickAgent.onEvent(context, "12_OPEN_SHOP_FROM_BUTTON", "ButtonID_"+buttonId);
	}
	
	public static void shareComplete(int platformId){
		String platform = "";
		switch(platformId){
		case 0:
			platform = "人人网";
			break;
		case 1:
			platform = "微信好友";
			break;
		case 2:
			platform = "微信朋友圈";
			break;
		}
		TCAgent.onEvent(context, "13_SHARE_COMPLETE", "平台:"+platform);
		
		// TCAgent gets the platform name as its label, while MobclickAgent gets the raw numeric
		// id.
		MobclickAgent.onEvent(context, "13_SHARE_COMPLETE", "平台:"+platformId);
	}
}
