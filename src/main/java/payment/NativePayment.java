/*
 * Declares native callbacks telling native code whether a purchase id succeeded or failed.
 */
package payment;

public class NativePayment {
	
	public static native boolean onSuccess(int id);
	
    public static native boolean onFailed(int id);


}
