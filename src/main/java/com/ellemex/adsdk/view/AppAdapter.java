/*
 * Binds a list of app entries to list rows: each row shows name, version and introduction, loads
 * its icon through the shared image center, and passes download button presses to the callback
 * with the item and its position. The list passed in is held, not copied, so later changes to it
 * show up once the adapter is refreshed.
 */
package com.ellemex.adsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellemex.adsdk.R;
import com.ellemex.adsdk.callback.AppListCallback;
import com.ellemex.adsdk.image.DDImageCenter;
import com.ellemex.adsdk.image.ImageLoaderHandler;
import com.ellemex.adsdk.model.AppItem;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter
{
	private LayoutInflater inflate;
	private ArrayList<AppItem> list = new ArrayList<AppItem>();
	private AppListCallback callback;
	public AppAdapter(Context context,ArrayList<AppItem> l,AppListCallback c)
	{
		this.inflate = LayoutInflater.from(context);
		this.list = l;
		callback = c;
	}
	public void handleMessage(Message msg) 
	{
		
	}
	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * Returns 0 for every position, so row ids don't tell items apart.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(final int pos, View view, ViewGroup group)
	{
		ItemView iv;
		// A new row is inflated and its child views are cached in an ItemView tag; a recycled row
		// reuses that tag, so findViewById runs once per row view.
		if(view == null)
		{
			view = inflate.inflate(R.layout.adsdk_app_adapter, null);
			iv = new ItemView();
			iv.appName = (TextView) view.findViewById(R.id.tv_app_name);
			iv.icon = (ImageView) view.findViewById(R.id.img_app_icon);
			iv.info = (TextView) view.findViewById(R.id.tv_app_info);
			iv.introduce = (TextView) view.findViewById(R.id.tv_app_introduce);
			iv.download = (Button) view.findViewById(R.id.btn_download);
			view.setTag(iv);
		}
		else
		{
			iv = (ItemView)view.getTag();
		}
		if(view != null)
		{
			final AppItem item = list.get(pos);
			
			iv.appName.setText(item.app_name);
			iv.introduce.setText(item.introduce);
			iv.info.setText(item.version);
			iv.download.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The item is read again at click time by the captured position, so the
					// callback gets whatever sits at that index when the button is pressed.
					AppItem item = list.get(pos);
					callback.pressDownload(item,pos);
				}
			});
			
			//异步加载
			String keyString = "icon/img_"+item.app_name; 
			// Binds this icon view to the key before the lookup so an async load can fill it; a
			// recycled row leaves the previous item's key.
			ImageLoaderHandler.getInstance().getImageViewMap().addImageViewValues(keyString,iv.icon);
			Bitmap bitmap = DDImageCenter.getInstance().getImage(ImageLoaderHandler.getInstance(), "img_"+item.app_name, "icon", item.icon_url);
			// A non-null result is shown at once and its binding is dropped, since nothing is left
			// to fill; on null the default image stands in and the binding stays in the map.
			if(bitmap != null)
			{
				iv.icon.setImageBitmap(bitmap);
				ImageLoaderHandler.getInstance().getImageViewMap().removeImageViewValues(iv.icon,keyString);
			}
			else
			{
				iv.icon.setImageBitmap(DDImageCenter.getInstance().getDefaultImage());
			}
		}
		return view;
	}
	
	private class ItemView
	{
		public ImageView icon;
		public TextView appName;
		public TextView info;
		public TextView introduce;
		public Button download;
	}
}
