/*
 * Runs one camera2 camera whose preview frames go into a texture owned by a CameraDrawer and are
 * drawn by a RoundSurfaceView. init stores the context, view and drawer, then calls initCamera.
 * initCamera picks a camera id, reads that camera's sizes, fixes the photo size and sets the
 * view's aspect ratio and the drawer's preview size for the current orientation. openCamera
 * releases what is open and asks the CameraManager for the device; the device callback builds a
 * preview request on a Surface wrapping the drawer's texture, and the session callback starts it
 * repeating, with each new frame asking the view to render. Every asynchronous camera call gets
 * its own new HandlerThread, and releaseCamera closes the session and device and quits all those
 * threads.
 */
package com.yj.livestream.util.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.util.view.RoundSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A lazily made singleton: all callers of getInstance share the state that init sets, so init must
 * run before openCamera.
 */
public class CameraUtil {
    private static final String TAG = CameraUtil.class.getName();
    private static CameraUtil cameraUtil;
    private CameraManager cameraManager;
    private RoundSurfaceView roundSurfaceView;
    private CameraDrawer cameraDrawer;
    private CameraDevice cameraDevice;
    private CameraCaptureSession cameraCaptureSession;
    private CaptureRequest previewRequest;
    private CaptureRequest.Builder previewRequestBuilder;
    private Surface surface;
    /**
     * Set to 1440x1080 by initCamera; it sizes the texture buffer and sets the view's aspect
     * ratio.
     */
    private Size photoSize;
    private Context context;
    /**
     * The sensor's full pixel array for the chosen camera, set by getCameraOutputSizes and read by
     * getRatio.
     */
    private Size pixelArraySize;
    /**
     * The facing that initCamera asks for; getCameraId flips it when that facing is absent, so it
     * always matches the id in use.
     */
    private boolean useFront=true;
    private SurfaceTexture surfaceTexture;
    private ImageReader imageReader;

    /**
     * Sizes the camera can send to a SurfaceTexture, largest area first.
     */
    private List<Size> outputSizes;
    /**
     * Made once by getPreviewCallback and reused by every later session.
     */
    private CameraCaptureSession.CaptureCallback previewCallback;
    // 相机对象回调
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Stored first, so releaseCamera closes it even when no session is made. It is also
            // set before the session starts, because onConfigured returns early while this is null.
            cameraDevice = camera;
            // Without a texture from the drawer, no session is made.
            surfaceTexture = cameraDrawer.getSurfaceTexture();
            if (surfaceTexture == null) {
                LogUtils.e("相机已启动但是为null");
                return;
            }
            // The buffer takes the photo size as the camera outputs it, landscape 1440x1080; the
            // texture's transform turns it for a portrait view.
            surfaceTexture.setDefaultBufferSize(photoSize.getWidth(),photoSize.getHeight());
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    roundSurfaceView.requestRender();
                }
            });
            // The only output target: the capture request and the session are both given this one
            // surface.
            surface = new Surface(surfaceTexture);
            try {
                previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewRequestBuilder.addTarget(surface);
                // Auto mode hands exposure, focus and white balance to the device's own routines.
                previewRequestBuilder.set(CaptureRequest.CONTROL_MODE,
                        CameraMetadata.CONTROL_MODE_AUTO);
                // The face detect mode comes from faceDetectModes, which getCameraOutputSizes read
                // for this same camera id.
                previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                        getFaceDetectMode());
                // Built once here; onConfigured sends this built request, so builder changes made
                // later need a rebuild to take effect.
                previewRequest = previewRequestBuilder.build();
                // Session callbacks arrive on another fresh handler thread, not the one that
                // delivered onOpened.
                camera.createCaptureSession(Arrays.asList(surface), sessionsStateCallback, getHandler());
            } catch (CameraAccessException e) {
                e.printStackTrace();
                LogUtils.e("相机访问异常");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                LogUtils.e("相机打开异常");
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            LogUtils.e("相机已断开连接");
            camera.close();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            LogUtils.e("相机打开出错");
            camera.close();
        }
    };
    // 会话回调
    private CameraCaptureSession.StateCallback sessionsStateCallback=new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // A session configured after releaseCamera has cleared the device is not started.
            if (cameraDevice == null) {
                LogUtils.e("cameraDevice 为空");
                return;
            }
            cameraCaptureSession = session;
            try {
                // The repeating request keeps frames flowing into the surface until the session
                // closes, and each capture result goes to the shared preview callback.
                cameraCaptureSession.setRepeatingRequest(previewRequest, getPreviewCallback(), getHandler());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("相机访问异常");
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            LogUtils.e("会话注册失败");
        }
    };

    private CameraUtil() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CameraUtil getInstance() {
        if (cameraUtil == null) {
            synchronized (CameraUtil.class) {
                if (cameraUtil == null) {
                    cameraUtil = new CameraUtil();
                }
            }
        }
        return cameraUtil;
    }
    /**
     * This only flips the flag; the lens changes after initCamera and then openCamera run again.
     */
    public void reverseUseFront(){
        this.useFront=!this.useFront;
    }
    /**
     * The context is kept for the camera service and for reading the orientation in initCamera.
     */
    public void init(Context context, RoundSurfaceView roundSurfaceView, CameraDrawer cameraDrawer) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.roundSurfaceView = roundSurfaceView;
        this.cameraDrawer = cameraDrawer;
        initCamera();
    }

    public void initCamera() {
        // This call may flip useFront when the wanted facing is missing.
        cameraId = CameraUtil.getInstance().getCameraId(useFront);
        // Besides the sizes, this call sets pixelArraySize and faceDetectModes, which getRatio and
        // getFaceDetectMode need.
        outputSizes = CameraUtil.getInstance().getCameraOutputSizes(cameraId, SurfaceTexture.class);
        LogUtils.e(Arrays.toString(outputSizes.toArray()));
        int _h;
        int _w;
        // From Android R on, the navigation bar height is added to the screen height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            _h = Constants.screenHeight;
        } else {
            _h = Constants.screenHeight + Constants.navBarHeight;
        }
        _w=Constants.screenWidth;
        LogUtils.e("_h "+ _h +" _w " + _w +" screenWidth "+Constants.screenWidth + " screenHeight " +Constants.screenHeight);
        LogUtils.e(CameraUtil.getInstance().chooseOptimalSize(outputSizes,_w, _h).toString());

        if(_h>_w){
            LogUtils.e("ratio " +getRatio());
            _w =(int) (_h *getRatio());
        }
        if(_h%2!=0)_h++;
        if(_w%2!=0)_w++;
        // A landscape size with a 4:3 shape, matching how the sensor outputs frames.
        photoSize=new Size(1440,1080);
        int ori = context.getResources().getConfiguration().orientation;
        LogUtils.e("landscape  "+(ori == Configuration.ORIENTATION_LANDSCAPE));
        // In landscape the view and drawer take 1440 wide by 1080 high; in portrait the pair is
        // swapped to 1080x1440, keeping the 4:3 shape upright.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            roundSurfaceView.setAspectRatio(photoSize.getWidth(),photoSize.getHeight());
            // The size is queued to the view's event queue, so the drawer receives it on the
            // view's thread rather than the caller's.
            roundSurfaceView.queueEvent(() -> {
                cameraDrawer.setPreviewSize(photoSize.getWidth(),photoSize.getHeight());
            });
        } else {
            roundSurfaceView.setAspectRatio(photoSize.getHeight(),photoSize.getWidth());
            roundSurfaceView.queueEvent(() -> {
                cameraDrawer.setPreviewSize(photoSize.getHeight(),photoSize.getWidth());
            });
        }
        // The id is parsed as a number; an id that is not numeric throws NumberFormatException
        // here.
        cameraDrawer.setCameraId(Integer.parseInt(cameraId));
    }

    /**
     * Keeps sizes with exactly the requested aspect ratio that are at least as large on both
     * sides, and returns the smallest of them by area. For a 1440x1080 request, 1920x1440 passes
     * (1920*1080/1440 = 1440) and 1280x960 fails for being too narrow. With no match it returns
     * the first entry, the largest in the descending list; an empty list throws.
     */
    private Size chooseOptimalSize(List<Size> outputSizes,int width, int height) {
        List<Size> bigEnough = new ArrayList<>();
        for (Size option : outputSizes) {
            // Integer division truncates, so the ratio test holds only when the product divides
            // out to exactly the option's height.
            if (option.getHeight() == option.getWidth() * height / width &&
                    option.getWidth() >= width && option.getHeight() >= height) {
                 bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizeByArea());
        } else {
            return outputSizes.get(0);
        }
    }

    /**
     * Short side over long side, so the result is never above 1; 4000x3000 gives 0.75. pixelArraySize
     * must first be set by getCameraOutputSizes.
     */
    float getRatio(){
        int _h = pixelArraySize.getHeight();
        int _w = pixelArraySize.getWidth();
        if(_h<_w){
            return (float) _h  / (_w);
        }
        return (float) _w  / (_h);
    }

    public void openCamera() {
        // Releasing first closes any old session, device and handler threads before a new open
        // starts.
        releaseCamera();
        try {
            LogUtils.e("open Camera");
            // Opening is asynchronous and the result arrives in cameraStateCallback; any exception
            // here is only printed.
            cameraManager.openCamera(cameraId, cameraStateCallback, getHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {
        LogUtils.e("release resources");
        // The session is closed before the device that owns it.
        if(cameraCaptureSession!=null) {
            cameraCaptureSession.close();
            cameraCaptureSession=null;
        }
        if(cameraDevice!=null) {
            cameraDevice.close();
            cameraDevice=null;
        }
        // quitSafely lets messages already due run, then stops each thread's looper.
        handlerThreads.forEach(t->{
            t.quitSafely();
        });
        handlers.forEach(h->{
            h.getLooper().quitSafely();
        });
        handlerThreads.clear();
        handlers.clear();
    }

    /**
     * 图像更新回调
     */
    private CameraCaptureSession.CaptureCallback getPreviewCallback(){
        // The callback is created on first use and kept.
        if(previewCallback==null){
            previewCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    onCameraImagePreviewed(result);
                }
            };
        }
        return previewCallback;
    }

    private void onCameraImagePreviewed(CaptureResult result) {
    }

    private List<Handler> handlers = new ArrayList<>();
    private List<HandlerThread> handlerThreads=new ArrayList<>();
    /**
     * Every call starts a new thread, named Camera0, Camera1 and so on from the list size, which
     * lives until releaseCamera clears the lists.
     */
    private Handler getHandler() {
        HandlerThread handlerThread =  new HandlerThread("Camera"+handlerThreads.size());
        handlerThreads.add(handlerThread);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handlers.add(handler);
        return handler;
    }


    // 比较两个size的信息的工具方法
    private static class CompareSizeByArea implements Comparator<Size> {

        @Override
        public int compare(Size o1, Size o2) {
            // The areas are multiplied as longs so large sizes cannot overflow, and signum turns
            // the difference into -1, 0 or 1.
            return Long.signum((long) o1.getWidth() * o1.getHeight() -
                    (long) o2.getWidth() * o2.getHeight());
        }

    }

    // 获得摄像头id
    private String cameraId;

    /**
     * Takes the first front-facing id and the first back-facing id from the list. If the wanted
     * facing is missing, it returns the other one and flips useFront to match. If neither facing
     * exists, it returns null.
     */
    public String getCameraId(boolean front) {
        String frontId = null;
        String mainId = null;
        try {
            String[] cameraList = cameraManager.getCameraIdList();
            for (String id : cameraList) {
                CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
                int facing = cc.get(CameraCharacteristics.LENS_FACING);
                if (frontId==null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    frontId = id;
                }
                if (mainId==null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    mainId = id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if(front){
            if(frontId==null){
                useFront=false;
            }
            // For example, on a device with only a back camera, asking for the front returns the
            // back id and leaves useFront false.
            return frontId==null? mainId: frontId;
        }else {
            if (mainId == null) {
                useFront = true;
            }
            return mainId == null ? frontId : mainId;
        }
    }

    private int[] faceDetectModes;
    /**
     * Sizes come back largest first, or as an empty list when the class has no output sizes, or
     * null after a CameraAccessException. The call also stores the face detect modes and the pixel
     * array size.
     */
    public List<Size> getCameraOutputSizes(String cameraId, Class clazz) {
        List<Size> sizes = null;
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            faceDetectModes = cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            pixelArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            LogUtils.e("pixelArraySize width height "+pixelArraySize.getWidth()+","+pixelArraySize.getHeight());
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            LogUtils.e("surfaceHolder "+Arrays.toString(map.getOutputSizes(SurfaceHolder.class)==null?new Size[]{}:map.getOutputSizes(SurfaceHolder.class)));
            LogUtils.e("surfaceView "+Arrays.toString(map.getOutputSizes(SurfaceView.class)==null?new Size[]{}:map.getOutputSizes(SurfaceView.class)));
            LogUtils.e("imageReader "+Arrays.toString(map.getOutputSizes(ImageReader.class)==null?new Size[]{}:map.getOutputSizes(ImageReader.class)));
            LogUtils.e("mediaRecorder "+Arrays.toString(map.getOutputSizes(MediaRecorder.class)==null?new Size[]{}:map.getOutputSizes(MediaRecorder.class)));
            LogUtils.e("mediaCodec "+Arrays.toString(map.getOutputSizes(MediaCodec.class)==null?new Size[]{}:map.getOutputSizes(MediaCodec.class)));
            LogUtils.e("allocation "+Arrays.toString(map.getOutputSizes(Allocation.class)==null?new Size[]{}:map.getOutputSizes(Allocation.class)));
            sizes = Arrays.asList(map.getOutputSizes(clazz)==null?new Size[]{}:map.getOutputSizes(clazz));
            // Sorting by area ascending and then reversing leaves the largest size first.
            Collections.sort(sizes, new Comparator<Size>() {
                @Override
                public int compare(Size o1, Size o2) {
                    return o1.getWidth() * o1.getHeight() - o2.getWidth() * o2.getHeight();
                }
            });
            Collections.reverse(sizes);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return sizes;
    }

    /**
     * Returns the last mode in the camera's list, or FULL when no list has been read yet.
     */
    public int getFaceDetectMode(){
        if(faceDetectModes==null){
            return CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL;
        }
        return faceDetectModes[faceDetectModes.length-1];
    }

}
