// The README's start: the game activity is started by its host, and here the host is
// Robolectric. Starts the backend stand-in, points server.address at it, creates, starts
// and resumes the game activity, and idles the main looper until the start-up exchanges
// with the server are done, printing the log as it goes and what the server received.
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;

import com.ellemex.MuchangWar.qudoo.MuchangWar;
import com.ellemex.adsdk.AdWallSdkUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		BackendServer server = BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Robolectric.buildActivity(MuchangWar.class).create().start().resume();

		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !(AdWallSdkUtil.getMachineID() != -1 && uploadInfoSent(server))) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// let the reply to uploadInfo, the last start-up request, be handled
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== ad wall: address " + AdWallSdkUtil.getAddress() + ", open " + AdWallSdkUtil.isOpen()
				+ ", machine id " + AdWallSdkUtil.getMachineID());
		System.out.println("== the server received:");
		for (JSONObject request : server.received()) {
			System.out.println("   " + request.optString("ctrl") + "." + request.optString("method")
					+ " machine_id=" + request.opt("machine_id"));
		}
	}

	private static boolean uploadInfoSent(BackendServer server) {
		for (JSONObject request : server.received()) {
			if ("uploadInfo".equals(request.optString("method"))) {
				return true;
			}
		}
		return false;
	}
}
