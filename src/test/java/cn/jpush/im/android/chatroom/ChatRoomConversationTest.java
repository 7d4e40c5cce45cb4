/*
 * Robolectric tests for chat-room conversations, driven through the message converter and the
 * conversation manager. The receive helper turns a server-pushed chat-room JSON packet into a
 * message, which the converter files into its room's conversation; room then finds that same
 * conversation by id. One test walks every bookkeeping update on the latest message. Another
 * clears the uid and shows that updates are refused. A third checks that room details come from a
 * local IM server once and are announced by a refresh event.
 */
package cn.jpush.im.android.chatroom;

import static com.welrara.phonelive.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.jpush.im.android.ConversationCache;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.conversation.ConversationManager;
import cn.jpush.im.android.e.MessageConverter;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.proto.message.ReceivedMessage;
import cn.jpush.im.android.protocol.receipt.ReceiptProtos.MessageReceipt;

import com.google.protobuf.ByteString;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.TestImServer;
import stubserver.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomConversationTest {

    @Before
    public void setUp() {
        // System properties outlive each test in the same JVM, so every test starts again from uid
        // 42; nothingChangesWithoutASignedInUser overwrites it with 0.
        ConversationCache.appContext = RuntimeEnvironment.getApplication();
        System.setProperty("jcore.uid", "42");
        System.setProperty("jcore.appkey", "ownKey");
        System.setProperty("jmessage.server", "127.0.0.1:1");
    }

    /** A chat-room message pushed by the server, filed by the converter into its room's conversation. */
    private static ChatMessage receive(String roomId, long serverId) {
        // from_appkey matches setUp's app key, and target_name is where the title "Lobby" asserted
        // later comes from.
        String json = "{\"version\":1,\"target_type\":\"chatroom\",\"target_id\":\"" + roomId + "\",\"target_name\":"
                + "\"Lobby\",\"from_id\":\"bob\",\"from_appkey\":\"ownKey\",\"msg_type\":\"text\",\"msg_body\":{\"text\":\"yo\"}}";
        // The last constructor argument becomes the message's server id, which receipts and read
        // marks below match on, e.g. 900.
        return (ChatMessage) MessageConverter.messageFromPacket(
                new ReceivedMessage(7L, ByteString.copyFromUtf8(json), 5000L, serverId), 0);
    }

    /**
     * Called after receive for the same room id, so the conversation found is the one the message
     * was filed into.
     */
    private static ChatRoomConversation room(String roomId) {
        return (ChatRoomConversation) ConversationManager.getInstance()
                .findConversation(ConversationType.chatroom, roomId, null);
    }

    @Test
    public void messageBookkeepingHappensOnTheLatestMessage() {
        ChatMessage msg = receive("1001", 900L);
        ChatRoomConversation conv = room("1001");
        assertSame(msg, conv.getLatestMessage());
        assertEquals("Lobby", conv.getTitle());

        // Only the receipt whose server id is 900 applies, setting count 3 and time 200; the
        // receipt for 901 matches no message here.
        conv.updateReceipts(Arrays.asList(new MessageReceipt(901L, 9, 100L), new MessageReceipt(900L, 3, 200L)));
        assertEquals(3, msg.getUnreceiptCnt());
        assertEquals(200L, msg.getUnreceiptMtime());
        // A receipt update is accepted only when its time is later than the stored one: 150 is
        // before 200 and is refused, while 300 is accepted and sets the count to 1.
        assertFalse(conv.updateMessageReceipt(msg, 1, 150L));
        assertTrue(conv.updateMessageReceipt(msg, 1, 300L));
        assertEquals(1, msg.getUnreceiptCnt());

        // A null message is refused; a real one takes the new status.
        assertFalse(conv.updateMessageStatus(null, MessageStatus.receive_fail));
        assertTrue(conv.updateMessageStatus(msg, MessageStatus.receive_fail));
        assertEquals(MessageStatus.receive_fail, msg.getStatus());

        // Extras take values of mixed types, a null key is refused, and the map form sets "s"
        // alongside them.
        assertTrue(conv.updateMessageExtra(msg, "n", 5));
        assertTrue(conv.updateMessageExtra(msg, "b", true));
        assertFalse(conv.updateMessageExtra(msg, null, "v"));
        assertEquals(5, msg.getContent().getExtra("n"));
        assertEquals(true, msg.getContent().getExtra("b"));
        assertTrue(conv.updateMessageExtras(msg, Collections.singletonMap("s", "t")));
        assertEquals("t", msg.getContent().getExtra("s"));

        // Null content is refused; a prompt replaces the text body and changes both the enum type
        // and the raw type string.
        assertFalse(conv.updateMessageContent(msg, null));
        assertTrue(conv.updateMessageContent(msg, new PromptContent("retracted")));
        assertEquals(ContentType.prompt, msg.getContentType());
        assertEquals("prompt", msg.getRawContentType());

        // An id that matches no message still returns true but leaves this one unread; its own id
        // 900 marks it read.
        assertTrue(conv.markMessagesRead(Collections.singletonList(899L)));
        assertEquals(0, msg.getHaveRead());
        assertTrue(conv.markMessagesRead(Collections.singletonList(900L)));
        assertEquals(1, msg.getHaveRead());

        // A chat room keeps no unread count: setting 5 is refused and the count stays 0.
        assertFalse(conv.setUnReadMessageCnt(5));
        assertEquals(0, conv.getUnReadMsgCnt());
    }

    @Test
    public void nothingChangesWithoutASignedInUser() {
        ChatMessage msg = receive("1002", 910L);
        ChatRoomConversation conv = room("1002");
        // Cleared only after the message was filed, so receive and room still ran with uid 42.
        System.setProperty("jcore.uid", "0");

        // Both updates are refused, and the message keeps its received status and unread mark.
        assertFalse(conv.updateMessageStatus(msg, MessageStatus.receive_fail));
        assertFalse(conv.markMessagesRead(Collections.singletonList(910L)));
        assertEquals(MessageStatus.receive_success, msg.getStatus());
        assertEquals(0, msg.getHaveRead());
    }

    public static class Refreshes {
        final List<ConversationRefreshEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ConversationRefreshEvent event) {
            events.add(event);
        }
    }

    @Test
    public void targetInfoIsFetchedOnceThenTheConversationRefreshed() throws Exception {
        ImServer server = TestImServer.start();
        Refreshes refreshes = new Refreshes();
        // The SDK's EventBus holds a greenrobot bus in a private field, reached by reflection so
        // the test subscriber can register on it.
        Field bus = EventBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        org.greenrobot.eventbus.EventBus imBus = (org.greenrobot.eventbus.EventBus) bus.get(EventBus.getDefault());
        imBus.register(refreshes);
        try {
            // Created rather than received, so no message has supplied a title and the details
            // must come from the server.
            ChatRoomConversation conv = (ChatRoomConversation) ConversationManager.getInstance()
                    .createConversation(ConversationType.chatroom, "1003", null);
            // The first call starts the fetch; waiting for a refresh event lets the reply arrive
            // before the checks.
            ChatRoomDetail info = (ChatRoomDetail) conv.getTargetInfo();
            waitFor(() -> !refreshes.events.isEmpty());
            // A second call returns the same object without a new request, as the request count of
            // 1 confirms.
            assertSame(info, conv.getTargetInfo());
            assertEquals("Harbour talk", info.getName());
            assertEquals("Harbour talk", conv.getTitle());
            assertEquals(1, server.requests("chatroom/info").size());
        } finally {
            imBus.unregister(refreshes);
            server.stop();
        }
    }
}
