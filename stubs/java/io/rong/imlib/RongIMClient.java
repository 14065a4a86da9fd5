// Stand-in for the RongCloud IM SDK's client: the callback and status types, and disconnect, on the in-process IM of RongIM.
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Ends the connection: the status listener gets DISCONNECTED. */
    public void disconnect() {
        RongIM.getInstance().setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE, RC_SOCKET_NOT_CREATED, RC_CONN_USER_BLOCKED
    }

    public static abstract class ConnectCallback {

        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {

        boolean onReceived(Message message, int left);
    }
}
