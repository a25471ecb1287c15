/*
 * Shows one banner image and opens a web page when it is tapped. getInstance stores the image
 * address in the fragment's argument bundle, and onCreateView later reads it back. onCreateView
 * then loads the image through the shared image loader, with placeholder, empty-address and
 * failure pictures plus memory and disk caching. It also attaches a click handler that starts
 * WebActivity. Create the fragment through getInstance so the arguments exist before the view is
 * built.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;

@SuppressLint("ValidFragment")
public class ServiceTopFragment extends Fragment {
	private View view;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader loader;
	private DisplayImageOptions option;
	private ImageView img;

	/**
	 * Arguments set here are kept when the system re-creates the fragment, unlike constructor
	 * fields; the "path" key is what onCreateView reads back.
	 */
	public static final ServiceTopFragment getInstance(String path) {
		ServiceTopFragment sf = new ServiceTopFragment();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		sf.setArguments(bundle);
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.item_service_top, null);
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		img = (ImageView) view.findViewById(R.id.service_top);

		String path = this.getArguments().getString("path");
		loader.displayImage(path, img, option, animateFirstListener);
		// Read once when the view is built and captured by the listener below, so the page opened
		// is fixed for this view.
		final String tag = this.getArguments().getString("key");
		// A tap opens the banner's page, handed on under "key"
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", tag);
				intent.putExtra("lastPageTitle", "主页");
				startActivity(intent);
			}
		});

		return view;
	}

}
