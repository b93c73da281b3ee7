/*
 * Holds one shared connection and turns the asynchronous client into blocking calls. open builds a
 * new client and new latches, connects, and waits for the server's started message. send pushes
 * raw bytes. close sends an end marker and waits until the link closes. Result text from the
 * client reaches the callback set through setOnWebSocketCallback.
 */
package com.yj.livestream.util.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.enums.ReadyState;

public class WebSocketUtil {

    private static WebSocketUtil webSocketUtil;

    public static WebSocketUtil getInstance() {
        if (webSocketUtil == null) {
            synchronized (WebSocketUtil.class) {
                webSocketUtil = new WebSocketUtil();
            }
        }
        return webSocketUtil;
    }

    private WebSocketUtil() {

    }

    public interface OnWebSocketCallback {
        void onResult(String result, int type);
        void onOpen();
    }

    /**
     * Read each time a result or open is delivered, so it can be set or replaced after open has
     * begun.
     */
    private OnWebSocketCallback onWebSocketCallback;

    public void setOnWebSocketCallback(OnWebSocketCallback onWebSocketCallback) { this.onWebSocketCallback = onWebSocketCallback; }

    private URI uri;
    private DraftWithOrigin draft;
    private MyWebSocketClient client;
    private CountDownLatch handshakeSuccess;
    private CountDownLatch connectClose;

    /**
     * Blocks the caller. It polls once a second until the socket is OPEN, then waits for the
     * server's started message. onOpen fires only after that. URI errors, interrupts, a refused or
     * failed connection and a close before the started message return without any callback.
     */
    public void open(String url) {
        try {
            uri = new URI(url);
            draft = new DraftWithOrigin("https://rtasr.xfyun.cn/v1/ws");
            // 握手成功信号
            handshakeSuccess = new CountDownLatch(1);
            // 连接关闭信号
            connectClose = new CountDownLatch(1);
            // 创建连接
            client = new MyWebSocketClient(uri, draft, handshakeSuccess, connectClose);
            client.setOnMessage(new MyWebSocketClient.OnMessage() {
                @Override
                public void onResult(String result, int type) {
                    if (onWebSocketCallback != null) {
                        onWebSocketCallback.onResult(result, type);
                    }
                }
            });
            client.connect();
            // Waits while the socket is still connecting. For example, a connection that takes 2.5
            // s passes through three one-second sleeps.
            while (!client.getReadyState().equals(ReadyState.OPEN)) {
                if (client.getReadyState().equals(ReadyState.CLOSED)) return;
                System.out.println(client.getCurrentTimeStr() + "\t连接中");
                Thread.sleep(1000);
            }
            // 等待握手成功 (a close releases it too)
            handshakeSuccess.await();
            // isOpen tells a real started message apart from a close that also released the latch.
            if (client.isOpen() && onWebSocketCallback != null) {
                onWebSocketCallback.onOpen();
            }
        } catch (URISyntaxException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void send(byte[] data) throws Exception {
        // Needs open to have created a client first.
        if (client.isClosed()) {
            throw new Exception("client connect closed!");
        }
        client.send(data);
    }

    public void close() {
        if (client == null) {
            return;
        }
        try {
            // 发送结束标识
            send("{\"end\": true}".getBytes());
            System.out.println(client.getCurrentTimeStr() + "\t发送结束标识完成");
            connectClose.await();
            // Cleared only after the close arrives, so a later close returns at once.
            client = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
