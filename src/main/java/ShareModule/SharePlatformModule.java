/*
 * Exposes WeChat/QQ login and web-link sharing to React Native through the Umeng social SDK under
 * the module name "SharePlatformModule". Both bridge methods act on the current activity and
 * settle the caller's Promise from SDK callbacks: login through an inline auth listener, share
 * through ShareListener. Login profile data passes through convertMapToNeededString before it is
 * resolved, and getImage builds the share thumbnail. The only shared state is the context captured
 * at construction.
 */
package ShareModule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import fileModule.ActionModule;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import vip.garbelor.naicha.MainApplication;
import vip.garbelor.naicha.R;

/**
 * @info 第三方分享模块
 */

public class SharePlatformModule extends ReactContextBaseJavaModule {
    /**
     * React context from the constructor, used for the SDK API, toasts and images.
     */
    Context context;

    public SharePlatformModule(ReactApplicationContext reactContext){
        super(reactContext);
        this.context=reactContext;
    }
    @Override
    public String getName() {
        return "SharePlatformModule";
    }
//微信和QQ登录模块
    @ReactMethod
    public void login(final String platform, final Promise promise) {
//        登录
       final SHARE_MEDIA share_media;
         // Only the exact string "weixin" selects WeChat; any other value, including an unknown
         // name, falls through to QQ.
         if(platform.equals("weixin")) share_media=SHARE_MEDIA.WEIXIN;
         else share_media=SHARE_MEDIA.QQ;
        // The config is set on the shared UMShareAPI instance before the request, so fetching user
        // info also runs authorization.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(context).setShareConfig(config);
        UMShareAPI.get(context).getPlatformInfo(getCurrentActivity(), share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The promise resolves with the converted map's toString text, so the JavaScript
                // caller receives one string, not an object.
                HashMap<String,String> newMap = convertMapToNeededString(map);
                Log.e("onComplete:newMap ",newMap.toString());
                promise.resolve(newMap.toString());
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Every login error shows the "not installed" message; the promise is rejected.
                Toast.makeText(context,platform.equals("weixin")?"您还没有安装微信":"您还没有安装QQ",Toast.LENGTH_SHORT).show();
                promise.reject("exception",throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                promise.reject("exception","cancel");
            }
        });
    }
    //第三方分享模块
    @ReactMethod
    public void share(String platform_type, String title, String content, String img_src, String link_src, final Promise promise){
        ShareAction shareAction = new ShareAction(getCurrentActivity());
        // Sets the Umeng SDK's global debug flag on every share call.
        Config.DEBUG = true;
        // share_medias and share_platform_type are parallel arrays: the index of the matching name
        // picks the platform, e.g. "qq_zone" at index 3 selects QZONE. If no name matches, no
        // platform is set on the action.
        SHARE_MEDIA[] share_medias = new SHARE_MEDIA[4];
        share_medias[0] = SHARE_MEDIA.WEIXIN;
        share_medias[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
        share_medias[2] = SHARE_MEDIA.QQ;
        share_medias[3] = SHARE_MEDIA.QZONE;
        String[] share_platform_type = new String[4];
        share_platform_type[0] = "weixin";
        share_platform_type[1] ="weixinCircle";
        share_platform_type[2] = "qq";
        share_platform_type[3] = "qq_zone";

        for (int i = 0; i < share_platform_type.length; i++) {
            if (share_platform_type[i].equals(platform_type)) {
                shareAction.setPlatform(share_medias[i]);
                break;
            }
        }
        shareAction.setCallback(new ShareListener(promise));
        // 创建图片对象
        UMImage image = getImage(img_src,false);

        // 创建网页对象
        UMWeb web = new UMWeb(link_src);
        web.setTitle(title);
        // getImage is called with isPureImage false, so the thumbnail comes straight from the
        // img_src string, or is the launcher icon when img_src is null or empty.
        web.setThumb(image);
        web.setDescription(content);

        // 分享
        shareAction.withMedia(web);
        shareAction.share();
    }

    /**
     * Settles one share call's promise: resolves true on success and rejects on error or cancel.
     * onStart only logs.
     */
    class ShareListener implements UMShareListener {
        private Promise promise;
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("android分享"," 分享开始啦");
        }
        public ShareListener(Promise promise){
            this.promise=promise;
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Log.i("android分享",platform + " 分享成功啦");
            promise.resolve(true);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i("android分享",platform + " 分享 失败 啦");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
            promise.reject("exception",t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("android分享", platform + " 分享取消了");
            // A new Throwable has no message, so this rejection carries a null message.
            Throwable throwable= new Throwable();
            promise.reject("exception",throwable.getMessage());
        }
    }
    /**
     * Null or empty img_src yields the launcher icon. With isPureImage set, it resolves a local
     * path through ActionModule and decodes that file into a Bitmap, and any exception on that
     * route falls back to an image built from the img_src string.
     */
    private UMImage getImage(String img_src,boolean isPureImage){
        UMImage image;
        if(img_src!=null&&!img_src.equals("")) {
            if(isPureImage) {
                 try {
                    ActionModule actionModule=new ActionModule((ReactApplicationContext) MainApplication.reactContext);
                    String localString = actionModule.getImageLocalPath(img_src);
                    FileInputStream fis = new FileInputStream(localString);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    image = new UMImage(context, bitmap);
                    return image;
                } catch (Exception e1) {
                    image = new UMImage(context,img_src);
                }
            }else{
                image = new UMImage(context,img_src);
            }
        }else {
            image = new UMImage(context,R.mipmap.ic_launcher);//资源文件
        }
        return image;

    }
     /**
      * Keeps only openid, accessToken, screen_name, iconurl and gender, renamed to open_id,
      * auth_token, nickname, avator and sex, and appends "}" to each value. Example:
      * {openid:"abc", gender:"男", city:"Hangzhou"} gives open_id "abc}", sex "1}", city
      * "Hangzhou-<", plus the fixed entries.
      */
     private   HashMap<String,String> convertMapToNeededString(Map<String,String> map){
            HashMap<String,String> newMap = new HashMap<>();
            String city ="";
            String newkeyStr;
            for(String key: map.keySet())
            {
                newkeyStr="";
                if(key.equals("openid")){
                    newkeyStr="open_id";
                }else if(key.equals("accessToken")){
                    newkeyStr = "auth_token";
                }else if(key.equals("city")){
                    // City and province are not copied. They only feed the combined city entry
                    // that is added at the end.
                    String tempCity = map.get(key).toString();
                    if(!tempCity.equals(""))city=tempCity;
                }else if(key.equals("province")&&city.equals("")){
                    String tempCity= map.get(key).toString();
                    if(!tempCity.equals("")) city= tempCity;
                }else if(key.equals("screen_name")){
                    newkeyStr = "nickname";
                }else if(key.equals("iconurl")){
                    newkeyStr = "avator";
                }
                String valueStr = map.get(key).toString();
                // Maps "男" to "1" and every other value, including an empty one, to "2".
                if(key.equals("gender")){
                    newkeyStr = "sex";
                    if(valueStr.equals("男")){
                        valueStr = "1";
                    }else valueStr="2";

                }
                // Unmapped keys leave newkeyStr as the empty literal and are skipped.
                if(newkeyStr!="") {
                    newMap.put(newkeyStr, valueStr + "}");
                }
            }
            // These four keys are always present. Three hold only "}", and city holds the chosen
            // city or province (or nothing) followed by "-<".
            newMap.put("open_name","}");
            newMap.put("sign","}");
            newMap.put("birth","}");
            newMap.put("city",city+"-<");
        return  newMap;
     }
}
