/*
 * Interface for code that scrolls a list to a given position.
 */
package com.yj.livestream.util.adapter;

public interface LayoutManagerScrollEngine {
    /**
     * 说明：实现该方法后控制列表滚动
     */
    public void scrollToTargetPosition(int position);
}
