/*
 * Plain holder for one event's query fields, filled one by one after obtain(). Event holds the
 * type codes that callers put in type.
 */
package com.garbelor.event;

/**
 * 一条上报事件：type 事件类型，ev 事件内容，pid 页面，pl 位置，ds 描述
 */
public class EventEntity {
    public String type;
    public String ev;
    public String pid;
    public String pl;
    public String ds;

    public static EventEntity obtain() {
        return new EventEntity();
    }

    public static class Event {
        public static final String CLICK_C = "c";
        public static final String QUITPAGE_Q = "q";
        public static final String SHOW_E = "e";
    }
}
