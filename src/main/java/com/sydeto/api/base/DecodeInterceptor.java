/*
 * OkHttp interceptor that removes any "decode" query parameter before a request is sent and, for
 * the recommend request marked decode=1, rewrites the JSON answer. The raw answer is stored with
 * LaunchPref only when it is non-empty, the call succeeded and its code equals RECOMMEND_SUCCESS.
 * The text is then passed through decodeResponse, which swaps each data item's encrypted "datas"
 * strings for a "vpns" array of decrypted objects, and is returned in a new body with the original
 * content type. Other requests pass through with only the URL rebuilt.
 */
package com.sydeto.api.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sydeto.state.ErrorCode;
import com.sydeto.util.pref.LaunchPref;
import com.calbenia.util.SecurityUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拦截服务器返回的JSON
 */
public class DecodeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl origUrl = originalRequest.url();
        // Read from the original request, because the request that is sent no longer carries this
        // parameter.
        final String decodeTag = originalRequest.url().queryParameter("decode");

        Request.Builder builder = reBuildUrl(originalRequest, origUrl, decodeTag);
        String requestPath = originalRequest.url().url().getPath();

        Response response = chain.proceed(builder.build());

        //当拿到服务器到配置信息后，解析服务器的各个线路的配置信息。
        if (TextUtils.equals(decodeTag, "1")
                && requestPath.contains("vpn/client/recommend")) {
            // string() consumes the body, so once read it cannot be handed on and must be replaced
            // with a new body below.
            ResponseBody body = response.body();
            //解析拿到的JSON并解密拿到 VPN 配置信息。
            String decodeResult = body.string();
            //保存到服务端到返回数据。
            // Only a good answer replaces the cached one, so an error keeps the last list.
            if (!TextUtils.isEmpty(decodeResult) && response.isSuccessful()
                    && TextUtils.equals(codeOf(decodeResult), ErrorCode.RECOMMEND_SUCCESS)) {
                LaunchPref.setServerData(decodeResult);
            }
            //解密数据并重新返回,拼接数据。
            decodeResult = decodeResponse(decodeResult);

            // Saved before close so the replacement body keeps the server's content type.
            final MediaType contentType = body.contentType();
            response.close();

            body = ResponseBody.create(contentType, decodeResult);
            response = response.newBuilder()
                    .body(body)
                    .build();
        }

        return response;
    }

    /**
     * 解析JSON，拿到VPN相关的配置信息，并通过新的方式保存起来。
     *
     * @param decodeResult 需要解密的JSON
     * @return json 返回新的JSON。
     */
    @NonNull
    public static String decodeResponse(String decodeResult) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(decodeResult)) {
            try {
                JSONObject result = new JSONObject(decodeResult);
                //data array
                JSONArray array = result.getJSONArray("data");
                // getJSONArray throws instead of returning null when "data" is missing, so that
                // case ends in the catch and the original text is returned.
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (item != null) {
                            //一个item datas 有多组VPN 服务器 这就是线路，，每条线路代表VPN。
                            JSONArray datas = item.getJSONArray("datas");
                            JSONArray vpns = new JSONArray();
                            for (int j = 0; j < datas.length(); j++) {
                                String src = datas.getString(j);
                                //拿到解密结果并保存到vpns 数组中。
                                String decrypt = SecurityUtil.easyDecrypt(src);
                                // Entries that decrypt to empty text are dropped, so three "datas"
                                // strings with one empty result give two "vpns"; text that is not
                                // JSON throws, and then the whole original answer is returned
                                // unchanged.
                                if (!TextUtils.isEmpty(decrypt)) {
                                    vpns.put(new JSONObject(decrypt));
                                }
                            }
                            // Each item ends up with "vpns" in place of "datas", which is the
                            // shape the rewritten answer has.
                            item.remove("datas");
                            item.put("vpns", vpns);
                        }
                    }
                }
                final String decoded = result.toString();
                // The rewritten text is adopted only if serializing gave something non-empty.
                if (!TextUtils.isEmpty(decoded)) {
                    decodeResult = decoded;
                }
            } catch (Throwable ignore) {
                //解析错误
            }
        }
        return decodeResult;
    }

    /**
     * Returns "" when the answer has no "code" and null when it is not JSON; neither matches the
     * success code, so such answers are not stored.
     */
    private static String codeOf(String answer) {
        try {
            return new JSONObject(answer).optString("code");
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * With a non-empty decode tag, every "decode" parameter is removed, so
     * "vpn/client/recommend?decode=1" goes out as "vpn/client/recommend"; without one the URL is
     * kept as is.
     */
    @NonNull
    private Request.Builder reBuildUrl(Request originalRequest, HttpUrl origUrl, final String decodeTag) {
        Request.Builder requestBuilder = originalRequest.newBuilder();
        //重新HttpUrl,删除Decode参数
        if (!TextUtils.isEmpty(decodeTag)) {
            HttpUrl.Builder requestUrlBuilder =
                    origUrl.newBuilder();

            requestUrlBuilder.removeAllQueryParameters("decode");
            requestBuilder.url(requestUrlBuilder.build());
        } else {
            //使用原生的连接
            requestBuilder.url(origUrl);
        }
        return requestBuilder;
    }
}
