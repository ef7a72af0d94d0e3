// The README's start: the game activity is started by its host, and here the host is
// Robolectric. GameHost starts the backend stand-in, points server.address at it, creates,
// starts and resumes the game activity, and idles the main looper until the start-up
// exchanges with the server are done; this prints the log as it goes and what the server
// received.
import com.ellemex.MuchangWar.qudoo.GameHost;
import com.ellemex.adsdk.AdWallSdkUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GameStart extends GameHost {

	@Test
	public void start() throws Exception {
		// Robolectric writes each log line to stdout as it is logged.
		ShadowLog.stream = System.out;
		startGame(null);

		System.out.println("== ad wall: address " + AdWallSdkUtil.getAddress() + ", open " + AdWallSdkUtil.isOpen()
				+ ", machine id " + AdWallSdkUtil.getMachineID());
		System.out.println("== the server received:");
		for (JSONObject request : server.received()) {
			// A missing ctrl or method prints as "" through optString. A missing machine_id prints
			// as "null" through opt.
			System.out.println("   " + request.optString("ctrl") + "." + request.optString("method")
					+ " machine_id=" + request.opt("machine_id"));
		}
	}
}
