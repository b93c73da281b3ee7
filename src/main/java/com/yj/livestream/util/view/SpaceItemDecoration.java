/*
 * Adds nothing to SeparateItemDecoration; the space goes straight to its constructor.
 */
package com.yj.livestream.util.view;

/**
 * DeviceActivity's name for the spacing that SeparateItemDecoration gives.
 */
public class SpaceItemDecoration extends SeparateItemDecoration {

    public SpaceItemDecoration(int space) {
        super(space);
    }
}
