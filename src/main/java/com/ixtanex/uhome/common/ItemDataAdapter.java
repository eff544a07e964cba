/*
 * Base list adapter that holds paging state and an image loader for lists of BarOrThemeInfo
 * entries. The constructor stores the context and inflater, then builds an ImageFetcher with a
 * memory and disk cache under the .images directory. The paging fields (request page,
 * no-more-items flag, add-more-in-progress flag) and the handler are only stored and returned
 * here, for callers to read and update between loads. As written, the four BaseAdapter methods
 * report zero rows and return no views.
 */
package com.ixtanex.uhome.common;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.barui.store.util.ImageCache;
import com.ixtanex.uhome.barui.store.util.ImageFetcher;

import java.util.ArrayList;

public class ItemDataAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = ".images";
	private Handler handler = null;
	private ArrayList<BarOrThemeInfo> mBarOrThemeInfoList = null;
	private boolean mNoMoreItemFlag;
	private boolean mAddMoreDoing;
	private int requestPage;
	
	
	/**
	 * requestPage starts at 1 and both flags start false. initCache must run after mContext is
	 * assigned, because it reads getContext() to build the cache parameters and the fetcher.
	 */
	public ItemDataAdapter( Context context ){
		mContext = null;
		handler = null;
		mBarOrThemeInfoList = null;
		mNoMoreItemFlag = false;
		mAddMoreDoing = false;
		requestPage = 1;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initCache();
	}
	
	
    public LayoutInflater getLayoutInflater(){
    	return mInflater;
    }
    
	public ImageFetcher getImageFetcher(){
    	return mImageFetcher;
    }
    
    public void setImageFetcher( ImageFetcher imageFetcher ){
    	mImageFetcher = imageFetcher;
    }
    
    public Context getContext(){
		return mContext;
	}
	
	public void setHandler( Handler handler ){
		this.handler = handler;
	}
	
	public void setRequestPage( int value ){
		requestPage = value;
	}
	
	public int getRequestPage(){
		return requestPage;
	}
	
	public Handler getHandler(){
		return this.handler;
	}
	
	public ArrayList<BarOrThemeInfo> getBarOrThemeInfoList(){
	    return this.mBarOrThemeInfoList;
	}
	
	/**
	 * Creates the list only on the first call, so later calls keep the entries already added.
	 * Until this runs, getBarOrThemeInfoList returns null.
	 */
	public void createBarOrThemeInfoList(){
	    if ( mBarOrThemeInfoList == null ) {
	      mBarOrThemeInfoList = new ArrayList<BarOrThemeInfo>();
	    }
	}
	
	public void setNoMoreItemFlag( boolean value ){
	    mNoMoreItemFlag = value;
	}
	
	public void setAddMoreDoing( boolean value ){
	    mAddMoreDoing = value;
	}
	
	public boolean getNoMoreItemFlag(){
			return mNoMoreItemFlag;
	}
	
	public boolean getAddMoreDoing(){
	    return mAddMoreDoing;
	}
	
	private void initCache(){
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getContext(), IMAGE_CACHE_DIR);
        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(getContext(),0,0);
        mImageFetcher.addImageCache(cacheParams);
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
