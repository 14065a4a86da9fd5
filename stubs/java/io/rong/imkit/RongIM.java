// Stand-in for the RongCloud IM kit: an in-process IM service that keeps the listeners, user infos and conversations in memory; a run or test plays the server's side.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIM {

    private static RongIM INSTANCE = new RongIM();

    private RongIMClient.ConnectionStatusListener statusListener;
    private RongIMClient.OnReceiveMessageListener receiveListener;
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private ConversationBehaviorListener behaviorListener;
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final List<String> conversations = new ArrayList<String>();
    private final Set<String> expiredTokens = new HashSet<String>();

    // One row per conversation, newest first: the user's name as the IM draws it, else the id.
    private final BaseAdapter conversationAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
            String id = conversations.get(position);
            UserInfo info = getUserInfo(id);
            row.setText(info != null && info.getName() != null ? info.getName() : id);
            return row;
        }
    };

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Each start of the app begins with a new in-process service. */
    public static void init(Context context) {
        INSTANCE = new RongIM();
    }

    /** An empty or expired token is incorrect; any other names the user, who is then CONNECTED. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty() || INSTANCE.expiredTokens.contains(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                    INSTANCE.statusListener.onChanged(ConnectionStatus.CONNECTED);
                }
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        INSTANCE.userInfoProvider = provider;
        INSTANCE.cacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        INSTANCE.behaviorListener = listener;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        conversationAdapter.notifyDataSetChanged();
    }

    /** Service side: delivers a message on the main looper, recording the conversation with its sender. */
    public void deliverMessage(final Message message) {
        post(new Runnable() {
            @Override
            public void run() {
                conversations.remove(message.getSenderUserId());
                conversations.add(0, message.getSenderUserId());
                conversationAdapter.notifyDataSetChanged();
                receiveListener.onReceived(message, 0);
            }
        });
    }

    /** Service side: the token is no longer honoured; connecting with it is refused as incorrect. */
    public void expireToken(String token) {
        expiredTokens.add(token);
    }

    /** Service side: reports a connection status (e.g. KICKED_OFFLINE_BY_OTHER_CLIENT) on the main looper. */
    public void setConnectionStatus(final ConnectionStatus status) {
        post(new Runnable() {
            @Override
            public void run() {
                statusListener.onChanged(status);
            }
        });
    }

    /** Service side: a user's info as the IM reads it to draw: the cache, else the provider (its answer cached). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** Service side: the cached info of a user, or null. */
    public UserInfo getCachedUserInfo(String userId) {
        return userInfoCache.get(userId);
    }

    /** Service side: a portrait click on the conversation screen, reported to the behaviour listener. */
    public boolean clickUserPortrait(Context context, UserInfo userInfo) {
        return behaviorListener.onUserPortraitClick(context, Conversation.ConversationType.PRIVATE, userInfo);
    }

    /** The conversation list's rows; each item is the target id. */
    public BaseAdapter getConversationAdapter() {
        return conversationAdapter;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface UserInfoProvider {

        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {

        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
