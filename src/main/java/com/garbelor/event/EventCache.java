/*
 * Buffers event payloads whose upload failed and, on the next successful callback, hands all of
 * them at once to the EventUpload as one comma-joined string. EventManager reports each send
 * result here, and the same list is shared by every thread that reports.
 */
package com.garbelor.event;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报失败的事件缓存：收集服务器再次应答时，合并上传
 */
public class EventCache {
    public interface EventUpload {
        void sendEvent(String ss);
    }

    private final EventUpload mUpload;
    private final List<String> mEvents = new ArrayList<>();

    public EventCache(EventUpload upload) {
        this.mUpload = upload;
    }

    /**
     * @param success 服务器是否收到
     * @param ss      上报的事件，失败时缓存
     */
    public void onCallback(boolean success, String ss) {
        String batch;
        synchronized (mEvents) {
            if (!success) {
                mEvents.add(ss);
                return;
            }
            if (mEvents.isEmpty()) {
                return;
            }
            // Example: failures for "a" and "b", then a success, send "a,b" once and clear the
            // list. A later success sends nothing, and a payload that succeeds is never stored.
            batch = TextUtils.join(",", mEvents);
            mEvents.clear();
        }
        // Runs after the synchronized block, so the lock covers only the list swap and other
        // callbacks are not held up while the batch is sent.
        mUpload.sendEvent(batch);
    }
}
