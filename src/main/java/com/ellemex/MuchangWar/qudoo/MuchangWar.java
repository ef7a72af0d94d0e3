/*
 * Cocos2d-x host activity that loads the native game library and, in onCreate, sets up payment,
 * push, utility, ad-wall and statistics services. It forwards resume, pause and destroy to the
 * tracking and payment helpers. The ad-wall callback passes the offer score into native code,
 * starts this activity class again and shows a one-button dialog.
 */
package com.ellemex.MuchangWar.qudoo;

import adsdk.AdCallback;

import android.content.Intent;
import android.os.Bundle;

import com.ellemex.adsdk.AdSuccessCallback;
import com.ellemex.adsdk.AdWallSdkUtil;
import com.ellemex.adsdk.model.AppItem;
import com.ellemex.adsdk.view.TipCenter;
import com.ellemex.datastatisticsdk.SdkManager;
import com.igexin.slavesdk.MessageManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import common.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;

import payment.Payment;

import welritix.WelriTixUtil;

public class MuchangWar extends Cocos2dxActivity {
	static {
		// The static initializer runs when the class loads, so the library is present before
		// onCreate or any native call from this activity.
		System.loadLibrary("game");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WelriTixUtil.setContext(this);
		
		Payment.init(this);
		MobclickAgent.setDebugMode(true);
		MessageManager.getInstance().initialize(this.getApplicationContext());
		Utils.init(this);
		
		AdWallSdkUtil.init(this, new AdSuccessCallback() 
		{
			public void onActiveOfferSuccess(AppItem item) {
				AdCallback.offerActiveSuccess(item.score);
				
				// MuchangWar.this is needed here because plain this would be the anonymous
				// callback, not the activity.
				startActivity(new Intent(MuchangWar.this, MuchangWar.class));
				
				TipCenter.getInstance(MuchangWar.this).showAlertDialogWithOneBtn("通知","恭喜您获得了两个导弹", "确定", 0);
			}
		});
		
		SdkManager.initSdk(this);
		SdkManager.userLogin();
		SdkManager.uploadInfo();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		WelriTixUtil.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		WelriTixUtil.onPause();
		MobclickAgent.onPause(this);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WelriTixUtil.onExit();
		Payment.destroy();
	}
}
