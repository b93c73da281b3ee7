// Stand-in for the MeiHu beauty SDK's Constants: whether beauty is on.
package com.meihu.beauty.constant;

public class Constants {

    public static boolean meihu_on = false;
}
