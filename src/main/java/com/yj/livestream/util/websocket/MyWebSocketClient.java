/*
 * A WebSocket client for a server whose JSON text messages carry an action field. For a result
 * action, getContent decodes the nested data into a type and the joined words, which go to the
 * OnMessage listener. Opening, errors, closing and binary frames are printed to standard output
 * with a timestamp. The latches passed in let WebSocketUtil block until the server reports started
 * or the link closes.
 */
package com.yj.livestream.util.websocket;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * On the server's started message this releases handshakeSuccess, and on any close it releases
 * both handshakeSuccess and connectClose. An error message closes the connection. Both latches
 * come from the caller.
 */
public class MyWebSocketClient extends WebSocketClient {
    private CountDownLatch handshakeSuccess;
    private CountDownLatch connectClose;
    /**
     * Optional. While it is null, result messages are parsed and printed but not delivered.
     */
    private OnMessage onMessage;

    public void setOnMessage(OnMessage onMessage) { this.onMessage = onMessage; }

    public MyWebSocketClient(URI serverUri, Draft draft, CountDownLatch handshakeSuccess, CountDownLatch connectClose) {
        super(serverUri, draft);
        this.handshakeSuccess = handshakeSuccess;
        this.connectClose = connectClose;
        // Any URI whose text contains wss gets a TLS socket before connecting.
        if (serverUri.toString().contains("wss")) {
            useTlsSocket(this);
        }
    }

    public interface OnMessage {
        void onResult(String result, int type);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) { System.out.println(getCurrentTimeStr() + "\t连接建立成功！"); }

    @Override
    public void onMessage(String msg) {
        JSONObject resultJson = JSON.parseObject(msg);
        String action = resultJson.getString("action");
        // Objects.equals tolerates a missing action, and actions other than these three are
        // ignored.
        if (Objects.equals("started", action)) {
            // 握手成功
            System.out.println(getCurrentTimeStr() + "\t握手成功！sid: " + resultJson.getString("sid"));
            handshakeSuccess.countDown();
        } else if (Objects.equals("result", action)) {
            // 转写结果
            String data = resultJson.getString("data");
            // content[0] holds the type as text and content[1] holds the joined words.
            String[] content = getContent(data);
            System.out.println(getCurrentTimeStr() + "\ttype " + content[0] + "\tresult: " + content[1]);
            if (onMessage != null) {
                onMessage.onResult(content[1], Integer.parseInt(content[0]));
            }
        } else if (Objects.equals("error", action)) {
            // 连接发生错误
            System.out.println("Error: " + msg);
            close();
        }
    }

    @Override
    public void onError(Exception e) {
        System.out.println(getCurrentTimeStr() + "\t连接发生错误：" + e.getMessage() + ", " + new Date());
        e.printStackTrace();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println(getCurrentTimeStr() + "\t链接关闭");
        // Fires on local and remote closes alike, which unblocks WebSocketUtil.open and close.
        handshakeSuccess.countDown();
        connectClose.countDown();
    }

    @Override
    public void onMessage(ByteBuffer message) {
        try {
            System.out.println(getCurrentTimeStr() + "\t服务端返回：" + new String(message.array(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Sets up a TLS socket that validates server certificates with the platform's default trust store
    public void useTlsSocket(MyWebSocketClient appClient) {
        System.out.println("wss");
        SSLContext ssl;
        try {
            ssl = SSLContext.getInstance("TLS");
            ssl.init(null, null, new SecureRandom());
            // setSocket has to happen before connect, and the constructor makes sure it does.
            appClient.setSocket(ssl.getSocketFactory().createSocket());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every instance. SimpleDateFormat is not thread-safe, so getCurrentTimeStr locks on
     * it.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS");

    public String getCurrentTimeStr() {
        synchronized (sdf) {
            return sdf.format(new Date());
        }
    }

    /**
     * Walks cn.st.rt[].ws[].cw[].w and appends every w in order. For example, two cw entries with
     * w values 你 and 好 give 你好.
     */
    public String[] getContent(String message) {
        String[] resultList = new String[2];
        // resultList[0] 类型，resultList[1] 文本
        StringBuffer resultBuilder = new StringBuffer();
        try {
            com.alibaba.fastjson.JSONObject messageJson = com.alibaba.fastjson.JSON.parseObject(message);
            com.alibaba.fastjson.JSONObject cnJson = messageJson.getJSONObject("cn");
            com.alibaba.fastjson.JSONObject stJson = cnJson.getJSONObject("st");
            resultList[0] = stJson.getString("type");
            JSONArray rtArr = stJson.getJSONArray("rt");

            for (int i = 0; i < rtArr.size(); i++) {
                JSONArray wsArr = rtArr.getJSONObject(i).getJSONArray("ws");
                for (int j = 0; j < wsArr.size(); j++) {
                    JSONArray cwArr = wsArr.getJSONObject(j).getJSONArray("cw");
                    for (int k = 0; k < cwArr.size(); k++) {
                        resultBuilder.append(cwArr.getJSONObject(k).getString("w"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns early with the text slot null, and with the type slot also null if the
            // failure came before type was read.
            return resultList;
        }
        resultList[1] = resultBuilder.toString();
        return resultList;
    }
}
