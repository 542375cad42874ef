/*
 * Checks that a request built by RequestBuilder parses back through MessageParser with its
 * command, string fields and list intact. It also checks that unreadable replies parse to an empty
 * message rather than failing. Finally it checks that PayResult splits the pay SDK's
 * brace-delimited result string into status and result. Each test is independent; the builder and
 * parser are both fetched through getInstance.
 */
package com.cydador.go.baodian.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cj.MessageParser;
import util.RequestBuilder;

import com.cydador.go.baodian.model.struct.ParsedMessage;
import com.cydador.go.baodian.wxapi.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageFormatTest {

    @Test
    public void requestAndReplyRoundTrip() {
        Bundle fields = new Bundle();
        fields.putString("设备Id", "id-1");
        // The value holds quotes, an ampersand and angle brackets, so the round trip shows these
        // characters survive being carried inside the XML.
        fields.putString("订单信息", "out_trade_no=\"SI-1\"&subject=\"<围棋>\"");
        fields.putInt("Skipped", 5);
        Map<String, String> a = new HashMap<>();
        a.put("Name", "基础");
        a.put("数量", "1");
        Map<String, String> b = new HashMap<>();
        b.put("Name", "进阶");

        String xml = RequestBuilder.getInstance().build("q获取订单MP", fields, "l商品列表", Arrays.asList(a, b));
        ParsedMessage parsed = MessageParser.getInstance().parse(xml);

        assertEquals("q获取订单MP", parsed.cmd);
        assertEquals("id-1", parsed.getString("设备Id"));
        assertEquals("out_trade_no=\"SI-1\"&subject=\"<围棋>\"", parsed.getString("订单信息"));
        // Only string fields are carried. The int put under Skipped comes back as the empty
        // string, the same value getString gives for Error in the next test, where no such field
        // exists.
        assertEquals("", parsed.getString("Skipped"));
        List<Map> items = parsed.getList("l商品列表");
        assertEquals(Arrays.asList(a, b), items);
        // A list name that the message lacks gives an empty list, not null.
        assertTrue(parsed.getList("l课程").isEmpty());
    }

    @Test
    public void unreadableReplyIsAnEmptyMessage() {
        // null, the empty string, unclosed HTML and a message cut off mid-element all parse to an
        // empty cmd and empty fields, with no exception.
        for (String bad : new String[]{null, "", "<html>502</html", "<Msg Cmd=\"x成功\"><Error>cut"}) {
            ParsedMessage parsed = MessageParser.getInstance().parse(bad);
            assertEquals("", parsed.cmd);
            assertEquals("", parsed.getString("Error"));
        }
    }

    @Test
    public void payResultSplitsTheSdkString() {
        // The result part holds inner braces, so the split must pair the outer ones: result keeps
        // sign={x} whole. An empty memo or result yields "", and a null input leaves the status
        // null.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"SI-1\"&sign={x}&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"SI-1\"&sign={x}&success=\"true\"", paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }
}
