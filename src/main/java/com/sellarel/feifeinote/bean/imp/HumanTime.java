/*
 * Contract for objects that can describe their timestamp as human-friendly text.
 */
package com.sellarel.feifeinote.bean.imp;

public interface HumanTime {
    /**
     * 友好的时间指示
     *
     * @return
     */
    String human();
}
