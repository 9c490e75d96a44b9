/*
 * Wraps a Socket.IO client that logs a user in and sends gift events. connectServer must run
 * first: it builds the socket for the given host over plain http, registers handlers and connects.
 * Once connected, it waits one second and emits login with the user object. sendGift emits a gift
 * event and forwards its acknowledgement to the result listener. closeSocket disconnects, removes
 * every handler and drops the socket.
 */
package com.dalretec.free.net;

import android.content.Context;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class GiftSocket {
    private Socket giftSocket;
    /**
     * Receives the first acknowledgement argument of each gift emit. While it is null,
     * acknowledgements are dropped.
     */
    private onGiftResultListener onSendGiftListener;

    public void setonGiftResultListener(onGiftResultListener listener) {
        this.onSendGiftListener = listener;
    }
    private Context mContext;
    public GiftSocket(Context context) {
        this.mContext = context;
    }

    public void connectServer(String host, JSONObject userobj) {
        try {
            giftSocket = IO.socket("http://" + host);
        } catch (URISyntaxException e) {

        }

        giftSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                //连上服务器后稍等一秒再登录
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                // closeSocket may clear the field during the one-second wait, so login is emitted
                // only if the socket still exists.
                if (giftSocket != null) {
                    giftSocket.emit("login", userobj);
                }
            }
        });
        giftSocket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        giftSocket.on("connecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        giftSocket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        });
        giftSocket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        giftSocket.connect();
    }

    public void sendGift(JSONObject obj) {
        // Dereferences giftSocket without a check, so this requires connectServer to have run and
        // closeSocket not to have run since.
        giftSocket.emit("gift", obj, new Ack() {
            @Override
            public void call(Object... args) {
                // Only the first ack argument is forwarded, converted with toString. An empty ack,
                // or no listener, means nothing is reported.
                if (args.length > 0
                        && onSendGiftListener != null) {
                    onSendGiftListener.onSendResult(args[0].toString());
                }

            }
        });
    }

    public void closeSocket() {
        if (giftSocket != null) {
            giftSocket.disconnect();
            // off() with no arguments removes all handlers registered in connectServer. Nulling
            // the field afterwards makes a connect handler that is still sleeping skip login.
            giftSocket.off();
            giftSocket = null;
        }
    }

    public interface onGiftResultListener {
        public void onSendResult(String result);
    }
}
