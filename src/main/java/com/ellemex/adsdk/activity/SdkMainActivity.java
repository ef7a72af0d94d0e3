/*
 * Activity hosting the app list: it adds an AppListFragment to the frag_app_list container and
 * sets the shared DDImageCenter default icon and image folder.
 */
package com.ellemex.adsdk.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.ellemex.adsdk.R;
import com.ellemex.adsdk.image.DDImageCenter;

public class SdkMainActivity extends FragmentActivity { 
	private FragmentManager manager;

  public static final int NETWORK_AVALIABLE = 1;
  public static final int NETWORK_UNREACHED = 2;

  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adsdk_activity_main);
		
		manager = new FragmentManager(this);
		// commit() only schedules the add, so the image settings below are in place before the
		// fragment's views are created.
		manager.setFragment(R.id.frag_app_list, new AppListFragment());

		DDImageCenter.getInstance().setDefaultImage(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.adsdk_default_icon));
		 DDImageCenter.getInstance().setImageRootFolder(Environment.getExternalStorageDirectory().getPath() + "/DudaoSDK/icon");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}
}
