/*
 * Holds process-wide mutable state as public static fields that any class reads and writes
 * directly. This covers the real-time speech service settings, screen measurements, subtitle style
 * choices, login fields, effect lists and keyword state. Nothing synchronises access, and values
 * last until the process ends. Several selection indexes start at -1, and the lists start empty,
 * so readers must allow for unset values.
 */
package com.yj.common.util;

import android.graphics.Typeface;

import com.yj.common.network.bean.Effect;
import com.yj.common.network.bean.EffectItem;
import com.yj.common.network.bean.FontItem;
import com.yj.common.network.bean.KeywordItem;
import com.yj.common.network.bean.SubtitleSetItem;
import com.yj.common.network.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Not final, so these two credentials can be replaced at runtime before use.
     */
    public static String secret_key="YOUR_SECRET_KEY";
    public static String app_id="YOUR_APP_ID";
    /**
     * Three forms of one endpoint: the socket URL, the bare host and an https origin.
     */
    public static final String BASE_URL="wss://rtasr.xfyun.cn/v1/ws";
    public static final String HOST="rtasr.xfyun.cn/v1/ws";
    public static final String ORIGIN="https://rtasr.xfyun.cn/v1/ws";
    /**
     * Final constant of 1280 shared by the code that reads it.
     */
    public static final int CHUNCKED_SIZE=1280;
    /**
     * Set at runtime and 0 until something measures the screen.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int navBarHeight;
    public static int sectionWidth;
    public static int sectionHeight;
    public static int startTop;
    public static EffectItem currentCommonItemTemp;
    public static int currentCommonItemTempId;
    public static int gifUploadId;
    public static int imgUploadId;
    public static int audioUploadId;
    public static int fullscreenUploadId;
    public static int dp20;
    public static int dp5;

    //字幕相关
    public static List<Typeface> typefaces=new ArrayList<>();
    public static List<KeywordItem> keywordItems=new ArrayList<>();
    public static List<SubtitleSetItem> subtitleSetItems=new ArrayList<>();
    /**
     * Subtitle choices start at -1 except colour (0), font size 14, alpha 1 and animation duration
     * 5.
     */
    public static int currentSubtitleIndex=-1;
    public static String currentSubtitleTemp="";
    public static String currentSubtitleNow ="";
    public static int currentSubtitleFontIndex=-1;
    public static int currentSubtitleColorIndex=0;
    public static int currentSubtitleFontSize=14;
    public static float currentSubtitleAlpha=1;
    public static int currentSubtitleCombineIndex=-1;
    public static int currentSubtitleBgIndex=-1;
    public static int currentSubtitleStrokeIndex=-1;
    public static int currentSubtitleAnimateIndex=-1;
    public static int currentSubtitleAnimateDuration=5;
    public static int realTimeSubtitleFontIndex=-1;
    public static boolean realTimeSubtitleOn=false;
    public static List<FontItem> fontItemList=new ArrayList<>();
    public static List<EffectItem> effectItems=new ArrayList<>();
    public static List<Effect> localEffect=new ArrayList<>();
    public static List<Effect> localPendant=new ArrayList<>();
    public static List<Effect> localMusic=new ArrayList<>();
    public static List<Effect> localFullscreen=new ArrayList<>();
    /**
     * actualCommonItemHeight stays 0 until CommonAdapter measures its first inflated row, and
     * CommonAdapter only measures while it is still 0.
     */
    public static int commonItemHeight=0;
    public static int actualCommonItemHeight=0;
    public static int savePwd=0;
    public static String mobile="";
    public static String pwd="";
    /**
     * Filled in at runtime; the empty string means no value has been stored yet.
     */
    public static String token="";
    public static int packageType=1;
    public static int type=1;
    public static int currentRemoteIndex=-1;
    public static int currentKeywordIndex=-1;
    public static String[] keywords;
    public static UserInfo userInfo;
    public static boolean keywordResponse=true;
    public static boolean keywordEffectCircular=true;
    public static int restKeywordNum=-1;
    //多元
    public static List<List<EffectItem>> multiEffectItems=new ArrayList<>();
    public static int currentMultiEffectIndex=-1;
    public static int currentEffectClazzId=-1;
    public static int fragmentCounter=0;
    public static String currentDeviceId="";
    public static List emptyList=new ArrayList();

    public static boolean meihu_on=false;
    /**
     * Groups of Effect lists, empty until filled at runtime.
     */
    public static List<List<Effect>> preset=new ArrayList<>();
}
