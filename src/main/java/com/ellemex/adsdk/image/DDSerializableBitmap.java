/*
 * Wraps an Android Bitmap so it can go through Java serialization: writeObject and readObject
 * carry the pixels as one PNG byte array after the default fields.
 */
package com.ellemex.adsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DDSerializableBitmap implements Serializable {
	private static final long serialVersionUID = 1L;
	// Bitmap is not Serializable: it is written as PNG bytes, and read back from them
	private transient Bitmap image = null;
	public DDSerializableBitmap(Bitmap image) {
		this.image = image;
	}
	
	public void setImage(Bitmap image) {
		this.image = image ;
	}
	
	public Bitmap getImage() {
		return this.image ;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (image != null) {
			// PNG is lossless, so the quality value of 100 is ignored. A null image writes nothing
			// here, so an empty array goes into the stream.
			image.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		out.writeObject(png.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] png = (byte[]) in.readObject();
		// A zero-length array stands for a null image, as written by writeObject, so null comes
		// back as null and is never decoded.
		image = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
