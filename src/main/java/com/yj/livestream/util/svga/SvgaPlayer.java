/*
 * Loads SVGA animations through one shared parser and plays each result on the SVGAImageView
 * passed in. The source can be a file path, an asset name or a network URL. init must run before
 * any decode call, because every decode method uses the parser that init creates. For file and
 * network loads, currentUrl records the latest request. A result that finishes after a newer
 * request has started is dropped, so only the newest request reaches the view and the OnLoaded
 * listener.
 */
package com.yj.livestream.util.svga;

import android.content.Context;

import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.yj.common.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Lazily created singleton that holds the parser, the latest requested source and the optional
 * load listener, all shared by its decode methods.
 */
public class SvgaPlayer implements SVGAParser.PlayCallback {

    private static SvgaPlayer svgaPlayer;

    private SVGAParser svgaParser;

    /**
     * Name or URL of the most recent decodeLocalFile or decode request, compared against each
     * finished parse to discard results that are no longer current.
     */
    private String currentUrl = "";

    private OnLoaded onLoaded;

    /**
     * Notified with the source and decoded entity just before a current file or network result is
     * shown; asset loads do not notify it.
     */
    public interface OnLoaded {
        void onLoaded(String url, SVGAVideoEntity svgaVideoEntity);
    }

    private SvgaPlayer() {

    }

    public static SvgaPlayer getInstance() {
        if (svgaPlayer == null) {
            svgaPlayer = new SvgaPlayer();
        }
        return svgaPlayer;
    }

    /**
     * Replaces the parser, so a later init call gives later decodes a parser bound to the new
     * context.
     */
    public void init(Context context) {
        svgaParser = new SVGAParser(context);
    }

    public void setOnLoaded(OnLoaded onLoaded) {
        this.onLoaded = onLoaded;
    }

    /**
     * Marks name as current, then decodes the file at that path with a cache key derived from the
     * path. A failure to open or decode the file is printed and swallowed, leaving the view
     * unchanged.
     */
    public void decodeLocalFile(String name, SVGAImageView svgaImageView) {
        this.currentUrl = name;
        LogUtils.e("ready to load currentUrl " + currentUrl);
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get(name));
            svgaParser.decodeFromInputStream(inputStream, SVGACache.INSTANCE.buildCacheKey(name), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    LogUtils.e("currentUrl " + currentUrl + " FPS " + videoItem.getFPS());
                    // Example: decodeLocalFile("a") then decodeLocalFile("b"); when "a" finishes,
                    // currentUrl is "b", so "a" is logged and never shown.
                    if (!name.equals(currentUrl)) {
                        LogUtils.e("not the current one in the queue, return");
                        return;
                    }
                    if (onLoaded != null) {
                        onLoaded.onLoaded(name, videoItem);
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                    // Replaces any callback already on the view with one whose methods all do
                    // nothing.
                    svgaImageView.setCallback(new SVGACallback() {
                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onRepeat() {

                        }

                        @Override
                        public void onStep(int frame, double percentage) {

                        }
                    });
                }

                @Override
                public void onError() {
                    LogUtils.e("SVGA ParseCompletion error");
                }
            }, true, this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes an asset and shows it directly. It does not touch currentUrl and does not call
     * OnLoaded, so it is not superseded by later requests and does not supersede them.
     */
    public void decodeLocal(String url, SVGAImageView svgaImageView) {
        svgaParser.decodeFromAssets(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
                svgaImageView.setCallback(new SVGACallback() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onRepeat() {

                    }

                    @Override
                    public void onStep(int frame, double percentage) {

                    }
                });
            }

            @Override
            public void onError() {
                LogUtils.e("SVGA ParseCompletion error");
            }
        }, this);
    }

    /**
     * Same current-request check as decodeLocalFile, but the source is fetched from the network; a
     * malformed url throws to the caller before any parse starts.
     */
    public void decode(String url, SVGAImageView svgaImageView) throws MalformedURLException {
        this.currentUrl = url;
        LogUtils.e("ready to load currentUrl " + currentUrl);
        svgaParser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                LogUtils.e("currentUrl " + currentUrl + " FPS " + videoItem.getFPS());
                if (!url.equals(currentUrl)) {
                    LogUtils.e("not the current one in the queue, return");
                    return;
                }
                if (onLoaded != null) {
                    onLoaded.onLoaded(url, videoItem);
                }
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
                svgaImageView.setCallback(new SVGACallback() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onRepeat() {

                    }

                    @Override
                    public void onStep(int frame, double percentage) {

                    }
                });
            }

            @Override
            public void onError() {
                LogUtils.e("SVGA ParseCompletion error");
            }
        }, this);
    }

    /**
     * Play callback handed to the parser by every decode method; the files it receives are
     * ignored.
     */
    @Override
    public void onPlay(List<? extends File> file) {
    }
}
