package com.ellemex.adsdk.installer;

import android.app.Activity;
import android.os.Bundle;

import com.ellemex.adsdk.model.AppItem;

/**
 * Opened from the finished-download notification: hands the apk to the system installer.
 */
public class AppInstallerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppItem item = (AppItem) getIntent().getSerializableExtra("app_item");
		// Without the extra nothing is installed. The activity finishes in every case.
		if (item != null) {
			PackageUtil.packageInstall(this, item.apk_name);
		}
		finish();
	}
}
