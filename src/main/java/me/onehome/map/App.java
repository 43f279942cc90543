/*
 * Holds the application singleton, sets up shared libraries and device data once at process start,
 * and supplies the React Native host. onCreate first stores the instance in mApp, then starts the
 * image loader and registers the social platform keys. It then fills Constants, AppData and the
 * static IMEI with the device ID, MAC address and version data that other code reads statically.
 * The host lists the native packages exposed to JavaScript and turns on developer support only in
 * debug builds.
 */
package me.onehome.map;

import android.app.Application;

import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Arrays;
import java.util.List;

import me.onehome.map.reactnative.NativePackage;
import me.onehome.map.utils.Constants;
import me.onehome.map.utils.DeviceUtil;

import org.pgsqlite.SQLitePluginPackage;

public class App extends Application implements ReactApplication {

  /**
   * Null until onCreate runs; getApp returns this field.
   */
  public static App mApp;
  public static String IMEI;
  /** The older share screens' share controller (one service under both names). */
  public static final UMSocialService mController = new UMSocialService();
  /**
   * Same object as mController.
   */
  public static final UMSocialService umSocialService = mController;
  private final AppData mAppData = new AppData();

  /** Device data read at start; the older screens read the IMEI through it. */
  public static class AppData {
    public String IMEI;
  }

  public static App getApp() {
    return mApp;
  }

  public AppData getAppData() {
    return mAppData;
  }

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package registers its native modules with the JavaScript runtime, so a new native
      // module is reachable only once its package is added here.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new NativePackage(),
          new SQLitePluginPackage(),
          new RNDeviceInfo(),
          new ReactNativePushNotificationPackage()
      );
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    mApp = this;
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET");
    PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    // Read first so the next line can copy the same value into AppData and the static field.
    Constants.IMEI= DeviceUtil.getDeviceID(this);
    // Chained assignment, so Constants.IMEI, AppData.IMEI and App.IMEI all hold the same string.
    IMEI = mAppData.IMEI = Constants.IMEI;
    Constants.MAC= DeviceUtil.getMacAddress();
    Constants.VERSIONNAME= DeviceUtil.getVersionName(this)[0];
    // Index 1 of the returned array holds the version code as text; parseInt throws if that text
    // is not a whole number, which would stop onCreate here.
    Constants.VERSIONCODE= Integer.parseInt(DeviceUtil.getVersionName(this)[1]);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
