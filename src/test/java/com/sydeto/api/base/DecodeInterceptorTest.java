/*
 * Tests two things. DecodeInterceptor.decodeResponse turns each entry's datas array of encrypted
 * strings into a vpns array of JSON objects. SecurityUtil's easyEncrypt and easyDecrypt pair is
 * what these tests use to build such entries.
 */
package com.sydeto.api.base;

import com.calbenia.util.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DecodeInterceptorTest {

    @Test
    public void decodesEachEntryAndDropsTheBrokenOnes() throws Exception {
        String good = SecurityUtil.easyEncrypt("{\"vpnIp\":\"127.0.0.1\",\"vpnPort\":\"18388\"}");
        String answer = "{\"code\":\"0\",\"data\":[{\"vpsMachine\":{\"vpsId\":\"1\"},\"datas\":[\"asdfg!!not-base64!!\",\""
                + good + "\"]}]}";

        // The unreadable string is dropped rather than failing the answer: two strings go in, one
        // vpns object comes out, and datas is removed.
        JSONObject item = new JSONObject(DecodeInterceptor.decodeResponse(answer)).getJSONArray("data").getJSONObject(0);
        assertFalse(item.has("datas"));
        JSONArray vpns = item.getJSONArray("vpns");
        assertEquals(1, vpns.length());
        assertEquals("18388", vpns.getJSONObject(0).getString("vpnPort"));
    }

    @Test
    public void anAnswerThatIsNotTheListComesBackAsItWas() {
        // Input that is not JSON, an answer with a non-success code, and an empty string all come
        // back unchanged rather than throwing.
        assertEquals("not json", DecodeInterceptor.decodeResponse("not json"));
        assertEquals("{\"code\":\"1\"}", DecodeInterceptor.decodeResponse("{\"code\":\"1\"}"));
        assertEquals("", DecodeInterceptor.decodeResponse(""));
    }

    @Test
    public void easyEncryptRoundTripsWithARandomPrefix() {
        String data = "{\"vpnPw\":\"us-secret\"}";
        String a = SecurityUtil.easyEncrypt(data);
        // Only the prefix shape is checked, five letters from the asserted set, since the prefix
        // changes from call to call.
        assertTrue(a.substring(0, 5).matches("[asdfghjik]{5}"));
        assertEquals(data, SecurityUtil.easyDecrypt(a));
    }
}
