/*
 * Lets Retrofit use JSONObject as a request or response body type. Retrofit asks each factory for
 * a converter. Both methods here answer null for any other type, so the next factory can try. For
 * JSONObject, they parse the response text into an object or serialise one into a UTF-8 JSON body.
 */
package com.calbenia.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads and writes org.json JSONObject bodies.
 */
class ToJSONObjectConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody value) throws IOException {
                try {
                    // string() reads the whole body as text; a parse failure is rethrown as an
                    // IOException, the checked type convert() declares.
                    return new JSONObject(value.string());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<JSONObject, RequestBody>() {
            @Override
            public RequestBody convert(JSONObject value) {
                // toString() gives the compact JSON text, which is sent with the application/json
                // UTF-8 media type.
                return RequestBody.create(JSON, value.toString());
            }
        };
    }
}
