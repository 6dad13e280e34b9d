/*
 * A static bridge that the cocos2d-x game calls to reach device, clipboard, image, location,
 * customer-service and Kiwi features of the host app. Init must run first. It stores the activity
 * in the shared static instance, creates the toast Handler and the clipboard manager, and
 * initializes Kiwi and the Meiqia SDK. Almost every other method casts instance to AppActivity, so
 * calling one before Init throws. Results that arrive later, such as saved pictures, the unique id
 * and location fixes, are sent back into the game's JavaScript by posting a Runnable to the GL
 * thread that calls Cocos2dxJavascriptJavaBridge.evalString.
 */
package com.jallemex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import apkmanager.stringen.v1.StringResolver;

import com.draviria.sdk.Kiwi;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import app.place.LocationClient;
import app.place.LocationConfig;
import app.place.LocationListener2;
import app.place.PlaceRecord;
import app.dialog.ServiceLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LQAPI {
	/**
	 * Set only by Init, and null until then. Callers cast it to AppActivity, so it must be that
	 * subclass.
	 */
	public static Activity instance=null;
	/**
	 * Set to true by Init. Nothing in this class clears it.
	 */
	public static boolean isInit=false;
	/**
	 * Cleared by Share. Nothing in this class sets it to true.
	 */
	public static boolean isLogin=false;
	/**
	 * Set by Share, ShareIMG and ShareIMG2 only when their type argument matches one of the two
	 * accepted values. For any other type it keeps its previous value.
	 */
	public static boolean isShareTimeline=false;
	/**
	 * Set to true each time GetLocation starts, and never cleared here.
	 */
	public static boolean isLocation=false;
	public static String roomid="";
	/**
	 * Created once, by the first Init call, and returned by getHandler.
	 */
	private static ToastHandler sHandler = null;
	public static double pi = 3.141592653589793;
	/**
	 * Equals pi * 3000 / 180. bd09_To_Gcj02 uses it to scale the small sine and cosine
	 * corrections.
	 */
	public static double x_pi = 52.35987755982988;
	/**
	 * The semi-major axis and squared eccentricity of the Krasovsky ellipsoid, as commonly used
	 * with GCJ-02 coordinates.
	 */
	public static double a = 6378245.0;
	public static double ee = 0.006693421622965943;

	/**
	 * Cached by Init. getCopyText reads it without a null check, while copyText looks the service
	 * up again if it is missing.
	 */
	private static ClipboardManager clipboard;

	private static Map<String, String> paramsPay;

	/**
	 * The argument must be an AppActivity, because the cast below throws ClassCastException for
	 * any other Activity. The order matters: instance must be stored before initMeiqiaSDK, which
	 * reads it back.
	 */
	public static void Init(Activity Instance) {
		instance = Instance;
		isInit =true;

		//获取cocos2dx类对象
		AppActivity app = (AppActivity) instance;

		//保持屏幕常亮
		instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A repeated Init call keeps the first handler and the application context it was bound
		// to.
		if (sHandler == null){
			// 定义Handler作为toast通信
			sHandler = new ToastHandler(app.getApplicationContext());
			}
		if(1==1){
			 clipboard = (ClipboardManager) app.getSystemService(StringResolver._se_v1("").intern());
		}

		// Kiwi is initialized here, before any getKiwi* method calls Kiwi.ServerToLocal.
		String key=StringResolver._se_v1("").intern();
		Kiwi.Init(key);
		String track=StringResolver._se_v1("").intern();
		Log.d(StringResolver._se_v1("").intern(),track);
		initMeiqiaSDK();
	}

	private static void res(){
	}

	/**
	 * Returns null until Init has created the handler.
	 */
	public static ToastHandler getHandler() {
			return sHandler;
		}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * called Init. Each message whose obj is a non-empty String becomes a long toast. A null or
	 * empty obj is ignored, and an obj of any other type throws ClassCastException.
	 */
	public static class ToastHandler extends Handler {

		private Context context;

		public ToastHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			if (!TextUtils.isEmpty(str)) {
				Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

/**
 * Looks up a dimension resource by name, type and package. getIdentifier returns 0 when no match
 * exists, and then the method falls back to 80 pixels.
 */
public static int getStatusBarHeight(Context con) {
	Resources resources = con.getResources();
	int resourceId = resources.getIdentifier(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern()) ;
	int result  = (resourceId>0)?con.getResources().getDimensionPixelSize(resourceId):80 ;
	return result  ;
	}

/**
 * On API 28 and above it returns the cutout's top safe inset when the decor view has root insets
 * and a cutout. Root insets are null while the view is detached. In every other case it returns
 * the status bar height.
 */
public static int getTopSafeAreaHeight() {

	AppActivity instance = (AppActivity) LQAPI.instance;
	
	if (Build.VERSION.SDK_INT >= 28) {

		WindowInsets windowInsets = instance.getWindow().getDecorView().getRootWindowInsets();

		if (windowInsets != null) {

			DisplayCutout displayCutout = windowInsets.getDisplayCutout();

			if (displayCutout != null)
				return displayCutout.getSafeInsetTop();

		}

	}

	return LQAPI.getStatusBarHeight(instance);
}
	
	/**
	 * Always returns true.
	 */
	public static boolean isHaveXl(){
		return true;
	} 

	/**
	 * Applies the BD-09 to GCJ-02 conversion: it removes the fixed offsets, then corrects the
	 * radius and the angle. The returned array holds latitude first, then longitude. Example: lat
	 * 0.006, lon 0.0065 gives x = y = 0, so z = 0 and theta = -0.000003, and the result is {0, 0}.
	 */
	public static double[] bd09_To_Gcj02(double lat, double lon) {
		double x = lon - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		double[] arr = new double[] { gg_lat, gg_lon };
		return arr;
	}

	/**
	 * Appends the current epoch milliseconds to type, so "img" at 1000 ms becomes "img1000". A
	 * null type yields only the millisecond string.
	 */
	private static String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/** DeviceId **/
	private static String deviceId = ""; 
	/**
	 * Nothing is returned. The id lands in the static deviceId only after the permission request
	 * through AppActivity.onRequestPermissions reports a grant. If permission is denied, a short
	 * toast is shown and deviceId keeps its earlier value.
	 */
	public static void GetDeviceId(){
		AppActivity instance = (AppActivity) LQAPI.instance;
		final Activity activity=instance;
		final TelephonyManager telephonyManager = (TelephonyManager)instance.getSystemService(StringResolver._se_v1("").intern());

		instance.onRequestPermissions(permissions, StringResolver._se_v1("").intern(), new BoolCallback() {
			@Override
			public void onResult(boolean isOk) {
				if(isOk){
					// A null or empty telephony id is mapped to null, so the Settings.Secure
					// lookup below runs as a fallback.
					deviceId = (telephonyManager.getDeviceId()!=null&&!telephonyManager.getDeviceId().equals(""))?telephonyManager.getDeviceId():null;
					if(deviceId==null){
						deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),StringResolver._se_v1("").intern());
					}
					
				}
				else{
					Toast.makeText(instance, StringResolver._se_v1("").intern(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/** LOGIN **/
	public static void Login(){
		
	}
	
	public static void LoginTwo(String code){
	
	}
	
	public static void LoginSuccess(){
	}
	
	
	/**
	 * Removal runs on the UI thread. When floatBtnView is null the call does nothing. Otherwise
	 * the view is hidden, detached from the decor view and cleared, so a second call is also a
	 * no-op.
	 */
	public static void clearFloatBtn(){
		AppActivity app = (AppActivity) instance;
		app.runOnUiThread(new Runnable() {
			public void run() {
				// The decor view is cast to FrameLayout, which throws if the window uses another
				// root type.
				ViewGroup rootGroup = (FrameLayout)app.getWindow().getDecorView() ;
				if(floatBtnView!=null){
					floatBtnView.setVisibility(View.GONE);
					rootGroup.removeView(floatBtnView);
					
					floatBtnView = null;
				}
			}
		});
	}
	
	/**
	 * Set to null by clearFloatBtn after the view is detached from the decor view.
	 */
	public static View floatBtnView = null;
	public static void showFloatBtn(){
		AppActivity app = (AppActivity) instance;

		// Width and height come from the deprecated Display getters, in pixels of the default
		// display.
		int w = ((WindowManager) app.getSystemService(StringResolver._se_v1("").intern())).getDefaultDisplay().getWidth();
		int h = ((WindowManager) app.getSystemService(StringResolver._se_v1("").intern())).getDefaultDisplay().getHeight() ;
		
		app.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	
	public static View floatMaskView = null;
	static boolean isclick = false;
	
	static long startTime = 0;
	static long endTime = 0;
	
	static long moveStartTime = 0;
	static int startX = 0;	static int startY = 0;
	static int startXX = 0;	static int startYY = 0;
	static int moveX = 0;
	static int moveY = 0;
	static int left = 0;
	static int right = 0;
	static int top  = 0;
	static int bottom = 0;
	static String tempStr;
	
	/** 复制 **/
	public static void copyText(final String text) {
		// Before Init, instance is null: the method prints a message and returns without touching
		// the clipboard.
		final AppActivity app = (AppActivity) instance;
		if(app==null){
			System.out.println(StringResolver._se_v1("").intern());
			return;
		}
		// The clipboard write is posted to the UI thread, so copyText returns before the text is
		// actually set.
		app.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ClipboardManager manager = clipboard;
					// Covers the case where Init did not cache a manager, by fetching the service
					// from the activity again.
					if (manager == null) {
						manager = (ClipboardManager) app.getSystemService(StringResolver._se_v1("").intern());
					}
					if (manager != null) {
						ClipData clip = ClipData.newPlainText(StringResolver._se_v1("").intern(), text);
						manager.setPrimaryClip(clip);
					} else {
						System.out.println(StringResolver._se_v1("").intern());
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(StringResolver._se_v1("").intern()+e.toString());
				}
				
				
			}
		});
       
    }
	
	public static String getCopyText() {

		// Requires Init, because clipboard is dereferenced without a null check.
		if (!clipboard.hasPrimaryClip())
            return "" ;
        // Only the first item is read. An item without text, such as a URI or intent item, gives
        // null, which becomes "".
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }
	
	public static void saveImageToGallery(final String picMp, int x, int y){
		// x and y are not used. SavePicture runs only after the two-entry permission list is
		// granted; otherwise a short toast is shown.
		final AppActivity instance=(AppActivity) LQAPI.instance;
		instance.onRequestPermissions(permissionsThumb, StringResolver._se_v1("").intern(), new BoolCallback() {
			@Override
			public void onResult(boolean isOk) {
				if(isOk){
					SavePicture(picMp);
				}
				else{
					Toast.makeText(instance,StringResolver._se_v1("").intern(),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public static void shareToWX(String kada, String shareGame, String shareTitles, String shareContent) {
		
	}

	/**
	 * The one-entry permission list requested by GetDeviceId.
	 */
	private static String[] permissions = { 
			StringResolver._se_v1("").intern() };
	
	/**
	 * The two-entry permission list requested before saving or sharing images.
	 */
	private static String[] permissionsThumb = { 
		StringResolver._se_v1("").intern(),
		StringResolver._se_v1("").intern()};
	
	private static String[] permissionsManage = { 
			StringResolver._se_v1("").intern() };
	
	public static void shareXl(String from,String image,String lianjie) {
	}
	
	public static void shareXLImg(String from,int shibie,int key) {
	}
		
		public static int getImgPath2(int x,int y){
			// The requested output size is stored in AppActivity's static fields before the picker
			// opens. A height of 1200 or more turns outcrop off, and nothing here turns it back
			// on. For example, y = 1200 sets it to false, and a later call with y = 800 leaves it
			// false.
			AppActivity instance=(AppActivity) LQAPI.instance;
			AppActivity.outputX = x;
			AppActivity.outputY = y;
			if(y >= 1200){
				AppActivity.outcrop = false;
			}
			return instance.getImgPath();
		}
		
		public static void shareImage(final String path) {
			// The system share sheet opens for path only after the two-entry permission list is
			// granted; otherwise AppActivity shows a toast.
			final AppActivity main = (AppActivity) instance;
			
			main.onRequestPermissions(permissionsThumb, StringResolver._se_v1("").intern(),
				new BoolCallback() {
					@Override
					public void onResult(boolean isOk) {
						if(isOk){
							main.openSystemShareActivty(path,StringResolver._se_v1("").intern());
						}
						else{
							AppActivity.showToast(StringResolver._se_v1("").intern());
						}
					}
				});
		}
	
	
	/** 检测应用是否存在 **/
	public static boolean openApp(String packageName) {
		// packageName is parsed as a Uri and set as the intent data, with FLAG_ACTIVITY_NEW_TASK.
		// The method returns true as soon as startActivity does not throw, and false only on
		// ActivityNotFoundException; any other exception propagates.
		Context context = (AppActivity)instance;
		try {
			Intent intent = new Intent(StringResolver._se_v1("").intern());
			intent.setData(Uri.parse(packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;

		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	

	/** 打开美洽客服 **/
	public static void openKeFu() {
		
		// Opens the Meiqia chat screen built by MQIntentBuilder, which depends on the
		// MQConfig.init call made during Init.
		AppActivity instance = (AppActivity)LQAPI.instance;
		
		Context context = (AppActivity)instance;
		context.startActivity(new MQIntentBuilder(context).build());//打开美洽客服
		
	}

	/** 打开全新客服 **/
	public static void openNewKeFu(String gameName, String nickName, String rank, String feature, String channel, String serverID) {
		AppActivity instance = (AppActivity)LQAPI.instance;
		// The arguments are passed in a different order from this method's parameters. Three slots
		// get empty strings, and the version name comes from AppActivity.
		ServiceLauncher.startServiceActivity(rank, feature, channel, "", instance.getVersionName(), nickName, gameName, serverID, "", "", instance);
	}


	/** 美洽客服 **/
	private static void initMeiqiaSDK() {
		// Initializes Meiqia with a key from StringResolver. Success shows a toast, and failure
		// shows a toast with the SDK's message appended.
		final AppActivity instance = (AppActivity)LQAPI.instance;
		MQConfig.init(instance, StringResolver._se_v1("").intern(), new OnInitCallback() {
			@Override
			public void onSuccess(String clientId) {
				Toast.makeText(instance, StringResolver._se_v1("").intern(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String message) {
				Toast.makeText(instance, StringResolver._se_v1("").intern() + message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
    public static int changgedemo(int d){
    	// Delegates to AppActivity and returns its result unchanged.
    	AppActivity instance = (AppActivity) LQAPI.instance;
    	return instance.changgedemo(d);
    }
    
    /** 相机**/
	public static int getCamPhoto(int flag){
		// flag is not used. The result comes directly from AppActivity.getCamPhoto.
		AppActivity instance = (AppActivity) LQAPI.instance;
		return instance.getCamPhoto();
	}
	
	/** 相册**/
	public static int getImgPath(int flag){
		// flag is not used. Unlike getImgPath2, this leaves AppActivity's output size and outcrop
		// unchanged.
		AppActivity instance = (AppActivity) LQAPI.instance;
		return instance.getImgPath();
	}
	
	 public static void SavePicture(String picMp) {  
		 // Decodes the file at picMp and rewrites it as a JPEG at quality 60 in a folder under the
		 // external DCIM directory. The file is named from the current milliseconds plus a fixed
		 // suffix. It then broadcasts the file Uri and reports the outcome to the game through one
		 // of two evalString snippets.
		 String path = picMp;
	        Bitmap bmp = BitmapFactory.decodeFile(path); 
	        // 首先保存图片
	        String fileName = System.currentTimeMillis() + StringResolver._se_v1("").intern();//图在SD卡中的文件名  

	        String CodePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + StringResolver._se_v1("").intern() + File.separator;
	        File pathf = new File(CodePath);
	        // mkdir creates only the last path segment, so this succeeds only when the DCIM
	        // directory already exists.
	        if (!pathf.exists()) {
	            pathf.mkdir();
	        }
	        
	        File file = new File(CodePath, fileName);
	        try {  
	           FileOutputStream stream = new FileOutputStream(file);  
	           // If decoding failed, bmp is null and the && skips compress. isok is then false,
	           // the failure snippet is evaluated, and an empty file is left behind.
	           boolean isok = bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream); 
	           stream.flush();  
	           stream.close();  
	           Uri uri = Uri.fromFile(file);
	           instance.sendBroadcast(new Intent(StringResolver._se_v1("").intern(), uri));
	           if(isok){
	        	   Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString(StringResolver._se_v1("").intern());
						}
					});
	           }else{
	        	   
	        	   Cocos2dxHelper.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString(StringResolver._se_v1("").intern());
						}
					});
	           }
	            
	          
	        } catch (IOException e) {  
	           e.printStackTrace();  
	        }  

	    } 
	 
	 public static void getUniquePsuedoID(){  
		 
		 // The id is read on the calling thread. Only the string built from it runs on the GL
		 // thread, which is why it is captured as a final local.
		 final String uniqueId = DeviceInfo.getDeviceId((AppActivity) instance);
		 
		
		 Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge.evalString(StringResolver._se_v1("").intern() + uniqueId+StringResolver._se_v1("").intern());
				}
			});

	 }
	 
	 private static String return_url="";
	 
	public static String getCurBanBen(){
		return StringResolver._se_v1("").intern();
	}

	public static String showRecharge(){
		return StringResolver._se_v1("").intern();
	}


	public static String getKiwiGame(){
		// Kiwi.ServerToLocal fills key and value as out-parameters. A negative result is logged
		// with its code and a fixed fallback string is returned. Otherwise the result is key, a
		// separator and value joined together. getKiwiLogin, getKiwiHot, getKiwiUnion and
		// getKiwiPay repeat this pattern, and getKiwi takes its name from the caller.
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int result = Kiwi.ServerToLocal(StringResolver._se_v1("").intern(), key, value);

		// Only negative codes count as failure. Zero and positive results both return the joined
		// key and value.
		if (result < 0) {
			String track = StringResolver._se_v1("").intern() + result;
			Log.d(StringResolver._se_v1("").intern(), track);
			return StringResolver._se_v1("").intern();
		}

		return key.toString() + StringResolver._se_v1("").intern() + value.toString();
	}


	public static String getKiwiLogin(){
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int result = Kiwi.ServerToLocal(StringResolver._se_v1("").intern(), key, value);

		if (result < 0) {
			String track = StringResolver._se_v1("").intern() + result;
			Log.d(StringResolver._se_v1("").intern(), track);
			return StringResolver._se_v1("").intern();
		}

		return key.toString() + StringResolver._se_v1("").intern() + value.toString();
	}


	public static String getKiwiHot() {
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int result = Kiwi.ServerToLocal(StringResolver._se_v1("").intern(), key, value);

		if (result < 0) {
			String track = StringResolver._se_v1("").intern() + result;
			Log.d(StringResolver._se_v1("").intern(), track);
			return StringResolver._se_v1("").intern();
		}

		return key.toString() + StringResolver._se_v1("").intern() + value.toString();
	}


	public static String getKiwi(String level){
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		// level is passed straight through to Kiwi.ServerToLocal, unlike the sibling getters,
		// which each pass a fixed name.
		int result = Kiwi.ServerToLocal(level, key, value);

		if (result < 0) {
			String track = StringResolver._se_v1("").intern() + result;
			Log.d(StringResolver._se_v1("").intern(), track);
			return StringResolver._se_v1("").intern();
		}

		return key.toString() + StringResolver._se_v1("").intern() + value.toString();
	}


	public static String getKiwiUnion() {
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int result = Kiwi.ServerToLocal(StringResolver._se_v1("").intern(), key,value);

		if (result < 0) {
			String track = StringResolver._se_v1("").intern() + result;
			Log.d(StringResolver._se_v1("").intern(), track);
			return StringResolver._se_v1("").intern();
		}

		return key.toString() + StringResolver._se_v1("").intern() + value.toString();
	}


	public static String getKiwiPay(){
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int result = Kiwi.ServerToLocal(StringResolver._se_v1("").intern(), key, value);

		if (result < 0) {
			String track = StringResolver._se_v1("").intern() + result;
			Log.d(StringResolver._se_v1("").intern(), track);
			return StringResolver._se_v1("").intern();
		}

		return key.toString() + StringResolver._se_v1("").intern() + value.toString();
	}


	public static String getDeviceBrand(){ 
		return android.os.Build.BRAND;
	}
	
	
   /**
    * Replaced by every GetLocation call. Only the newest client is referenced from here on.
    */
   private static LocationClient mLocationClient;
   public static void GetLocation(){
	
	   // Each call builds and starts a new client with GPS on and no address lookup. The listener
	   // below reports the first non-null record to the game and then stops that client.
	   isLocation = true;
	   mLocationClient = new LocationClient(instance);
	   LocationConfig config = new LocationConfig();
	   config.setMode(LocationConfig.OptionMode.DEFAULT);
	   config.setCoordinateType(0);
	   config.setOpenGps(true);
	   config.setNeedAddress(false);
	   config.setLocationNotify(true);
	   config.setUseLastLocation(true);
	   // These values are handed to LocationConfig as given; their meaning is defined by the
	   // location library.
	   config.setUpdateOptions(3000, 1, 1);
	   mLocationClient.setOptions(config);
	   mLocationClient.start();
	   mLocationClient.requestLocation();
	   mLocationClient.registerListener(new LocationListener2() {
				
				@Override
				public void onStateChanged(PlaceRecord record) {
					if (record != null) {
						double latitude = record.getLatitude();
						double longitude = record.getLongitude();
						record.getKey();
                        // The info fields are concatenated without separators. Any null field is
                        // appended as the text "null".
                        final String track = record.getInfoId() 
									       + record.getInfoTitle() 
								           + record.getInfoName()
								           + record.getInfoLink()
								           + record.getInfoExtra();
                        // Built on the callback thread as a final string, so the GL-thread
                        // Runnable can capture it.
                        final String saveStr = StringResolver._se_v1("").intern() + latitude + StringResolver._se_v1("").intern() + longitude + StringResolver._se_v1("").intern() +track+StringResolver._se_v1("").intern(); 
						
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString(saveStr);
							}
						});
                        
                        // Stopping after the first report makes each GetLocation call deliver a
                        // single fix, provided the client is still bound.
                        if (mLocationClient.isBound()) {
							mLocationClient.stop();
						}
                       
                       }
				}

				@Override
				public void onData(String fishKey, int fishShowTimes) {
				}
				  
			   });
	   
   }

	public static String getSystemModel(){
		return android.os.Build.MODEL; 
	}
	
	public static String getSystemVersion(){  
		return android.os.Build.VERSION.RELEASE;  
	}

	public static void openDaiChongZhi(){
		// Opens the same Meiqia chat screen as openKeFu.
		Context context = (AppActivity)instance;
		context.startActivity(new MQIntentBuilder(context).build());//打开美洽客服
	}

	public static String getProuctId(){
		return StringResolver._se_v1("").intern();
	}
	
	public static void shareIMGToWX(String title,int shibie,int key) {
			}

	public static void shareIMGToWX2(String title,int shibie, int key){
		}
	public static String getPackageCode(){
		// Returns the package's integer versionCode as a string, or "0" if the package info lookup
		// throws NameNotFoundException.
		Context ctx = (AppActivity)instance;  
	    PackageManager pm = ctx.getPackageManager();  
	    int versionCode = 0;  
	    try {  
	        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);  
	        versionCode = pi.versionCode;  
	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  
	    }  
	    return "" + versionCode;
	}
	
	public static void Share(String type,String title,String score,String url,String image){
		// isLogin is cleared on every call, before type is checked. A null type throws
		// NullPointerException at the first equals.
		isLogin = false;
		// Only the two accepted types change isShareTimeline: true when type also matches the
		// inner comparison, false otherwise. Any other type leaves the flag as it was.
		if(type.equals(StringResolver._se_v1("").intern()) || type.equals(StringResolver._se_v1("").intern())){
			       if(type.equals(StringResolver._se_v1("").intern())){
			    	   
			    	    isShareTimeline = true;
					}else {
				  
						isShareTimeline = false;
					}

			   }else {
							type.equals(StringResolver._se_v1("").intern());
				}
			   }
	public static void ShareIMG(String type,String title,String score,int x, int y){
		// Same type handling as Share, except that isLogin is left untouched.
		if(type.equals(StringResolver._se_v1("").intern()) || type.equals(StringResolver._se_v1("").intern())){
				
			         if(type.equals(StringResolver._se_v1("").intern())){
			        	         isShareTimeline = true;
			        	       
			        	   }else{
			        		   isShareTimeline = false;
			        	   }

			   }else {
						type.equals(StringResolver._se_v1("").intern());
					}
				
			   }
	public static void ShareIMG2(String type,String title,String score,int x, int y){
		// Identical to ShareIMG: only isShareTimeline can change, and only for the two accepted
		// types.
		if(type.equals(StringResolver._se_v1("").intern()) || type.equals(StringResolver._se_v1("").intern())){
				
			         if(type.equals(StringResolver._se_v1("").intern())){
			        	         isShareTimeline = true;
			        	       
			        	   }else{
			        		   isShareTimeline = false;
			        	   }

			   }else {
						type.equals(StringResolver._se_v1("").intern());
					}
				
			   }

	public static String getAndroidId2() {
		// Delegates to AppActivity.getAndroidId and requires Init to have stored the activity
		// first.
		return ((AppActivity) instance).getAndroidId();
	}

}
