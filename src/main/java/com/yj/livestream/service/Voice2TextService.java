/*
 * Streams microphone audio over a WebSocket for speech-to-text and forwards each recognition
 * result to a client Handler. onBind registers this service as the callback of the AudioRecordUtil
 * and WebSocketUtil singletons, and the binder's start and stop queue work on one executor thread.
 * When the socket opens, onOpen starts a SendThread and recording. onReceive appends recorded
 * chunks to a shared buffer, and SendThread slices frames off it under the same lock and sends
 * them every 40 ms. onResult posts to the Handler passed to setHandler, so that must be set before
 * results arrive.
 */
package com.yj.livestream.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.yj.common.util.Constants;
import com.yj.common.util.LogUtils;
import com.yj.livestream.util.EncryptUtil;
import com.yj.livestream.util.Utils;
import com.yj.livestream.util.record.AudioRecordUtil;
import com.yj.livestream.util.websocket.WebSocketUtil;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Voice2TextService extends Service implements AudioRecordUtil.OnDataReceive, WebSocketUtil.OnWebSocketCallback {
    private Voice2TextBinder myBinder = new Voice2TextBinder();
    private Handler handler;
    /**
     * Caps the unsent audio at 10240 bytes; onReceive drops the oldest bytes beyond this.
     */
    private int buffer_size = 10 * 1024;
    /**
     * Shared by the recorder callback and SendThread; it is always replaced by a new array, never
     * changed in place.
     */
    private byte[] buffer;
    private WebSocketUtil webSocketUtil;
    private AudioRecordUtil audioRecordUtil;
    private SendThread sendThread;
    /**
     * A single thread runs the start and stop tasks one at a time in the order they were
     * submitted, so a stop queued after a start closes the socket only after the open was issued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Gives each SendThread a distinct name: sendThread0, sendThread1, and so on.
     */
    private int threadCounter = 0;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Voice2TextService() {

    }

    /**
     * Binding wires the singletons' callbacks to this instance; start and stop rely on these
     * fields being set here.
     */
    @Override
    public IBinder onBind(Intent intent) {
        audioRecordUtil = AudioRecordUtil.getInstance();
        audioRecordUtil.setOnDataReceive(this);

        webSocketUtil = WebSocketUtil.getInstance();
        webSocketUtil.setOnWebSocketCallback(this);
        LogUtils.e("Voice2TextService " + Thread.currentThread().getName());
        return myBinder;
    }

    @Override
    public void onDestroy() {
        stop();
        // The queued stop still runs; then the executor's thread ends.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * The WebSocket callback for a new connection: each connection gets a fresh sender thread,
     * started before recording so frames flow as soon as data arrives.
     */
    @Override
    public void onOpen() {
        LogUtils.e(Thread.currentThread().getName());
        sendThread = new SendThread();
        sendThread.setName("sendThread" + threadCounter);
        sendThread.start();
        audioRecordUtil.startRecord();
        threadCounter++;
    }

    @Override
    public void onResult(String result, int type) {
        // The receiving Handler reads what 0 with the Bundle keys "result" and "type".
        Message message = handler.obtainMessage();
        message.what = 0;
        Bundle data = new Bundle();
        data.putString("result", result);
        data.putInt("type", type);
        message.setData(data);
        handler.sendMessage(message);
    }

    public class Voice2TextBinder extends Binder {
        public Voice2TextService getService() {
            return Voice2TextService.this;
        }

        public void start() {
            getService().start();
        }

        public void stop() {
            getService().stop();
        }
    }

    /**
     * Clears any stale audio, then opens the socket at the livestream.speechURL system property
     * (or Constants.BASE_URL if unset) plus the signed query. Recording begins only in onOpen.
     */
    void start() {
        executor.execute(() -> {
            LogUtils.e(Thread.currentThread().getName());
            buffer = new byte[0];
            webSocketUtil.open(System.getProperty("livestream.speechURL", Constants.BASE_URL) + getHandShakeParams(Constants.app_id, Constants.secret_key));
        });
    }

    /**
     * Recording stops first so no new data arrives, then the sender is interrupted, the socket is
     * closed and the buffer is emptied.
     */
    void stop() {
        executor.execute(() -> {
            LogUtils.e(Thread.currentThread().getName());
            audioRecordUtil.stopRecord();
            if (sendThread != null) {
                sendThread.interrupt();
            }
            webSocketUtil.close();
            buffer = new byte[0];
        });
    }

    /**
     * Locks the service, the same monitor SendThread slices under. Example: with 10000 bytes
     * buffered and 500 arriving, 10500 exceeds 10240, so bytes 260..9999 (9740) are kept and the
     * 500 are appended, giving exactly 10240.
     */
    @Override
    public synchronized void onReceive(byte[] data) {
        int len = buffer.length;
        if (len + data.length > buffer_size) {
            //只保留最近的数据
            buffer = Arrays.copyOfRange(buffer, len + data.length - buffer_size, len);
        }
        buffer = Utils.concat(buffer, data);
    }

    /**
     * Set once, at the first frame sent, as the base for the interval log.
     */
    long lastTs = 0;

    //每40ms发送一帧（最多1280字节）缓冲的音频数据
    class SendThread extends Thread {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    int size = Constants.CHUNCKED_SIZE;
                    // This unlocked read only decides whether to slice; the length is read again
                    // under the lock because onReceive may have grown the buffer. When the buffer
                    // is empty the loop checks again at once, without sleeping.
                    int len = buffer.length;
                    byte[] sub;
                    if (len > 0) {
                        // Sliced under the same lock as onReceive, so no recorded chunk is lost.
                        synchronized (Voice2TextService.this) {
                            len = buffer.length;
                            // Example: with 3000 bytes buffered and a size of 1280, the first pass
                            // sends bytes 0..1279 and keeps 1720; a shorter tail is sent whole and
                            // the buffer is emptied.
                            if (len < size) {
                                //为发完的数据帧：作为最后发送的数据帧
                                sub = Arrays.copyOfRange(buffer, 0, len);
                                buffer = new byte[0];
                            } else {
                                sub = Arrays.copyOfRange(buffer, 0, size);
                                buffer = Arrays.copyOfRange(buffer, size, len);
                            }
                        }
                        long ts = System.currentTimeMillis();
                        if (lastTs == 0) {
                            lastTs = System.currentTimeMillis();
                        } else {
                            long diff = ts - lastTs;
                            if (diff < 40) {
                                System.out.println("error time interval: " + diff + " ms");
                            }
                        }
                        // The send happens outside the lock, so onReceive is not held up by
                        // network I/O.
                        webSocketUtil.send(sub);
                        // If stop interrupts the sleep, an InterruptedException clears the flag;
                        // the catch sets it again so the while condition ends the loop.
                        Thread.sleep(40);
                    }
                } catch (Exception e) {
                    LogUtils.e(Thread.currentThread().getName());
                    e.printStackTrace();
                    interrupt();
                }
            }
        }
    }

    //打开WebSocket时需要在URL后添加参数
    public static String getHandShakeParams(String appId, String secretKey) {
        String ts = System.currentTimeMillis() / 1000 + "";
        String signa = "";

        try {
            signa = EncryptUtil.HmacSHA1Encrypt(EncryptUtil.MD5(appId + ts), secretKey);
            return "?appid=" + appId + "&ts=" + ts + "&signa=" + URLEncoder.encode(signa, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
