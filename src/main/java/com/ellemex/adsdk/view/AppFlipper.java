/*
 * Shows up to three app promotion images in an auto-flipping ViewFlipper, with a label and a
 * download button for the image in front. setAppItem must be called first: it pads the list to
 * three entries, loads the animations and images, and starts flipping. Horizontal flings step
 * forward or back. When an in-animation ends, TextChangeListener moves the 1-based count and
 * updates the label, and the download button reports list entry count - 1 to the callback.
 */
package com.ellemex.adsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellemex.adsdk.R;
import com.ellemex.adsdk.callback.AppListCallback;
import com.ellemex.adsdk.image.DDImageCenter;
import com.ellemex.adsdk.image.ImageLoaderHandler;
import com.ellemex.adsdk.model.AppItem;

import java.util.ArrayList;

public class AppFlipper extends LinearLayout 
implements GestureDetector.OnGestureListener, View.OnTouchListener
{
	private ViewFlipper flipper;
	private ImageView[] images;
	private TextView text;
	private Button download;
	private Animation left_in_animation;
	private Animation left_out_animation;
	private Animation right_in_animation;
	private Animation right_out_animation;
	private GestureDetector detector;
	private Context context;
	private ArrayList<AppItem> list;
	private AppListCallback callback;
	/**
	 * 1-based index of the shown entry, kept in 1..3 by TextChangeListener.
	 */
	private int count = 1;
	/**
	 * The layout is inflated into this view and the gesture detector made with it, so a touch
	 * before setAppItem is handled too.
	 */
	public AppFlipper(Context context ,AttributeSet set)
	{
		super(context,set);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.adsdk_app_flipper, this,true);
		detector = new GestureDetector(getContext(), this);
	}
	
	public void setAppItem(ArrayList<AppItem> l,AppListCallback c)
	{
		// Copies the list so padding leaves the caller's list untouched; with fewer than three
		// items the first one repeats, e.g. [A] becomes [A, A, A], and an empty list makes
		// l.get(0) throw.
		list = new ArrayList<AppItem>(l);
		while(list.size() < 3)
			list.add(l.get(0));
		callback = c;
		initView();
	}
	
	private void initView()
	{
		left_in_animation = AnimationUtils.loadAnimation(context, R.anim.adsdk_push_left_in);
		left_out_animation = AnimationUtils.loadAnimation(context, R.anim.adsdk_push_left_out);
		right_in_animation = AnimationUtils.loadAnimation(context, R.anim.adsdk_push_right_in);
		right_out_animation = AnimationUtils.loadAnimation(context, R.anim.adsdk_push_right_out);
		flipper = (ViewFlipper)findViewById(R.id.view_flipper);
		text = (TextView)findViewById(R.id.tv_flipper_name);
		download = (Button)findViewById(R.id.btn_flipper_download);
		images = new ImageView[list.size()];
		for(int i = 0 ; i < list.size() ; i ++)
		{
			// Assumes the image ids follow img_flipper_1 in order, one per list entry.
			images[i] = (ImageView)findViewById(R.id.img_flipper_1 + i);
			downloadImage(list.get(i),images[i]);
		}
		flipper.setInAnimation(left_in_animation); // Set in 
		flipper.setOutAnimation(left_out_animation); // Set out

		flipper.setAutoStart(true);
		flipper.startFlipping();
		// The label starts on the first entry, matching the initial count of 1.
		text.setText(list.get(0).app_name);
		flipper.setOnTouchListener(this);
		flipper.setLongClickable(true);
		download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
                // count is 1-based, so index count - 1 is the item whose name the label shows.
                callback.pressDownload(list.get(count - 1), count - 1);		   
			}
		});
		left_in_animation.setAnimationListener(new TextChangeListener());
		right_in_animation.setAnimationListener(new TextChangeListener());
		download.setVisibility(View.VISIBLE);
	} 
	private void downloadImage(AppItem item,ImageView img)
	{
		//异步加载
		String keyString = "icon/big_img_"+item.app_name; 
		ImageLoaderHandler.getInstance().getImageViewMap().addImageViewValues(keyString,img);
		Bitmap bitmap = DDImageCenter.getInstance().getImage(ImageLoaderHandler.getInstance(), "big_img_"+item.app_name, "icon", item.big_icon_url);
		if(bitmap != null)
		{
			img.setImageBitmap(bitmap);
			ImageLoaderHandler.getInstance().getImageViewMap().removeImageViewValues(img,keyString);
		}
		else
		{
			img.setImageBitmap(DDImageCenter.getInstance().getDefaultImage());
		}
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
	{
		// Auto flipping is paused for the manual step and restarted in each branch below; the
		// result is always false.
		flipper.stopFlipping();
		System.out.println("onFling");
		// Start X minus end X must exceed 5 pixels either way: start 200 and end 120 gives 80, so
		// the next view shows; a gap of 5 or less leaves the view as it is.
		if(e1.getX() - e2.getX() > 5)
		{ // Fling left
			flipper.setInAnimation(left_in_animation); 
			flipper.setOutAnimation(left_out_animation); 
			flipper.showNext();
		}
		else if(e1.getX() - e2.getX() < -5)
		{
			flipper.setInAnimation(right_in_animation); 
			flipper.setOutAnimation(right_out_animation); 
			flipper.showPrevious(); 
			// auto-flipping goes forward again, so it gets the left animations back
			flipper.setInAnimation(left_in_animation); 
			flipper.setOutAnimation(left_out_animation); 
		}
		else
		{
			flipper.startFlipping();
			return false;
		}

		flipper.startFlipping();

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (v.getId() == R.id.view_flipper)
		{
			Log.i("test", "onTouch");
			// Touches on the flipper go to the gesture detector, which calls onFling back on this
			// object.
			return detector.onTouchEvent(event);
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches on the layout itself go to the detector first and fall back to the default
		// handling when the detector doesn't consume them.
		if(detector.onTouchEvent(event))
			return true;
		return super.onTouchEvent(event);
	}
	private class TextChangeListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationStart(Animation animation) 
		{
			
		}

		@Override
		public void onAnimationEnd(Animation animation) 
		{
			// Only the two in-animations carry this listener, so count moves once per flip:
			// forward from 3 wraps to 1, and back from 1 wraps to 3.
			if(animation.equals(left_in_animation))
			{
				count ++;
				if(count > 3)
				{
					count = 1;
				}
			}
			if(animation.equals(right_in_animation))
			{
				count --;
				if(count  == 0)
				{
					count = 3;
				}
			}
			text.setText(list.get(count - 1).app_name);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}
	}
}
