package com.ellemex.adsdk.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the bitmaps that DDImageCenter loads in the background and shows each one in every
 * image view bound to its key; those bindings then end.
 */
public class ImageLoaderHandler extends Handler {
	public static final int MSG_IMAGE_LOADED = 1;

	private static ImageLoaderHandler m_inst = null;
	private ImageViewMap m_image_view_map = new ImageViewMap();

	public static synchronized ImageLoaderHandler getInstance() {
		if (m_inst == null) {
			m_inst = new ImageLoaderHandler();
		}
		return m_inst;
	}

	private ImageLoaderHandler() {
		// Bound to the main looper, so handleMessage and setImageBitmap always run on the UI
		// thread.
		super(Looper.getMainLooper());
	}

	public ImageViewMap getImageViewMap() {
		return m_image_view_map;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MSG_IMAGE_LOADED) {
			return;
		}
		String key = msg.getData().getString("key");
		DDSerializableBitmap bitmap = (DDSerializableBitmap) msg.getData().getSerializable("bitmap");
		// takeImageViews removes the binding, so each view is set once per load. A key with no
		// views gives an empty list.
		for (ImageView view : m_image_view_map.takeImageViews(key)) {
			view.setImageBitmap(bitmap.getImage());
		}
	}

	public static class ImageViewMap {
		private Map<String, List<ImageView>> m_views = new HashMap<String, List<ImageView>>();

		/** Binds the view to this key alone: a view bound again, as a recycled row is, leaves its earlier key. */
		public synchronized void addImageViewValues(String key, ImageView view) {
			// Iterates over a copy of the keys, because removeImageViewValues can drop entries
			// from the map.
			for (String bound : new ArrayList<String>(m_views.keySet())) {
				removeImageViewValues(view, bound);
			}
			List<ImageView> views = m_views.get(key);
			if (views == null) {
				views = new ArrayList<ImageView>();
				m_views.put(key, views);
			}
			views.add(view);
		}

		public synchronized void removeImageViewValues(ImageView view, String key) {
			List<ImageView> views = m_views.get(key);
			if (views != null) {
				views.remove(view);
				// Empty lists are dropped, so no key stays in the map without views.
				if (views.isEmpty()) {
					m_views.remove(key);
				}
			}
		}

		/**
		 * Never returns null.
		 */
		synchronized List<ImageView> takeImageViews(String key) {
			List<ImageView> views = m_views.remove(key);
			return views == null ? new ArrayList<ImageView>() : views;
		}
	}
}
