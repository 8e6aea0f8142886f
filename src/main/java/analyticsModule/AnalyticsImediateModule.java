/*
 * Reports page enter and leave events to Zhuge and Umeng from plain Java code outside the React
 * bridge, and also sends leave events to the custom EventManager. It is a lazily created singleton
 * whose context lives in a static field.
 */
package analyticsModule;

import android.content.Context;

import com.garbelor.event.EventEntity;
import com.garbelor.event.EventManager;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

public class AnalyticsImediateModule {
    private static Context myContext;
    private static AnalyticsImediateModule instance;
    /**
     * The public constructor overwrites the static context, so every instance uses the most
     * recently supplied one.
     */
    public AnalyticsImediateModule(Context context) {
        myContext=context;
    }
    /**
     * Only the first call's context is kept. Later calls return the existing instance unchanged.
     */
    public static synchronized AnalyticsImediateModule getInstance(Context context){
        if(instance==null){
            instance = new AnalyticsImediateModule(context);
            myContext=context;
        }
        return instance;
    }

    public  void enterPage(String pageName){
        // 诸葛io
        ZhugeSDK.getInstance().startTrack(pageName);
        //友盟
        MobclickAgent.onPageStart(pageName);
    }

    public void leavePage(String pageName, int duration){
        logPageStayCustom(pageName,duration);
        logPageStayUmeng(pageName,duration);
        logPageStayZhugeIo(pageName,duration);
    }
    //自定义事件
    private void logPageStayCustom(String pageName, int duration){
        EventEntity eventEntity = EventEntity.obtain();
        eventEntity.type = EventEntity.Event.QUITPAGE_Q;
        // Duration is appended as a tag: page "home" with 30 gives "home#ts=30". Umeng and Zhuge
        // receive only the name.
        eventEntity.ev = pageName+"#ts="+duration;
        eventEntity.pid=pageName;
        EventManager.getInstance(myContext).sendGetOnEvent(eventEntity);
    }
    //统计页面时长
    private void logPageStayUmeng(String pageName, int duration){
        MobclickAgent.onPageEnd(pageName);
    }
    //诸葛IO-统计页面时长
    private void logPageStayZhugeIo(String pageName, int duration){
        ZhugeSDK.getInstance().endTrack(pageName, null);
    }
}
