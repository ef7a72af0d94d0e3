/*
 * Activity that shows one recommended app as a large image. onCreate configures the shared
 * DDImageCenter and asks NetCenter for the recommendation, and the reply arrives through
 * MessageCenter in getMessage. initImage then shows a cached or default bitmap and makes a tap on
 * the image start a download of that AppItem through DownLoadHandler.
 */
package com.ellemex.adsdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ellemex.adsdk.R;
import com.ellemex.adsdk.download.DownLoadHandler;
import com.ellemex.adsdk.image.DDImageCenter;
import com.ellemex.adsdk.image.ImageLoaderHandler;
import com.ellemex.adsdk.message.BaseMessage;
import com.ellemex.adsdk.message.MessageCenter;
import com.ellemex.adsdk.message.MessageListenerDelegate;
import com.ellemex.adsdk.message.MessageWithObject;
import com.ellemex.adsdk.model.AppItem;
import com.ellemex.adsdk.network.NetCenter;

public class RecommendActivity extends Activity implements
		MessageListenerDelegate {
	public static final String TAG = "Recommend";
	
	private ImageView image, close;
	
	/**
	 * Placeholder until the recommendation message replaces it; the click handler is only attached
	 * after that.
	 */
	private AppItem item = new AppItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.adsdk_ad_dialog);

		// These values are set on a singleton, so they affect every screen that uses
		// DDImageCenter.
		DDImageCenter.getInstance().setDefaultImage(BitmapFactory
				.decodeResource(getResources(), R.drawable.adsdk_default_icon));
		DDImageCenter.getInstance().setImageRootFolder(Environment.getExternalStorageDirectory().getPath() + "/DudaoSDK/icon");

		image = (ImageView) findViewById(R.id.ad_image);
		close = (ImageView) findViewById(R.id.ad_close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);

		NetCenter.getInstance().getRecommendAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		MessageCenter.getInstance().registerListener(this,
				"MSG_PKMY_GET_RECOMMEND_AD");
	}

	@Override
	public void onDestroy() {
		MessageCenter.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	private void initImage() {
		System.out.println(item.app_name);
		 // The view is registered under this key before the lookup. For example, app_name Farm
		 // gives key icon/big_img_Farm and image name big_img_Farm in folder icon.
		 String key = "icon/big_img_" + item.app_name;
		 ImageLoaderHandler.getInstance().getImageViewMap().addImageViewValues(key,image);
		
		 Bitmap bitmap = DDImageCenter.getInstance().getImage(ImageLoaderHandler.getInstance(),
						"big_img_" + item.app_name,"icon",item.big_icon_url);
		
		 // On a cache hit the bitmap is set and the registration removed. Otherwise the default
		 // image shows and the view stays registered under key, where ImageLoaderHandler can find
		 // it.
		 if (bitmap != null) {
			 image.setImageBitmap(bitmap);
			 ImageLoaderHandler.getInstance().getImageViewMap().removeImageViewValues(image, key);
		 } else {
			 image.setImageBitmap(DDImageCenter.getInstance().getDefaultImage());
		 }

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the item field at click time, so it uses the latest recommendation
				// received.
				Message msg = new Message();
				msg.what = DownLoadHandler.HANDLER_MSG_BEGIN;
				Bundle bundle = new Bundle();
				bundle.putSerializable("app_item", item);
				msg.setData(bundle);
				DownLoadHandler.getInstance().sendMessage(msg);
			}

		});
	}

	@Override
	public void onListenerExit() {
		
	}

	@Override
	public void getMessage(BaseMessage message) {
		MessageWithObject msg = (MessageWithObject) message;
		
		if (msg.getMsgId().equals("MSG_PKMY_GET_RECOMMEND_AD"))
		{
			// A second recommendation replaces item and repeats initImage on the same view.
			item = (AppItem)msg.getObject();
			
			initImage();
		}
	}

}
