// Stand-in for 7moor customer service's IMChatManager (not served): there is no chat server, so
// the unread count is unreadCount (0 unless a test sets it) and the visitor's extra params go
// nowhere.
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();

    /** Messages waiting for the visitor. */
    public static int unreadCount;

    public interface HttpUnReadListen {
        void getUnRead(int count);
    }

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listen) {
        listen.getUnRead(unreadCount);
    }

    public void setUserOtherParams(String local, JSONObject otherParams, boolean isNewVisitor, JSONObject userLabel) {
    }
}
