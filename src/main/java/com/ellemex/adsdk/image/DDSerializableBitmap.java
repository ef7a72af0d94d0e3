package com.ellemex.adsdk.image;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DDSerializableBitmap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Bitmap image = null;
	public DDSerializableBitmap(Bitmap image) {
		this.image = image;
	}
	
	public void setImage(Bitmap image) {
		this.image = image ;
	}
	
	public Bitmap getImage() {
		return this.image ;
	}
}
