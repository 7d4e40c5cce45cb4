/*
 * Messaging backend, generic over conversation type C and message type M. Conversations are looked
 * up by uid, and per-conversation reads take the C object returned by getConversation or
 * getAllConversations.
 */
package com.welrara.phonelive.im;

import java.util.List;

public interface IM <C,M>{
    String getUids();
    //获取所有会话
    List<C>getAllConversations();
    //获取未读消息
    int getAllUnReadCount();
    //获取会话未读消息
    int getUnReadCount(C conversation);
    //获取会话
    C getConversation(String uid);
    //获取最后一条消息
    M getLatestMessage(C conversation);
    //加载更多消息
    List<M>loadHistoryMessage(C conversation,int loadCount);
    //获取消息发送者
    String getFrom(M message);
    //获取消息文本
    String getContent(M message);
    //标记所有消息已读
    void markAllMessagesAsRead(C conversation);
    //发送消息
    M sendMessage(String uid,String content);
    //删除会话
    void deleteConversation(String uid);
    //获取某个会话的所有消息
    List<M>getAllMessages(C conversation);
    //获取消息时间
    long getMessageTime(M message);
    //获取最后一条文本
    String getLastMsg(C conversation);
}
