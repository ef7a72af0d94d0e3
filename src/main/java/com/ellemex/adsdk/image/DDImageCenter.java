/*
 * Serves bitmaps from three sources in turn: an in-memory map keyed by folder/name, a file named
 * by the image name alone under the root folder, and a background download. getImage always
 * returns at once, with a bitmap or with null. On a miss with a URL it starts a thread that
 * fetches and decodes the image, saves the bytes to the file and caches the bitmap. The thread
 * then sends the bitmap to the given loader handler under the same key. The map and the set of
 * loading keys are guarded by the instance's lock, which keeps to one download in flight per key.
 */
package com.ellemex.adsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Images by key (folder + "/" + name): from memory, else from the file under the image root
 * folder, else downloaded once in the background and handed to the loader.
 */
public class DDImageCenter {
	public static final String TAG = "DDImageCenter";

	private static DDImageCenter m_inst = null;
	private Bitmap m_default_image = null;
	/**
	 * getImage builds every file path from this folder.
	 */
	private String m_root_folder = null;
	/**
	 * Bitmaps by folder/name key. Entries are only ever added, never removed, in this class.
	 */
	private Map<String, Bitmap> m_image_map = new HashMap<String, Bitmap>();
	/**
	 * Keys with a download thread running. startDownload adds a key, and its thread removes it
	 * when it ends, whether or not the download worked.
	 */
	private Set<String> m_loading_keys = new HashSet<String>();

	public static synchronized DDImageCenter getInstance() {
		if (m_inst == null) {
			m_inst = new DDImageCenter();
		}
		return m_inst;
	}

	private DDImageCenter() {
	}

	public void setDefaultImage(Bitmap image) {
		m_default_image = image;
	}

	public Bitmap getDefaultImage() {
		return m_default_image;
	}

	public void setImageRootFolder(String folder) {
		m_root_folder = folder;
		new File(folder).mkdirs();
	}

	public Bitmap getImage(Handler loader, String name, String folder, String url) {
		// The memory key includes the folder, while the file on disk is named by name alone under
		// the root.
		String key = folder + "/" + name;
		// Only the map lookups hold the lock, so the file decode below runs without blocking other
		// callers.
		synchronized (this) {
			Bitmap image = m_image_map.get(key);
			if (image != null) {
				return image;
			}
		}
		File file = new File(m_root_folder, name);
		if (file.exists()) {
			Bitmap image = BitmapFactory.decodeFile(file.getPath());
			// A file that fails to decode falls through to a download, which overwrites it if the
			// new bytes decode.
			if (image != null) {
				synchronized (this) {
					m_image_map.put(key, image);
				}
				return image;
			}
		}
		// With a null URL, a miss just returns null and starts nothing.
		if (url != null) {
			startDownload(loader, key, file, url);
		}
		return null;
	}

	private synchronized void startDownload(final Handler loader, final String key, final File file, final String url) {
		// add returns false when the key is already loading, so repeat calls during a download
		// start no second thread.
		if (!m_loading_keys.add(key)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap image = null;
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(new HttpGet(url));
					// The whole body is read before the status is checked, and the connection
					// manager is shut down straight after.
					byte[] data = EntityUtils.toByteArray(response.getEntity());
					client.getConnectionManager().shutdown();
					// Only a 200 body is decoded. Any other status leaves image null, so nothing
					// is saved or cached and the loader gets no message.
					if (response.getStatusLine().getStatusCode() == 200) {
						image = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
					if (image != null) {
						// The bytes go to disk only after they decode, so a later getImage can
						// read the file back.
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "image download failed: " + url, e);
				}
				// The key is cleared even after a failure, so a later getImage with a URL tries
				// the download again.
				synchronized (DDImageCenter.this) {
					m_loading_keys.remove(key);
					if (image != null) {
						m_image_map.put(key, image);
					}
				}
				if (image != null) {
					// The loader's message carries the key and the wrapped bitmap in its bundle,
					// under key and bitmap.
					Message msg = loader.obtainMessage(ImageLoaderHandler.MSG_IMAGE_LOADED);
					Bundle bundle = new Bundle();
					bundle.putString("key", key);
					bundle.putSerializable("bitmap", new DDSerializableBitmap(image));
					msg.setData(bundle);
					loader.sendMessage(msg);
				}
			}
		}.start();
	}
}
