/*
 * Shows a launcher bar item with a clock, the date and a one-line weather summary over a
 * background image chosen from the weather status, plus a web view that opens full screen on a
 * swipe in portrait. A weather refresh goes through updateWeather, which throttles requests and
 * posts initContent to the handler. initContent checks the network, asks CityRequestFromSDK for a
 * city, and then requestWeather runs WeatherRequestTask; a valid result is stored in mWeatherBean
 * and handed to WeatherInfoRequestTask. Failures set mNeedUpdateWeather, so a later connectivity
 * broadcast or the four-hour alarm retries. The two broadcast receivers are registered on attach
 * and unregistered on detach, and clock updates run only while mClockLive is set through
 * setLiveClock.
 */
package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.common.BarListItemDatabase;
import com.ixtanex.uhome.barui.common.BaseFrameLayout;
import com.ixtanex.uhome.barui.common.BaseWebView;
import com.ixtanex.uhome.barui.common.Utils;
import com.ixtanex.uhome.barui.common.WebOrWgtFullScreenLayout;
import com.ixtanex.uhome.barui.layout.DragListView;
import com.ixtanex.uhome.barui.store.BarOrThemeInfo;
import com.ixtanex.uhome.utils.NetUtil;

import java.util.Calendar;
import java.util.Locale;

public class WeatherView extends BaseFrameLayout implements View.OnTouchListener {
	private static final String TAG = "WeatherView";
	/**
	 * Id given to the time TextView; onTouch records it through Utils.setLastTouchViewId, and
	 * viewClickEvent matches it to open the alarm screen.
	 */
	private static final int TIMEVIEWID = 101;
	/**
	 * Used by needRefresh: it returns true once more than 30 minutes have passed since
	 * updateWeatherUI last ran, and always while mLastUpdateBarTime is still -1.
	 */
	private static final long MAXWEATHERUPDATEINTERVALTIME = 1800000;// 30 * 60 * 1000;//ms, 30mins
	/**
	 * Throttle window in updateWeather: a request arriving within 10 s of the last accepted one is
	 * dropped.
	 */
	private static final long MININTERVAL = 10000;//ms, 10s
	/**
	 * Used by needRematch: the bar and web view update times must differ by more than 10 minutes.
	 */
	private static final long MAXMATCHINTERVALTIME = 600000;//ms, 10mins
	/**
	 * Debounce for viewClickEvent: clicks less than one second after the last accepted click are
	 * ignored.
	 */
	private static final long TIMETEXTCLICKINTERVAL = 1000;//ms
	
	// 设置默认天气网页网址
	public static String WEB_URL_VALUE = "http://m.sohu.com/weather/?city=";
	
	/**
	 * Root row whose background is the weather image; it falls back to the loading or error
	 * drawable while there is no valid weather.
	 */
	private LinearLayout mMainLinearLayout = null;    // 主界面布局

    private LinearLayout mLeftLayout = null;    // 主界面左布局
     
    /**
     * Stays empty but has the same weight as the left column, so the text takes the left half of
     * the row.
     */
    private LinearLayout mRightLayout = null;    // 主界面右布局

    // 用于显示时间，日期，城市，天气状态和气温的控件
    private TextView mTimeTextView = null;          // 时间的TextView控件
    private TextView mDateTextView = null;          // 日期的TextView控件
    /**
     * Holds "city status temperature" as built by updateWeatherUI; clearWeatherUI empties it.
     */
    private TextView mContentTextView = null;  // 显示天气状态的TextView
     
    private Intent mUpdateIntent = null;      // 天气更新监听的Intent

    /**
     * Fired by the repeating alarm from initUpdate and received by mUpdateBroadcastReceiver as the
     * custom update action.
     */
    private PendingIntent mUpdatePendingIntent = null; // 天气更新监听的PendingIntent

    /**
     * Clock receiver for time tick, time, timezone and date changes, registered in
     * onAttachedToWindow.
     */
    private BroadcastReceiver mIntentReceiver = null;        // 时间监听
    
    /**
     * Receives the alarm's update action and connectivity changes; registered on attach,
     * unregistered on detach.
     */
    private BroadcastReceiver mUpdateBroadcastReceiver = null;        // 天气更新触发监听

    /**
     * Replaced on a timezone change; updateTime sets it to now, but the displayed text comes from
     * ToolUtils.
     */
    private Calendar mCalendar = null;    // 时间类

    /**
     * Bound to the constructing thread; receivers and updateWeather post through it, so UI changes
     * and initContent run on that thread.
     */
    private Handler mHandler = null;     // 用于实时显示时间的Handler
    
    /**
     * Gate for all clock updates; changed only through setLiveClock, which the WeatherController
     * drives.
     */
    private volatile boolean mClockLive = false;
    
    /**
     * Set when a request failed or could not start; while it is set, a connectivity broadcast with
     * a network available retries. updateWeather clears it once its throttle passes.
     */
    private volatile boolean mNeedUpdateWeather = false;
    
    /**
     * Null, or a bean with an empty city, means there is no valid weather; the background and
     * clearing helpers test this through isValidateWeather.
     */
    private WeatherBean mWeatherBean = null; //天气信息实体
    
    private BaseWebView mWebView = null;    //html5的view
    private WebOrWgtFullScreenLayout mHtmlFullScreen = null; // 顶层视图中用于全屏显示html5的部分
    /**
     * Shared controller taken from the launcher; the constructor registers this view with it, and
     * visibility changes pause or resume its clock.
     */
    private WeatherController mWeatherController = null; // 时间显示控制器 
    
    /**
     * Created on the first initContent that finds a network, then reused.
     */
    private CityRequestFromSDK mCityRequestFromSDK = null;
    
    private long mLastUpdateBarTime = -1; //barview更新时间
    /**
     * Both times are -1 until set, and clearWeatherUI resets them to -1; needRematch and
     * needRefresh compare them.
     */
    private long mLastUpdateWebviewTime = -1; //html5更新时间
    /**
     * Timestamp for the throttle in updateWeather; 0 lets the next request through.
     */
    private volatile long mLastRequestWeatherTime = 0;
    
    /**
     * Time of the last accepted click, starting at -1 so the first click always passes.
     */
    private long mLastTimeTextClick = -1; // 上次时间textview被点击的时间
    
	public WeatherView(Context context) {
		this(context, null);
	}
	public WeatherView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Order matters: the handler and receivers exist before updateWeather posts initContent, and
	 * the layouts exist before any background is set. The weather request posted here runs on the
	 * handler only after construction returns.
	 */
	public WeatherView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mHandler = new Handler();
		mUpdateIntent = new Intent("com.ixtanex.uhome.barui.layout.userlayout.weather.action.update_weather");
		mUpdatePendingIntent = PendingIntent.getBroadcast(mContext, 0, mUpdateIntent, 0);
		//用于获取系统时区对应的时间
		mCalendar = Calendar.getInstance();
		
		mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Time broadcasts are ignored while the clock is paused; when setLiveClock turns
            	// it back on, it refreshes the time and date directly.
            	if (mClockLive && intent != null) {
	                String action = intent.getAction();
	                if (action != null) {
	                    // A new instance picks up the new default timezone.
	                    if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
	                        mCalendar = Calendar.getInstance();
	                    }
	                    // Every action except the minute tick can change the date, so the date is
	                    // rechecked; a tick only refreshes the time.
	                    if (!Intent.ACTION_TIME_TICK.equals(action)) {
	                    	mHandler.post(new Runnable(){
								@Override
								public void run() {
									updateDate();
								}
	                    	});
	                    }
	                    mHandler.post(new Runnable() {
	                        public void run() {
	                            updateTime();
	                        }
	                    });
	                }
            	}
            }
        };
        
        mUpdateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	if (intent != null) {
	                String action = intent.getAction();
	                // The alarm forces a request; if the throttle drops it, the flag stays set and
	                // a later connectivity change can retry.
	                if ("com.ixtanex.uhome.barui.layout.userlayout.weather.action.update_weather".equals(action)) {
	                	mNeedUpdateWeather = true;
	                	updateWeather();
	                }
	                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
	                	// Connectivity changes only retry when an earlier attempt left the flag
	                	// set and a network is now reachable.
	                	if (mNeedUpdateWeather && checkNetwork(context)) {
	                		updateWeather();
	                	}
	                } 
            	}
            }
        };
        initMainLinearLayout();
        // Taken early; viewRightScroll fetches it again if it is still null.
        mHtmlFullScreen = ((LauncherApplication)context.getApplicationContext()).getLauncher().getWebOrWgtFullScreenLayout();
        // The error image shows until the first valid weather arrives.
        mMainLinearLayout.setBackgroundResource(R.drawable.weather_error);
        
        // The left column is added first so the time, date and weather text sit at the start of
        // the row.
        initLeftLayout(context);
        initRightLayout(context);
        
        updateWeather();
        initUpdate();
        createWebView(context);
        // After registration, syncLiveClock lets the controller set mClockLive through
        // setLiveClock.
        mWeatherController = ((LauncherApplication)context.getApplicationContext()).getLauncher().mWeatherController;
        if (mWeatherController != null) {
        	mWeatherController.mWeatherView = this;
        	mWeatherController.syncLiveClock();
        }
	}
	
	/**
	 * Only a change of value acts, and only a false-to-true change refreshes the time and date at
	 * once.
	 */
	public void setLiveClock(boolean live) {
		Log.d(TAG, "==========setLiveClock=======live:"+live+"===mClockLive:"+mClockLive);
		if (mClockLive != live) {
			mClockLive = live;
			if (mClockLive) {
				updateTime();
				updateDate();
			}
		}
	}
	
	public void updateDate() {
    	if (mClockLive && mContext != null && mDateTextView != null) {
    		// The new date string is compared with the shown text. When it changes, for example
    		// after ACTION_DATE_CHANGED at midnight, any valid old weather is cleared and a fresh
    		// request is made. The first call on an empty view always counts as a change unless
    		// dateStr is empty.
    		String dateStr = ToolUtils.getTimeDisplay(mContext);
    		CharSequence oldDateStr = mDateTextView.getText();
    		if (dateStr != null && !dateStr.equals(oldDateStr.toString())) {
    			mDateTextView.setText(dateStr);
    			//更新日期后首先天气图标与气温清空
    			clearWeatherUIIfNecessary();
    			updateWeather();
    		}
    	}
    }
	
	public void updateTime() {
    	if (mClockLive && mTimeTextView != null) {
 	       mCalendar.setTimeInMillis(System.currentTimeMillis());
 	       String timeStr = ToolUtils.getFormatNowTime("HH:mm");
 	       CharSequence oldTimeStr = mTimeTextView.getText();
 	       // setText runs only when the minute actually changes, so repeated ticks cause no
 	       // redundant relayout.
 	       if (timeStr != null && !timeStr.equals(oldTimeStr.toString())) {
	 	       mTimeTextView.setText(timeStr);
 	       }
    	}
	}
	
	//注册天气更新监听
	private void startWeatherDisplay() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixtanex.uhome.barui.layout.userlayout.weather.action.update_weather");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        if (mContext != null) {
        	// Paired with unregisterReceiver in onDetachedFromWindow, so each attach registers
        	// once.
        	mContext.registerReceiver(mUpdateBroadcastReceiver, filter);
        	Log.d(TAG, "===========reg_mUpdateBroadcastReceiver:"+mUpdateBroadcastReceiver);
        }
	}
	
	private void startTimeDisplay() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        
		if (mContext != null) {
		  mContext.registerReceiver(mIntentReceiver, filter);
		  Log.d(TAG, "==========reg_mIntentReceiver:"+mIntentReceiver);
		}
    }
	
	//初始化
    private void initContent(Context context){
    	// With no network, the view marks that an update is pending, shows the error image if no
    	// valid weather is held, and stops; the connectivity receiver retries later.
    	if (!checkNetwork(context)) {
    		mNeedUpdateWeather = true;
    		setFailLoadedWeatherBackgroundIfNecessary();
    		return;
    	}
        
    	//检查网络通过后先把天气loading背景图片显示出来
    	Log.d(TAG, "===========initContent=====NetworkOk====startInitContent====this:"+this);
    	// The loading image is shown only when no valid weather is held, so a refresh keeps the
    	// current image.
    	setLoadingWeatherBackgroundIfNecessary();
    	if (mCityRequestFromSDK == null) {
			initCityRequestFromSDK(context);
		}
		// The city arrives later through the listener set in initCityRequestFromSDK.
		mCityRequestFromSDK.requestCity();
    }
    
    //初始化city在线获取模块
    private void initCityRequestFromSDK(final Context context) {
    	// The check inside the lock creates exactly one instance; its listener keeps the context
    	// passed at first creation.
    	synchronized(this) {
    		if (mCityRequestFromSDK == null) {
    			mCityRequestFromSDK = new CityRequestFromSDK(context);
    			mCityRequestFromSDK.setCallBackListener(new CallBackListener() {
	    			@Override
	    			public void onError(int stateCode) {
	    				// A failed or non-String city lookup still requests weather, with an empty
	    				// city name.
	    				requestWeather(context, "");
	    			}
	
	    			@Override
	    			public void callBack(Object object) {
	    				// A null or non-String result falls back to an empty city name, as onError
	    				// does.
	    				if (object != null && object instanceof String) {
	    					String cityName = (String)object;
	    					requestWeather(context, cityName);
	    				}
	    				else {
	    					requestWeather(context, "");
	    				}
	    			}
	    		});
    		}
    	}
    }
    
    private boolean checkNetwork(Context context) {
    	// True for any network type other than NETWORK_UNAVAILABLE.
    	return NetUtil.getNetworkType(context) != NetUtil.NETWORK_UNAVAILABLE ? true : false;
    }
    
    //从json数据获取天气
    private void requestWeather(Context context, String cityName) {
    	Log.d(TAG, "===========requestWeather=====cityName:"+cityName);
    	CallBackListener cbl = new CallBackListener() {
			@Override
			public void callBack(Object object) {
				Log.d(TAG, "===========WeatherRequestTask=====callBack====object:"+object);
				// For a valid bean, mTemperature is cleared before WeatherInfoRequestTask starts,
				// so updateWeatherUI falls back to the first and second temperatures that
				// setWeatherBean fills.
				if (isValidateWeather(object)) {
					mWeatherBean = (WeatherBean)object;
					//使用json数据来更新
					mWeatherBean.mTemperature = null;
					// Only the constructor is called here, with this view and the city; nothing is
					// executed explicitly.
					new WeatherInfoRequestTask(WeatherView.this, mWeatherBean.mCity);
				}
				else { 
					//更新天气失败
					mNeedUpdateWeather = true;
					// The error image appears only if no valid weather is already held, so an
					// earlier good result stays on screen.
					setFailLoadedWeatherBackgroundIfNecessary();
				}
			}

			@Override
			public void onError(int stateCode) {
				mNeedUpdateWeather = true;
				setFailLoadedWeatherBackgroundIfNecessary();
			}
    	};
    	WeatherRequestTask wrt = new WeatherRequestTask(context, cityName);
    	wrt.setCallBackListener(cbl);
    	wrt.execute();
    }
    
    /**
     * Valid means a non-null WeatherBean whose city ToolUtils.isEmptyStr reports as non-empty; the
     * status and temperatures are not checked.
     */
    private boolean isValidateWeather(Object object) {
    	boolean ret = false;
    	if (null != object && object instanceof WeatherBean) {
    		WeatherBean wb = (WeatherBean)object;
    		//如果省份信息返回空表示无法定位到该区域，或者定位失败，或者定位返回值非法
    		if (ToolUtils.isEmptyStr(wb.mCity)){
    			ret = false;
    		}else{
    			ret = true;
    		}
    	}
    	return ret;
    }
    
    // 根据天气状态设置天气图片
    protected void updateImgByStatus(String mStatus, String mAlternateStatus) {
    	int resourceId = getResourceIdByStatus(mStatus, mAlternateStatus);
        if(mMainLinearLayout != null) {
        	mMainLinearLayout.setBackgroundResource(resourceId);
        }
    }
    
    // 根据天气状态获取相应的天气图片
    private int getResourceIdByStatus(String mStatus, String mAlternateStatus) {
    	// The error drawable stays when both statuses are empty, or when no keyword matches and
    	// mWeatherBean is not valid.
    	int ret = R.drawable.weather_error;
        try{
    		//当标准天气返回空时
    		if (ToolUtils.isEmptyStr(mStatus)) {
    			//当备用天气非空时
    			if (!ToolUtils.isEmptyStr(mAlternateStatus)) {
    				// Lowercasing with Locale.ENGLISH makes "Light Snow" match "snow" whatever the
    				// device language.
    				mAlternateStatus = mAlternateStatus.toLowerCase(Locale.ENGLISH);
    				
    				// The checks run in order and the first match wins, so "rain and snow" gets
    				// the snow drawable and "partly cloudy" gets the cloudy one before overcast or
    				// sunny are tested.
    				if (mAlternateStatus.contains("snow")) {
    	        		ret = R.drawable.weather_baoxue;
            		} else if (mAlternateStatus.contains("rain")) {
            			ret = R.drawable.weather_baoyu;
            		} else if (mAlternateStatus.contains("haze")) {
            			ret = R.drawable.weather_wumai;
            		} else if (mAlternateStatus.contains("fog")) {
            			ret = R.drawable.weather_wu;
            		} else if (mAlternateStatus.contains("cloudy")) {
            			ret = R.drawable.weather_duoyun;
            		} else if (mAlternateStatus.contains("overcast")) {
            			ret = R.drawable.weather_yintian;
            		} else if (mAlternateStatus.contains("sunny")) {
            			ret = R.drawable.weather_qingtian;
            		} else {
            			// Unmatched text shows the unknown drawable only when the mWeatherBean
            			// field is valid; the arguments themselves are not checked.
            			if (isValidateWeather(mWeatherBean)) {
            				ret = R.drawable.weather_unknown;
            			}
            		}
    			}
    		} else {
        		// The standard status takes precedence, and the alternate is used only when it is
        		// empty; here too the first keyword in the listed order wins.
        		if (mStatus.contains("雪")) {
            		ret = R.drawable.weather_baoxue;
        		} else if (mStatus.contains("雨")) {
        			ret = R.drawable.weather_baoyu;
        		} else if (mStatus.contains("霾")) {
        			ret = R.drawable.weather_wumai;
        		} else if (mStatus.contains("雾")) {
        			ret = R.drawable.weather_wu;
        		} else if (mStatus.contains("多云")) {
        			ret = R.drawable.weather_duoyun;
        		} else if (mStatus.contains("阴")) {
        			ret = R.drawable.weather_yintian;
        		} else if (mStatus.contains("晴")) {
        			ret = R.drawable.weather_qingtian;
        		} else {
        			if (isValidateWeather(mWeatherBean)) {
        				ret = R.drawable.weather_unknown;
        			}
        		}
    		}
        }catch (Exception e) {
			// On an exception, the method returns whatever ret held at that point.
			e.printStackTrace();
		}
        return ret;
    }
    
    // 右布局的初始化
    private void initRightLayout(Context context) {
    	if(mRightLayout==null)
     	{
     		mRightLayout = new LinearLayout(getContext());
     		mRightLayout.setOrientation(LinearLayout.VERTICAL);
     	}
     	
     	// It is added before getLayoutParams is read, because LinearLayout.addView gives the child
     	// default LinearLayout.LayoutParams and the cast needs them.
     	mMainLinearLayout.addView(mRightLayout);
     	LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)mRightLayout.getLayoutParams();        
         // Width 0 with weight 1 splits the row width equally with the left column.
         ll.width = 0;
         ll.height = LayoutParams.MATCH_PARENT;
         ll.weight = 1;
         mRightLayout.setLayoutParams(ll);
    }
    
    // 左布局的初始化（时间、日期和天气信息）
    private void initLeftLayout(Context context) {
    	int weatherBigTextSize = 0;
        int weatherMiddleTextSize = 0;
        int weatherSmallTextSize = 0;
        int weatherWhiteColor = 0;
        int weatherGrayColor = 0;
        int weatherMarginDown = 0;
        int weatherMarginUp = 0;
        int textPadding = 0;
 		
 		// Sizes scale with the inherited itemHeight; for itemHeight 200, the big, middle and small
 		// text sizes are (int)79.16 = 79, (int)23.96 = 23 and (int)17.8 = 17 pixels.
 		weatherBigTextSize = (int)(itemHeight * (0.252f+0.1438f));
        weatherMiddleTextSize = (int)(itemHeight * (0.0650f+0.0548f));
        weatherSmallTextSize = (int)(itemHeight * (0.055f+0.034f));
        weatherMarginDown = (int)(itemHeight * (0.05f+0.03f));
        // A negative factor gives a negative bottom margin, which pulls the date up under the
        // time.
        weatherMarginUp = (int)(itemHeight * (-0.02f-0.04f));
        weatherWhiteColor = getResources().getColor(R.color.weather_white);
		weatherGrayColor = getResources().getColor(R.color.weather_gray);
        textPadding = getResources().getDimensionPixelSize(R.dimen.weather_text_leftright_padding);
 		
 		
 		if(mLeftLayout==null)
 		{
 			mLeftLayout = new LinearLayout(getContext());
 			mLeftLayout.setOrientation(LinearLayout.VERTICAL);
 		}
 		
 		mMainLinearLayout.addView(mLeftLayout);
 		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)mLeftLayout.getLayoutParams();        
         ll.width = 0;
         ll.height = LayoutParams.MATCH_PARENT;	
         ll.weight = 1;
         mLeftLayout.setLayoutParams(ll);
         
         mLeftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
 		
 		mTimeTextView = new TextView(context);	
         mTimeTextView.setTextColor(weatherWhiteColor);
         mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,weatherBigTextSize);
         mTimeTextView.setPadding(textPadding, 0, textPadding, 0);
         //time的touch事件
         mTimeTextView.setOnTouchListener(this);
         // This id is what onTouch records and viewClickEvent matches.
         mTimeTextView.setId(TIMEVIEWID);
         LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
        		 LinearLayout.LayoutParams.WRAP_CONTENT,
        		 LinearLayout.LayoutParams.WRAP_CONTENT);
         llParams.bottomMargin = weatherMarginUp;
         mLeftLayout.addView(mTimeTextView, llParams);
         	
         mDateTextView = new TextView(context);	
         mDateTextView.setTextColor(weatherGrayColor);
         mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,weatherSmallTextSize);
         mDateTextView.setPadding(textPadding, 0, textPadding, 0);
         LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(
        		 LinearLayout.LayoutParams.WRAP_CONTENT,
        		 LinearLayout.LayoutParams.WRAP_CONTENT);
         mLeftLayout.addView(mDateTextView, llParams1);
 		
 		mContentTextView = new TextView(context);	
         mContentTextView.setTextColor(weatherWhiteColor);
         mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,weatherMiddleTextSize);
         mContentTextView.setGravity(Gravity.CENTER);
         mContentTextView.setPadding(textPadding, 0, textPadding, 0);
         LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(
        		 LinearLayout.LayoutParams.MATCH_PARENT,
        		 LinearLayout.LayoutParams.MATCH_PARENT);
         // The content view fills the remaining height, with its text centred above this bottom
         // margin.
         llParams2.bottomMargin = weatherMarginDown;
         mLeftLayout.addView(mContentTextView, llParams2);

    }
    
    private void initMainLinearLayout() {
    	if (mMainLinearLayout == null) {
    		mMainLinearLayout = new LinearLayout(getContext());
    	}
    	// Passes the item width, height and centre gravity to the base class's setMainLayout.
    	setMainLayout(mMainLinearLayout, itemWidth, itemHeight, Gravity.CENTER);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void createWebView(Context context) {
    	WeatherWebView weatherWebView = new WeatherWebView(context);
    	// A web view reload requests weather, subject to the throttle, and stamps the web view
    	// time that needRematch compares.
    	weatherWebView.setReloadCallback(new ReloadCallback(){
			@Override
			public void reloadCallback() {
				updateWeather();
				setUpdateWebviewTime(System.currentTimeMillis());
			}
    	});
    	
    	mWebView = weatherWebView;
    	mWebView.setLoadUrl(WEB_URL_VALUE);
    	mWebView.setIsSurpportSlide(true);
    	mWebView.setWebViewType(BaseWebView.TYPE_WEB);
    }
    
    private void setUpdateWebviewTime(long time) {
    	mLastUpdateWebviewTime = time;
    }
    
    //判断是否需要重新定位，规则是比较barview和html5 view的更新时间是否大于MAXMATCHINTERVALTIME
    public boolean needRematch() {
    	// If both times are -1, the difference is 0 and the result is false. If the bar has an
    	// epoch time and the web view is still -1, the difference is huge and the result is true.
    	return Math.abs(mLastUpdateBarTime - mLastUpdateWebviewTime) > MAXMATCHINTERVALTIME;
    }
    
    //每隔MAXWEATHERUPDATEINTERVALTIME就refresh一次
    public boolean needRefresh() {
    	return Math.abs(System.currentTimeMillis() - mLastUpdateBarTime) > MAXWEATHERUPDATEINTERVALTIME;
    }
    
    public BaseWebView getWebView() {
    	return mWebView;
    }
    
    //滑动屏幕时html5的view全屏显示
    @Override
    public boolean viewRightScroll(Integer downX, Integer currentX, Boolean convertClickToScroll) {
    	// In landscape, the method returns true without scrolling or opening the full-screen web
    	// view.
    	boolean ret = true;
    	if (!Utils.isDeviceLandscape(mContext)) {
    		if (mHtmlFullScreen == null) {
    			mHtmlFullScreen = ((LauncherApplication)mContext.
						getApplicationContext()).getLauncher()
						.getWebOrWgtFullScreenLayout();
    		}
    		// This view is set up as the bar item and the web view as the full-screen content
    		// before the base class handles the scroll.
    		setFullScreenView(mHtmlFullScreen);
    		setBarItemView(this);
    		mHtmlFullScreen.setMainView(mWebView);
    		ret = super.viewRightScroll(downX, currentX, convertClickToScroll);
    	}
    	return ret;
    }
    
    public void initUpdate(){
        AlarmManager alarm =  (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        
        // 每4小时刷新一次
        long during = 1000 * 3600 * 4;
        // The first fire is four hours from now and then every four hours, waking the device;
        // setting an alarm with an equal PendingIntent replaces the earlier one.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + during, during, mUpdatePendingIntent);
    }
	
	 @Override
	 protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on each attach and released in onDetachedFromWindow.
		startWeatherDisplay();
		startTimeDisplay();
	 }
	 
	 @Override
	 protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		 if (mContext != null) {
			 if (mUpdateBroadcastReceiver != null) {
				mContext.unregisterReceiver(mUpdateBroadcastReceiver);
				Log.d(TAG, "===========un_reg_mUpdateBroadcastReceiver:"+mUpdateBroadcastReceiver);
			 }
			 if (mIntentReceiver != null) {
				mContext.unregisterReceiver(mIntentReceiver);
				Log.d(TAG, "===========un_reg_mIntentReceiver:"+mIntentReceiver);
			 }
		 }
	 }
	 
	 @Override
		public void setDelMark() {
		 	// Marks the weather item as not installed in the bar list database, opening and
		 	// closing it around the single update, before the base handling runs.
		 	BarListItemDatabase db = ((LauncherApplication)getContext().
					getApplicationContext()).getBarListItemDatabase();
			if (null != db) {
				db.open();
				db.update("weather", BarOrThemeInfo.ITEM_NOT_INSTALLED);
				db.close();
			}
			super.setDelMark();
		}
	    
	//请求更新天气
	public void updateWeather() {
		if (mContext != null) {
			//检测本次更新间隔是否小于MININTERVAL，本次请求时间大于上次请求的时间，为了保证每次请求间隔大于MININTERVAL
			updateWeather(mContext);
		}
	}
	
	private void updateWeather(final Context fContext) {
		long currentTime = System.currentTimeMillis();
		synchronized(this) {
			// For example, with the last request at 100000, a call at 105000 is dropped and one at
			// 115000 passes. A clock that moved backwards (current time before the last request)
			// also passes. The lock makes the check and the stamp one step across the receiver and
			// UI callers.
			if (currentTime - mLastRequestWeatherTime < MININTERVAL
					&& currentTime > mLastRequestWeatherTime) {
				return;
			}
			mLastRequestWeatherTime = currentTime;
		}
		// Cleared only after the throttle passes; a later failure sets it again.
		mNeedUpdateWeather = false;
		// Posted so that initContent and its UI changes run on the handler's thread even when a
		// receiver triggered the call.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				initContent(fContext);
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		//这了控制onscreen，offscreen时的更新行为
		updateClockByVisibility(visibility);
	}
	
	/**
	 * VISIBLE resumes the controller's clock and any other value pauses it; view and window
	 * visibility both come here.
	 */
	private void updateClockByVisibility(int visibility) {
		if (mWeatherController != null) {
	    	if(visibility == View.VISIBLE){
	    		mWeatherController.resumeClock();
	    	}else{
	    		mWeatherController.pauseClock();
	    	}
		}
	}
	
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		//这了控制myown，unmyown时的更新行为
		updateClockByVisibility(visibility);
	}
    
	/**
	 * Fills the status and temperatures of the current bean, and does nothing when no bean is
	 * held.
	 */
	void setWeatherBean(String status,
            String firstTemp,
            String secondTemp) {
		if (mWeatherBean != null) {
			mWeatherBean.mStatus = status;
			mWeatherBean.mFirstTemperature = firstTemp;
			mWeatherBean.mSecondTemperature = secondTemp;
			
			Log.e(TAG, "Weather is = " + mWeatherBean.mStatus);
			Log.e(TAG, "Hight temperature = " + mWeatherBean.mFirstTemperature);
			Log.e(TAG, "Low temperature= " + mWeatherBean.mSecondTemperature);
		}
	}
	
	/**
	 * A valid bean is rendered; otherwise clearWeatherUI also drops the bean. Either way, the bar
	 * update time is stamped and the web view URL reset, which needRefresh and needRematch read.
	 */
	void updateWeatherUI() {
		if (mWeatherBean != null) {
			if (isValidateWeather(mWeatherBean)) {
				updateWeatherUI(mWeatherBean);
			} else {
				clearWeatherUI();
			}
			
		} else {
			clearWeatherUI();
		}
		mLastUpdateBarTime = System.currentTimeMillis();
		if (getWebView() != null) {
			getWebView().setLoadUrl(WEB_URL_VALUE);
		}
	}
	
	/**
	 * Clears only when valid weather is shown, so the error state is not reset again.
	 */
	private void clearWeatherUIIfNecessary() {
		//天气图片和客户端气温只根据json数据更新
		if (mWeatherBean != null && isValidateWeather(mWeatherBean)) {
			clearWeatherUI();
		}
	}
	
	private void setLoadingWeatherBackgroundIfNecessary() {
		if ((mWeatherBean == null || !isValidateWeather(mWeatherBean)) && mMainLinearLayout != null) {
			//天气图片和客户端气温只根据json数据更新
    		mMainLinearLayout.setBackgroundResource(R.drawable.weather_loading);
		}
	}
	
	private void setFailLoadedWeatherBackgroundIfNecessary() {
		//天气图片和客户端气温只根据json数据更新
		if ((mWeatherBean == null || !isValidateWeather(mWeatherBean)) && mMainLinearLayout != null) {
    		mMainLinearLayout.setBackgroundResource(R.drawable.weather_error);
		}
	}
	
	/**
	 * Resetting mLastRequestWeatherTime to 0 lets the next updateWeather bypass the throttle, and
	 * the update times go back to -1.
	 */
	private void clearWeatherUI() {
		if (mContentTextView != null) {
			mContentTextView.setText("");
		}
		if (mMainLinearLayout != null) {
			mMainLinearLayout.setBackgroundResource(R.drawable.weather_error);
		}
		mWeatherBean = null;
		mLastRequestWeatherTime = 0;
		mLastUpdateBarTime = -1;
		mLastUpdateWebviewTime = -1;
	}
	
	/**
	 * For example, city "X", status null, empty mTemperature, first "20" and second "28" give "X
	 * 20~28". mTemperature wins when set, and if only one of the pair is set no temperature is
	 * shown.
	 */
	private void updateWeatherUI(WeatherBean wb) {
		StringBuffer sb = new StringBuffer();
		sb.append(wb.mCity)
				.append(" ")
				.append(wb.mStatus == null ? " " : wb.mStatus)
				.append(" ");
		String temperatureStr = "";
		//标准气温
		if (!TextUtils.isEmpty(wb.mTemperature)) {
			temperatureStr = wb.mTemperature;
		} else if (!TextUtils.isEmpty(wb.mFirstTemperature) && !TextUtils.isEmpty(wb.mSecondTemperature)){
			temperatureStr = new StringBuilder(wb.mFirstTemperature).append("~").append(wb.mSecondTemperature).toString();
		}
		sb.append(temperatureStr);
		String newContent = sb.toString();
		CharSequence oldContent = mContentTextView.getText();
		if (newContent != null && !newContent.equals(oldContent.toString())) {
			mContentTextView.setText(sb.toString());
		}
		
		Log.d(TAG, "=========updateWeatherUI====wb.mCity:"+wb.mCity+"====wb.mStatus:"+wb.mStatus+"===temperatureStr:"+temperatureStr+"====wb.mAlternateStatus:"+wb.mAlternateStatus);
		updateImgByStatus(wb.mStatus, wb.mAlternateStatus);
	}
	
	 /**
	  * The same key that setDelMark writes to the bar list database.
	  */
	 @Override
	    public String getAppName() {
	        return "weather";
	    }

	    @Override
	    public String getBarName() {
	        return getResources().getString(R.string.weather);
	    }
	    
		    /**
		     * A click is accepted when at least one second has passed since the last accepted one,
		     * or when the clock moved backwards; the timestamp is updated even if the list is not
		     * locked. For the time view, the alarm screen starts as a new task, which starting
		     * from a non-activity context needs, and failures are only logged.
		     */
		    public void viewClickEvent(Integer touchViewId) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - mLastTimeTextClick >= TIMETEXTCLICKINTERVAL || currentTime <= mLastTimeTextClick) {
				mLastTimeTextClick = currentTime;
				if (Utils.getIsLockListView()) {
					switch (touchViewId) {
					case TIMEVIEWID:
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.SET_ALARM");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
							DragListView.mHasClickEvent = true;
						} catch(Exception e) {
							Log.e(TAG, "exception on startActivity of the alarm intent!");
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			}
		}
	    
	    @Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false, so the touch is not consumed and normal handling continues.
			Utils.setLastTouchViewId(v.getId()); 
			return false;
		}
	    
}
