/*
 * Shows toasts and one- or two-button alert dialogs from any thread by posting messages to a
 * handler bound to the main looper. The public show methods pack their arguments into a Message
 * (what 1 is a toast, 2 a one-button alert, 3 a two-button alert). MyHandler unpacks it and builds
 * the UI on the main thread, using the context held by the single shared instance. close drops
 * that instance and its context; messages handled afterwards are ignored, and the next getInstance
 * call builds a new instance.
 */
package com.ellemex.adsdk.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellemex.adsdk.R;

public class TipCenter  
{
	public static final int TIP_TYPE_NORMAL = 0;
	public static String key = "";
	private static TipCenter m_inst = null;
	private Context m_ctx = null;
	private MyHandler m_handler = null;
	
	
	/**
	 * The context is used only when the instance is first created; later calls return the existing
	 * instance and ignore their argument.
	 */
	public static TipCenter getInstance(Context ctx)
	{
		if(m_inst == null)
		{
			m_inst = new TipCenter(ctx);
			Log.d("main", "m_inst new");
		}
		return m_inst;
	}
	
	private TipCenter(Context ctx)
	{
		// A null context leaves m_ctx null, so every message is then dropped by MyHandler.
		if(ctx != null){
			m_ctx = ctx;
		}
		m_handler = new MyHandler();
	}
	public void showAlertDialogWithOneBtn(String title,String message,String btnTxt,int type)
	{
		Message strMsg = new Message();
		strMsg.what = 2;
		strMsg.getData().putString("title", title);
		strMsg.getData().putString("message", message);
		strMsg.getData().putString("btnTxt", btnTxt);
		strMsg.getData().putInt("type", type);
		// The handler is rebuilt when it is null, so a call after close still posts; with m_ctx
		// cleared, nothing is shown.
		if(m_handler == null)
		{
			m_handler = new MyHandler();
		}
		m_handler.sendMessage(strMsg);
	}
	public void showAlertDialogWithTwoBtn(String title,String message,String btnTxtLeft,String btnTxtRight,int type)
	{
		Message strMsg = new Message();
		strMsg.what = 3;
		strMsg.getData().putString("title", title);
		strMsg.getData().putString("message", message);
		strMsg.getData().putString("btnTxtLeft", btnTxtLeft);
		strMsg.getData().putString("btnTxtRight", btnTxtRight);
		strMsg.getData().putInt("type", type);
		if(m_handler == null)
		{
			m_handler = new MyHandler();
		}
		m_handler.sendMessage(strMsg);
	}

	
	//单个btn弹价框
	private void showAlert(String title, String message, String btnTxt,int type)
	{
			if(m_ctx != null)
			{
				// Back presses are consumed and the dialog isn't cancelable, so only the button
				// closes it; the type is kept as the button's tag and not read in this class.
				View v = LayoutInflater.from(m_ctx).inflate(R.layout.adsdk_one_btn_alert_layout, null);
				AlertDialog.Builder builder =   new AlertDialog.Builder( m_ctx);
				final AlertDialog ad = builder.create();
				ad.setView(v);
				
				//监听按键响应,主要用于拦击SHOW 状态下的手机back事件
				ad.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						switch (keyCode)
						{
							case KeyEvent.KEYCODE_BACK:
								return true;
						}
						return false;
					}
				});
				ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						dialog.dismiss();
					}
				});
					ad.setCancelable(false);
				if(title != null){
					TextView tv_pop_title = (TextView) v.findViewById(R.id.alert_title);
					tv_pop_title.setText(title);
				}
				if(message != null)
				{
					TextView tv_pop_message = (TextView) v.findViewById(R.id.alert_message);
					// The message is parsed as HTML here, while the two-button alert sets it as
					// plain text.
					tv_pop_message.setText(Html.fromHtml(message));
				}
				
				TextView btn = (TextView) v.findViewById(R.id.alert_quit_button);
				btn.setText(btnTxt);
				btn.setTag(type);
				btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						ad.dismiss();
					}
				});		
				
				ad.setInverseBackgroundForced(true);
				Log.v("TipCenter", "showAlert");
				// Any exception from show, such as one from a context whose window is gone, is
				// logged and the dialog is dropped.
				try{
					ad.show();
				}catch(Exception e)
				{
					e.printStackTrace();
					Log.v("TipCenter", "showAlert error");
					
				}
			}
	}
	
	//双btn弹出框
	  private void showAlert(String title, String message, String btnTxtLeft, String btnTxtRight,int type) 
	  {
			Log.v("TipCenter", "showAlert");
			// There is no null check on m_ctx here: this runs only from MyHandler, which returns
			// first when m_ctx is null.
			View v = LayoutInflater.from(m_ctx).inflate(R.layout.adsdk_two_btn_alert_layout, null);
		  final AlertDialog.Builder builder =   new AlertDialog.Builder( m_ctx);
		  final AlertDialog ad = builder.create();
		  ad.setView(v);
		  ad.setOnKeyListener(new DialogInterface.OnKeyListener()
		  {
			  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			  {
				  switch (keyCode)
				  {
					case KeyEvent.KEYCODE_BACK:
						return true;
					}
					return false;
				}
			});
		 ad.setCancelable(false);
		 ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
			
			
		  if(title != null){
			  TextView tv_pop_title = (TextView) v.findViewById(R.id.alert_title);
			  tv_pop_title.setText(title);
		  }
		  if(message != null)
		  { 
			  TextView tv_pop_message = (TextView) v.findViewById(R.id.alert_message);
			  tv_pop_message.setText(message);
		  }
		  // Both buttons only dismiss the dialog, so either one closes it the same way.
		  TextView btnLeft = (TextView) v.findViewById(R.id.alert_btn_left);
		  btnLeft.setText(btnTxtLeft);
		  btnLeft.setTag(type);
		  btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				ad.dismiss();
			}
		  }); 
		  TextView btnRight = (TextView) v.findViewById(R.id.alert_btn_right);
		  btnRight.setText(btnTxtRight);
		  btnRight.setTag(type);
		  btnRight.setOnClickListener(new View.OnClickListener()
		  {
			@Override
			public void onClick(View arg0) 
			{
				ad.dismiss();
			}
		  }); 
		  ad.setInverseBackgroundForced(true);
		  try{
			  ad.show();
		  }catch(Exception e)
		  {
			  e.printStackTrace();
			  Log.v("TipCenter", "showAlert error");
		  }
		  
	  }
  

	public void showToast(String msg)
	{
		Message strMsg = new Message();
		strMsg.what = 1;
		// The text travels in obj rather than in the bundle and is cast back to String in
		// MyHandler.
		strMsg.obj = msg;
		if(m_handler == null)
		{
			m_handler = new MyHandler();
		}
		m_handler.sendMessage(strMsg);		
	}
	
	public void close()
	{
		// Clearing m_ctx makes MyHandler drop messages still queued for this instance.
		m_inst = null;
		m_ctx = null;
		m_handler = null;
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler
	{
		public MyHandler()
		{
			// Binding to the main looper lets the show methods be called from any thread while the
			// dialogs and toasts are still built on the UI thread.
			super(Looper.getMainLooper());
		}

		public void handleMessage(Message msg)
		{
			if(m_ctx == null)
			{
				return ;
			}
			
			switch(msg.what)
			{
			case 1:
				
				Toast toast = Toast.makeText(m_ctx, (String)msg.obj, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
				
			case 2:
				
				showAlert(msg.getData().getString("title"),
						msg.getData().getString("message"),
						msg.getData().getString("btnTxt"),
						msg.getData().getInt("type"));
				break;
			case 3:
				
				showAlert(msg.getData().getString("title"),
						msg.getData().getString("message"),
						msg.getData().getString("btnTxtLeft"),
						msg.getData().getString("btnTxtRight"),
						msg.getData().getInt("type"));
				break;
				
			// Unknown what values fall through to here and are ignored.
			default:
				break;
			}
		}
	}

}
