/*
 * Holds the MM app credentials, the channel label, lookup tables indexed by purchase id, and
 * device checks built on telephony state. All four tables have 13 slots, so an id from 0 to 12
 * selects one entry in each, and any other id throws ArrayIndexOutOfBoundsException. The carrier
 * checks read the subscriber id prefix, and the SIM check accepts only a ready SIM.
 */
package payment;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class PaymentUtil {

	public static final String APPID = "YOUR_MM_APP_ID";
    public static final String APPKEY = "YOUR_MM_APP_KEY";
    
    public static final String CHANNEL = "qudoo_mm_un_dangle";
    
    /**
     * Slots 0, 3, 6 and 8 hold placeholder entries in all four tables.
     */
    private static String[] Indexes = {"empty","005","004","empty","008","006",
    	"empty","007","empty","001","003","009","002"};

    private static String[] Names = {"空","导弹特价包","随机特价包","空","补满汉堡","行动力礼包","空","神秘钥匙包","空","导弹大礼包","重排大礼包","复活","钥匙大礼包"};

    /**
     * Product codes passed to the MM SDK's order call by MMPay.
     */
    private static String[] Codes = {"空","30000825321106","30000825321107","空","30000825321101","30000825321108","空","30000825321109","空","30000825321103","30000825321104","30000825321102","30000825321105"};
    
    /**
     * Codes passed to the Unicom SDK's pay call; unlike the other tables, this one is public.
     */
    public static String[] ThirdCode = {"空","006","007","空","001","008","空","009","空","003","004","002","005"};

    public static String getIndexById(int Id) {
    	return Indexes[Id];
    }
    
    public static String getCodeById(int Id) {
    	
    	return Codes[Id];
    }
    
    public static String getNameById(int Id) {
    	
    	return Names[Id];
    }
    
    public static String getThirdCodeById(int Id) {
    	
    	return ThirdCode[Id];
    }
    
    public static boolean isAirModeOn(Context context) { 
    	int mode = Settings.System.getInt( context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0); 
    	// The setting defaults to 0 when absent, so a missing value reads as airplane mode off.
    	return (mode == 1); 
	} 
    
    static public String getDeviceId(Context context){
		String androidId = "";
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony device id is null, the secure Android ID setting is returned instead.
		androidId = tm.getDeviceId();
		if (androidId == null)
		{
			androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		}
	
		return androidId;
	}
    
    public static Boolean isChinaMobile(Context context) {

    	TelephonyManager tm = (TelephonyManager) context
        		.getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id (IMSI) begins with country and network code; 46000, 46002 and 46007
        // count as China Mobile, e.g. 460021234567890 matches 46002, and a null id gives false.
        String iNum = tm.getSubscriberId();      
        
        if (iNum == null) {
        	return false;
        }
        
        if (iNum.startsWith("46000")) {
        	return true;
        }else if (iNum.startsWith("46002")) {
        	return true;
        }else if (iNum.startsWith("46007")) {
        	return true;
        }else {
        	return false;
        }
    }
    

    public static Boolean isChinaUnicom(Context context) {

    	TelephonyManager tm = (TelephonyManager) context
        		.getSystemService(Context.TELEPHONY_SERVICE);
        String iNum = tm.getSubscriberId();
        
        // Only the 46001 prefix counts as China Unicom; a null subscriber id gives false.
        if (iNum != null && iNum.startsWith("46001")) {
        	return true;
        }else {
        	return false;
        }
    }
    
    public static Boolean hasSimCard(Context context) {
    	 
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Boolean result = false;
        // Only SIM_STATE_READY counts as having a SIM; locked, unknown, absent and all other
        // states give false.
        switch(tm.getSimState()){
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
            	result = false;
                break;
            case TelephonyManager.SIM_STATE_READY:
            	result = true;
                break;
            default:
            	result = false;
        }
        return result;

    }
      
}
