// Stand-in for the MeiHu beauty SDK's MhDataManager: holds the context between create and release.
package com.meihu.beauty.utils;

import android.content.Context;

public class MhDataManager {

    private static MhDataManager instance;

    private Context context;

    public static MhDataManager getInstance() {
        if (instance == null) {
            instance = new MhDataManager();
        }
        return instance;
    }

    public void create(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
    }
}
