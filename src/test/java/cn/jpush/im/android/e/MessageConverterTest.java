/*
 * Robolectric tests for decoding message JSON into chat messages through the converter. decode
 * keeps every argument except the JSON and the direction fixed, so each test varies only those
 * two. The tests cover which conversation a message is filed under, the status a message gets from
 * its direction and body, how an unrecognised body type is kept, and which inputs give null.
 */
package cn.jpush.im.android.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.chatroom.ChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageConverterTest {

    @Before
    public void setUp() {
        // A received message without from_appkey takes this key as its target app key, as the
        // first test checks.
        System.setProperty("jcore.appkey", "ownKey");
    }

    private static ChatMessage decode(String json, MessageDirect direct) {
        // The assertions show 1000 as the create time and, on a sent message, as the receipt time,
        // 77 as the server message id and 4 as the unreceipt count.
        return MessageConverter.decodeMessage(json, direct, 1000L, 77L, 4, 0L, null, false);
    }

    @Test
    public void receivedSingleMessageWithoutTargetTypeIsFiledUnderItsSender() {
        // With no target_type the message is single, and since it was received it is filed under
        // its sender rather than under target_id.
        ChatMessage msg = decode("{\"version\":1,\"target_id\":\"me\",\"from_id\":\"alice\",\"from_name\":\"Alice\","
                + "\"msg_type\":\"text\",\"msg_body\":{\"text\":\"hi\"}}", MessageDirect.receive);

        assertEquals(ConversationType.single, msg.getTargetType());
        assertEquals("alice", msg.getTargetID());
        assertEquals("Alice", msg.getTargetName());
        assertEquals("ownKey", msg.getTargetAppKey());
        assertEquals("hi", ((TextContent) msg.getContent()).getText());
        assertEquals(MessageStatus.receive_success, msg.getStatus());
        assertEquals(1000L, msg.getCreateTime());
        assertEquals(Long.valueOf(77L), msg.getServerMessageId());
    }

    @Test
    public void sentMessageTakesItsReceiptAndMediaOrUnknownBodiesAreMarked() {
        ChatMessage sent = decode("{\"version\":1,\"target_type\":\"group\",\"target_id\":\"12\",\"from_id\":\"me\","
                + "\"from_appkey\":\"k\",\"msg_type\":\"text\",\"msg_body\":{\"text\":\"x\"}}", MessageDirect.send);
        // A sent message takes send_success plus the receipt count and time passed to decode, and
        // keeps target_id as its target.
        assertEquals(MessageStatus.send_success, sent.getStatus());
        assertEquals(4, sent.getUnreceiptCnt());
        assertEquals(1000L, sent.getUnreceiptMtime());
        assertEquals("12", sent.getTargetID());

        // A received media body gives MediaContent but receive_fail status, whereas the received
        // text message above got receive_success.
        ChatMessage image = decode("{\"version\":1,\"target_type\":\"group\",\"target_id\":\"12\",\"from_id\":\"bob\","
                + "\"msg_type\":\"image\",\"msg_body\":{\"media_id\":\"m1\"}}", MessageDirect.receive);
        assertTrue(image.getContent() instanceof MediaContent);
        assertEquals(MessageStatus.receive_fail, image.getStatus());

        String sticker = "{\"version\":1,\"target_type\":\"group\",\"target_id\":\"12\",\"from_id\":\"bob\","
                + "\"msg_type\":\"sticker\",\"msg_body\":{}}";
        // An unrecognised msg_type is kept as unknown content that holds its raw type name and the
        // whole original JSON.
        ChatMessage unknown = decode(sticker, MessageDirect.receive);
        assertEquals(ContentType.unknown, unknown.getContentType());
        assertEquals("sticker", unknown.getRawContentType());
        assertEquals(sticker, unknown.originalJson);
    }

    @Test
    public void messagesItCannotFileAreRejected() {
        // Null for JSON that cannot be parsed, a missing version, version 2, and a group target_id
        // that is not numeric.
        assertNull(decode("not json", MessageDirect.receive));
        assertNull(decode("{\"target_id\":\"me\",\"from_id\":\"a\",\"msg_type\":\"text\",\"msg_body\":{}}",
                MessageDirect.receive));
        assertNull(decode("{\"version\":2,\"target_id\":\"me\",\"from_id\":\"a\",\"msg_type\":\"text\",\"msg_body\":{}}",
                MessageDirect.receive));
        assertNull(decode("{\"version\":1,\"target_type\":\"group\",\"target_id\":\"abc\",\"from_id\":\"a\","
                + "\"msg_type\":\"text\",\"msg_body\":{}}", MessageDirect.receive));
    }
}
