// Stand-in for the MeiHu beauty SDK's MHSDK: takes the app key without checking it and keeps the context.
package com.meihu.beautylibrary;

import android.content.Context;

public class MHSDK {

    private static Context context;

    public static void init(Context context, String appKey, String appSecret) {
        MHSDK.context = context.getApplicationContext();
    }
}
