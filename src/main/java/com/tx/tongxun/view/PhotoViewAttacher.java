package com.tx.tongxun.view;

import android.widget.ImageView;

/**
 * 给 ImageView 加上手势缩放的 PhotoViewAttacher（chrisbanes PhotoView 库）。页面只用到它的
 * OnPhotoTapListener（单击图片时回调，x、y 为点在图片上的相对位置 0～1），这个接口继承自库里的类。
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
