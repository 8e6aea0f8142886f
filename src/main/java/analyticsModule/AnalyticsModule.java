/*
 * React Native module "AnalyticsModule" that fans tracking calls out to three sinks: the custom
 * EventManager, Umeng's MobclickAgent and ZhugeSDK. enterPage and leavePage are meant to be called
 * in pairs. enterPage records the name in pageNameStr, and leavePage ends the Umeng page only for
 * that same name. setEventLabel parses a flat JSON string into a map that feeds all three event
 * sinks.
 */
package analyticsModule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garbelor.event.EventEntity;
import com.garbelor.event.EventManager;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

/**
 * @info Analytics模块，主要提供统计和分析的接口
 */

public class AnalyticsModule extends ReactContextBaseJavaModule {
    private Context context;

    public AnalyticsModule(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
    }
    @Override
    public String getName() {
        return "AnalyticsModule";
    }

    //内部方法：判断是否为可调试版本
    private boolean isDebugVersion(){
        // Tests the FLAG_DEBUGGABLE bit of the application flags, and returns false if reading
        // them throws.
        boolean result = false;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            result =(ai.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @ReactMethod
    //注册/登陆/注销用户
    public void userRegisterLoginUid(String uid, boolean isLogin){
        // Sign-in goes to Umeng and to Zhuge with empty user properties. Sign-off reaches only
        // Umeng.
        if(isLogin) {
            //登录或注册
            MobclickAgent.onProfileSignIn(uid); //友盟
            HashMap<String, Object> userInfo = new HashMap<>();
            ZhugeSDK.getInstance().identify(context, uid, userInfo); //诸葛IO
        }else {
            //注销
            MobclickAgent.onProfileSignOff();//友盟
        }

    }
    @ReactMethod
    //标记事件
    //参数说明：pagename-页面名，eventId-事件ID，stringStringMap-JSON格式的事件参数
    public void setEventLabel(String pagename, String eventId, String stringStringMap){
        // Parses flat objects only: colons become commas, braces and quotes are removed, and the
        // text is split on commas. Example: {"a":"1","b":"2"} becomes a,1,b,2, then {a=1, b=2}.
        // Keys or values containing these characters are split or altered.
        String[] sourceStrArray = stringStringMap.replaceAll(":" , ",").replaceAll("\\{", "").replaceAll("\\}","").replace("\"", "").split(",");
        HashMap<String,String> params= new HashMap<>();
        for(int i=0;i<sourceStrArray.length;i++){
            // Even indexes are keys and the following element is the value. A trailing key with no
            // value is dropped.
            if(i%2==0&&i+1<sourceStrArray.length){
                params.put(sourceStrArray[i],sourceStrArray[i+1]);
            }
        }
        logEventWithCustom(pagename, eventId, params);
        logEventWithUmengEventID(eventId,params);
        logEventWithZhugeIoEventID(eventId,convertHashStringMapToHashObjectMap(params));
   }

    private void logEventWithCustom(String pagename, String eventId,HashMap<String,String>  params){
        EventEntity eventEntity = EventEntity.obtain();
        eventEntity.type = EventEntity.Event.CLICK_C;
        // Appends "#key=value" for each entry in map iteration order, e.g. "buy#a=1#b=2".
        eventEntity.ev = eventId+convertHashMapToString(params);
        Log.i("eventEntity.ev", "eventEntity.ev: "+ eventEntity.ev);
        eventEntity.pid=pagename;
        EventManager.getInstance(context).sendGetOnEvent(eventEntity);
    }
    private void logEventWithUmengEventID(String eventId,HashMap<String, String> params){
        MobclickAgent.onEvent(context,eventId,params);
    }
    private void logEventWithZhugeIoEventID(String eventId, HashMap<String,Object> params){
        // 诸葛io
        ZhugeSDK.getInstance().track(context,eventId,params);
    }
  /**
   * Holds the name from the latest enterPage. A leavePage for another name skips Umeng's
   * onPageEnd, which keeps Umeng's start and end calls matched.
   */
  private String pageNameStr;
    @ReactMethod
    //进入页面
    public void enterPage(String pageName){
        // 诸葛io
        ZhugeSDK.getInstance().startTrack(pageName);

        pageNameStr=pageName;
        //友盟
        MobclickAgent.onPageStart(pageName);
        Log.e("UMLog", "onPageStart: "+pageName);

    }
    @ReactMethod
    //离开页面
    public void leavePage(String pageName, int duration){
        // Duration reaches only the custom event. The Umeng and Zhuge calls receive just the page
        // name.
        logPageStayCustom(pageName,duration);
        logPageStayUmeng(pageName,duration);
        logPageStayZhugeIo(pageName,duration);
    }
    //自定义事件
    private void logPageStayCustom(String pageName, int duration){
        EventEntity eventEntity = EventEntity.obtain();
        eventEntity.type = EventEntity.Event.QUITPAGE_Q;
        eventEntity.ev = pageName+"#ts="+duration;
        eventEntity.pid=pageName;
        EventManager.getInstance(context).sendGetOnEvent(eventEntity);
    }
    //统计页面时长
    private void logPageStayUmeng(String pageName, int duration){
//  Note:  A mutual symmetry must be kept when use pageView statistics
        Log.e("UMLog", "logPageStayUmeng: "+pageName);
        if(pageName.equals(pageNameStr)) {
            MobclickAgent.onPageEnd(pageNameStr);
        }
    }
    //统计页面时长
    private void logPageStayZhugeIo(String pageName, int duration){
        Log.e("zhuge", "logPageStayZhugeIo: "+pageName);
        ZhugeSDK.getInstance().endTrack(pageName, null);
    }
    //用户界面显示
    @ReactMethod
    public void enterShowPage(String pageName,String detail,String contentsStr){
        // Sends a SHOW_E event to the custom EventManager only, with detail in pl and contentsStr
        // in ds.
        EventEntity eventEntity = EventEntity.obtain();
        eventEntity.type = EventEntity.Event.SHOW_E;
        eventEntity.pl = detail;
        eventEntity.ds = contentsStr;
        eventEntity.pid =pageName;
        EventManager.getInstance(context).sendGetOnEvent(eventEntity);
    }
    private String convertHashMapToString(HashMap<String, String> myMap){
        String resultStr="";
        for (String key : myMap.keySet()) {
            resultStr += ("#"+key+"="+myMap.get(key));
        }
        return resultStr;
    }
    /**
     * Copies the string map into the Object-valued map type that ZhugeSDK.track takes here.
     */
    private HashMap<String, Object> convertHashStringMapToHashObjectMap(HashMap<String, String> myMap){
       HashMap<String, Object> newMap = new HashMap<>();
        for (String key : myMap.keySet()) {
            newMap.put(key,myMap.get(key));
        }
        return newMap;
    }
}
