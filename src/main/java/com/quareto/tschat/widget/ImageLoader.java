/*
 * Process-wide image helper. getInstance creates one instance on first use, and its constructor
 * configures the Universal Image Loader singleton with a 10 MB disk cache (10 * 1024 * 1024 =
 * 10485760 bytes), MD5-named cache files and last-in-first-out task order. displayImage loads
 * through Glide, while displayImageWithListener goes through Universal Image Loader with memory
 * and disk caching.
 */
package com.quareto.tschat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;

public class ImageLoader{
	static ImageLoader instance;

	static com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory but
	 * drops the alpha channel.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像缓存质量策略
			.build();

	/**
	 * Only the first call's context is used; later calls return the stored instance whatever
	 * context they pass.
	 */
	public static ImageLoader getInstance(Context context){
		if(instance == null){
			instance = new ImageLoader(context);
		}
		return instance;
	}


	ImageLoader(Context context){
		initImageLoader(context);
	}

	private void  initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(10 * 1024 * 1024)
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

		imageLoader.init(config);
	}
	public void displayImage(String path,ImageView view) {
		// A null path does nothing, and the view keeps its current image.
		if(path==null){

		}else if(path.indexOf("storage")!=-1&&path.indexOf("emulated")!=-1){
			// Update View for file.
			view.setTag(null);
			Glide.with(BaseApplication.getContext())
					.load("file://" + path)
					.dontAnimate()
					.into(view);
		}else{
			// Glide keeps its request in the view's tag and rejects a view whose tag holds another
			// object, so the tag is cleared first in both branches.
			view.setTag(null);
			Glide.with(BaseApplication.getContext())
					.load(path)
					.dontAnimate()
					.into(view);
		}
	}

	/**
	 * Loads through Universal Image Loader with displayOptions and reports loading events to
	 * listener.
	 */
	public void displayImageWithListener(String path,ImageView view,com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		imageLoader.displayImage(path,view,displayOptions,listener);
	}



}
