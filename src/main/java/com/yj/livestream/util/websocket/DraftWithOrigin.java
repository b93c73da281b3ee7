/*
 * Makes the Java-WebSocket RFC 6455 client handshake send a fixed Origin header.
 */
package com.yj.livestream.util.websocket;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshakeBuilder;

public class DraftWithOrigin extends Draft_6455 {
    private final String origin;

    public DraftWithOrigin(String origin) {
        this.origin = origin;
    }

    @Override
    public Draft copyInstance() {
        // The copy keeps the origin, so handshakes built from the copied draft still send it.
        return new DraftWithOrigin(origin);
    }

    @Override
    public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
        super.postProcessHandshakeRequestAsClient(request);
        request.put("Origin", origin);
        return request;
    }
}
