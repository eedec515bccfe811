/*
 * Supplies an image view with its size, dimension resource ids, default drawable and image source.
 */
package com.vn.daltenor.iinterface;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IImageView {
	
	int realWidth();
	
	int realHeight();
	
    int widthDimenResourceId();

    int heightDimenResourceId();
    
    Drawable defaultImage();
    
    String imageSource();
    
    ImageView provide();
}
