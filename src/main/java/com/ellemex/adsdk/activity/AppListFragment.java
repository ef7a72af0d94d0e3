/*
 * Fragment that shows a list of AppItems. onCreateView requests the list from NetCenter when a
 * network is present, and results come back through MessageCenter to getMessage. The app-list
 * message builds the adapter and triggers the flipper request. The flipper message keeps only
 * entries already in the list for the header flipper. Item taps go to DownLoadHandler as
 * begin-download messages.
 */
package com.ellemex.adsdk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellemex.adsdk.AdWallSdkUtil;
import com.ellemex.adsdk.R;
import com.ellemex.adsdk.callback.AppListCallback;
import com.ellemex.adsdk.download.DownLoadHandler;
import com.ellemex.adsdk.message.BaseMessage;
import com.ellemex.adsdk.message.MessageCenter;
import com.ellemex.adsdk.message.MessageListenerDelegate;
import com.ellemex.adsdk.message.MessageWithObject;
import com.ellemex.adsdk.model.AppItem;
import com.ellemex.adsdk.network.NetCenter;
import com.ellemex.adsdk.view.AppAdapter;
import com.ellemex.adsdk.view.AppFlipper;

import java.util.ArrayList;
import java.util.Iterator;

public class AppListFragment extends Fragment implements
		MessageListenerDelegate {
	public static final String TAG = "AppListFragment";
		
	private LinearLayout back;
	private ProgressDialog bar;

	private ListView app_listview;
	private AppAdapter adapter;

	/**
	 * Replaced by each app-list message; ad_list below only grows, and it is filled from items of
	 * this list.
	 */
	private ArrayList<AppItem> list = new ArrayList<AppItem>();
	private ArrayList<AppItem> ad_list = new ArrayList<AppItem>();

	private AppFlipper flipper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no network only a toast appears; bar stays null and no request is sent.
		if (AdWallSdkUtil.getNetState(getActivity()) == NetCenter.NETWORK_UNREACHED) {
			Toast.makeText(getActivity(), "无法连接网络，请检查网络设置后重试",
					Toast.LENGTH_SHORT).show();
		} else {
			bar = new ProgressDialog(getActivity());
			bar.setTitle("正在加载中，请稍候...");
			bar.show();

			// The machine id may be -1 here if none has been stored yet.
			NetCenter
					.getInstance()
					.getAppList(AdWallSdkUtil.getMachineID(),
							0, 5);
		}

		View view = inflater.inflate(R.layout.adsdk_applist_fragment,container,
				false);

		back = (LinearLayout) view.findViewById(R.id.my_return_button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}

		});

		app_listview = (ListView) view.findViewById(R.id.app_listview);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listening starts in onResume and stops only in onDestroy, so messages are still
		// delivered while the fragment is paused.
		MessageCenter.getInstance().registerListener(this,
				"MSG_PKMY_GET_APP_LIST");
		MessageCenter.getInstance().registerListener(this,
				"MSG_PKMY_GET_FLIPPER_LIST");
	}

	@Override
	public void onDestroy() {
		MessageCenter.getInstance().removeListener(this);
		super.onDestroy();
	}

	public void init() {
		// Must run after onCreateView, because it needs app_listview, getView() and the progress
		// dialog; the flipper field it sets is used by the flipper-list branch.
		adapter = new AppAdapter(getActivity(), list,
				new AppListCallbackImp());
		app_listview.setAdapter(adapter);

		flipper = (AppFlipper) getView().findViewById(R.id.app_scroll_header);

		bar.dismiss();
	}

	@Override
	public void onListenerExit() {

	}

	@Override
	public void getMessage(BaseMessage message) {

		MessageWithObject msg = (MessageWithObject) message;

		if (msg.getMsgId().equals("MSG_PKMY_GET_APP_LIST")) {
			list = (ArrayList<AppItem>) msg.getObject();

			init();

			// The flipper list is requested only while ad_list is empty, after an app list has
			// arrived, so it can be matched against list.
			if (ad_list.isEmpty()) {
				NetCenter.getInstance().getAdList();
			}
		} else if (msg.getMsgId().equals("MSG_PKMY_GET_FLIPPER_LIST"))
		{
			ArrayList<AppItem> temp = (ArrayList<AppItem>) msg.getObject();

			if (!temp.isEmpty()) {
				Iterator<AppItem> iter = temp.iterator();

				while (iter.hasNext()) {
					AppItem app = iter.next();

					// Matching uses AppItem.equals through indexOf, and the instance from list,
					// not the one from the message, is added. For example, with list [A,B,C] and a
					// message [C,X], only C is added.
					int index = list.indexOf(app);

					if (index > -1) {
						ad_list.add(list.get(index));
					}
				}

				flipper.setAppItem(ad_list, new AppListCallbackImp());
			}
		} else if (msg.getMsgId().equals("MSG_PKMY_DOWNLOAD_APP"))
		{

			// Finds the first item with that package name; the loop only prints it.
			String package_name = msg.getObject().toString();

			Iterator<AppItem> iter = list.iterator();

			while (iter.hasNext()) {
				AppItem item = iter.next();

				if (package_name.equals(item.package_name)) {
					System.out.println(package_name);

					break;
				}

			}

		}

	}

	/**
	 * Turns a tap into a HANDLER_MSG_BEGIN message whose Bundle holds the AppItem under app_item,
	 * which requires AppItem to be Serializable.
	 */
	private class AppListCallbackImp implements AppListCallback {
		@Override
		public void pressDownload(AppItem item, int pos) {
			Message msg = new Message();
			msg.what = DownLoadHandler.HANDLER_MSG_BEGIN;
			Bundle bundle = new Bundle();
			bundle.putSerializable("app_item", item);
			msg.setData(bundle);
			DownLoadHandler.getInstance().sendMessage(msg);
		}
	}

}
