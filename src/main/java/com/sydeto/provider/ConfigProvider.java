/*
 * Lets callers, possibly in other processes, read and write typed configuration values held by an
 * ISharedPreferences instance living in the process that hosts this provider. The static get*Value
 * helpers pack a type tag, key and default into ContentValues and call ContentResolver.insert; the
 * provider's insert picks the preferences by the URI's last segment, reads the value and hands it
 * back as the last segment of the returned Uri, which the helper then parses. The set*Value
 * helpers take the same path through update. Every request URI is built by getUri, so
 * fixProviderSystemBug runs before the first request of the process.
 */
package com.sydeto.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydeto.config.ISharedPreferences;
import com.sydeto.config.ServiceSharedPreferencesManager;
import com.sydeto.util.SockReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigProvider extends ContentProvider {
    public static final String CONTENT_URI = "content://";
    private static String EXTRA_KEY = "key";
    private static String EXTRA_TYPE = "type";
    private static String EXTRA_VALUE = "value";
    /**
     * Client helpers and the provider's insert and update must agree on these tags; an unknown tag
     * makes insert reply with an empty value, so the getters return their default, and makes
     * update return 0.
     */
    private static final int TYPE_BOOLEAN = 3;
    private static final int TYPE_FLOAT = 1;
    private static final int TYPE_INT = 4;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_STRING = 5;
    /**
     * Together with s_bFixedSysBug, this makes the body of fixProviderSystemBug run at most once
     * per process.
     */
    private static final Object s_LockFixedBug = new Object();
    private static boolean s_bFixedSysBug = false;
    /**
     * Keyed by each preferences object's getConfigName(); stays empty if initialisation throws,
     * and then every lookup yields null.
     */
    private Map<String, ISharedPreferences> iSharedPreferencesMap = null;

    /**
     * Acts only for the first URI seen in the process; later calls, even for another file name,
     * take the lock and return. On API level 18 and below it acquires a ContentProviderClient for
     * that URI.
     */
    private static void fixProviderSystemBug(Uri uri, Context context) {
        synchronized (s_LockFixedBug) {
            if (!s_bFixedSysBug) {
                // The flag is set before the acquire call, so if acquiring throws, the attempt is
                // not repeated; the exception reaches the static insert, delete or update wrapper,
                // which swallows it.
                s_bFixedSysBug = true;
                if (Build.VERSION.SDK_INT <= 18) {
                    // 旧系统上预先获取一次 provider client
                    getCr(context).acquireContentProviderClient(uri);
                }
            }
        }
    }

    /**
     * Resolves through the application context whatever context the caller passes.
     */
    private static ContentResolver getCr(Context context) {
        return context.getApplicationContext().getContentResolver();
    }

    private static Uri buildUri(final String lastSegment, Context context) {
        return Uri.parse(CONTENT_URI + context.getPackageName() + ".service.config" + "/" + lastSegment);
    }

    @Override
    public boolean onCreate() {
        // Returns true even if initialisation failed, so the provider still loads; reads then
        // return defaults and writes are ignored.
        initSharedPreferencesMap();
        return true;
    }

    /**
     * 初始化可持久化数据文件map
     */
    private void initSharedPreferencesMap() {
        try {
            iSharedPreferencesMap = new HashMap<>();
            // Only one preferences object is registered, so a caller's configFileName must equal
            // its getConfigName() or every read falls back to the default and every write is
            // dropped.
            ISharedPreferences iSharedPreferences = ServiceSharedPreferencesManager.getInstance(getContext()).getSharedPreference();
            iSharedPreferencesMap.put(iSharedPreferences.getConfigName(), iSharedPreferences);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the decoded last path segment: the file name on an incoming request, the value on a
     * reply.
     */
    private static String splitConfigParam(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Nullable
    private static Uri insert(final String name, Context context, ContentValues contentValues) {
        // Any exception from the resolver is swallowed and gives null, which each getter turns
        // into its default.
        Uri result = null;
        try {
            Uri uri = getUri(name, context);
            result = getCr(context).insert(uri, contentValues);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Failures are swallowed, so the caller gets no signal that the request did not reach the
     * provider.
     */
    private static void delete(final String name, Context context, String selection, String[] selectionArgs) {
        try {
            getCr(context).delete(getUri(name, context), selection, selectionArgs);
        } catch (Throwable e) {
        }
    }

    /**
     * The row count from the provider is discarded; setters cannot tell whether the value was
     * stored.
     */
    private static void update(final String name, Context context, ContentValues contentValues, String selection, String[] selectionArgs) {
        try {
            getCr(context).update(getUri(name, context), contentValues, selection, selectionArgs);
        } catch (Throwable e) {
        }
    }

    private static Uri getUri(String name, Context context) {
        Uri uri = buildUri(name, context);
        fixProviderSystemBug(uri, context);
        return uri;
    }

    /**
     * The default is sent along so the provider can return it when the key is absent;
     * Boolean.parseBoolean yields true only for "true" in any case, false for any other text.
     */
    public static boolean getBooleanValue(String configName, boolean defaultValue, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_BOOLEAN);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, defaultValue);
        Uri uri = insert(configFileName, context, contentValues);
        if (uri != null) {
            String value = splitConfigParam(uri);
            // A null from the preferences reaches the client as the text "null", so that text
            // counts as no value.
            if ((!TextUtils.isEmpty(value)) && (!TextUtils.equals(value, "null"))) {
                try {
                    defaultValue = Boolean.parseBoolean(value);
                } catch (Throwable e) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * For example a reply "1.5" gives 1.5f, while "abc" throws NumberFormatException, which is
     * caught and leaves the default.
     */
    public static float getFloatValue(String configName, float defaultValue, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_FLOAT);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, defaultValue);
        Uri uri = insert(configFileName, context, contentValues);
        if (uri != null) {
            String value = splitConfigParam(uri);
            if ((!TextUtils.isEmpty(value)) && (!TextUtils.equals(value, "null"))) {
                try {
                    defaultValue = Float.parseFloat(value);
                } catch (Throwable e) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * A reply out of int range, such as "3000000000", fails to parse and the default is returned.
     */
    public static int getIntValue(String configName, int defaultValue, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_INT);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, defaultValue);
        Uri uri = insert(configFileName, context, contentValues);
        if (uri != null) {
            String value = splitConfigParam(uri);
            if ((!TextUtils.isEmpty(value)) && (!TextUtils.equals(value, "null"))) {
                try {
                    defaultValue = Integer.parseInt(value);
                } catch (Throwable e) {
                }
            }
        }
        return defaultValue;
    }

    public static long getLongValue(String configName, long defaultValue, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_LONG);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, defaultValue);
        Uri uri = insert(configFileName, context, contentValues);
        if (uri != null) {
            String value = splitConfigParam(uri);
            if ((!TextUtils.isEmpty(value)) && (!TextUtils.equals(value, "null"))) {
                try {
                    defaultValue = Long.parseLong(value);
                } catch (Throwable e) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * An empty reply, a stored null (sent back as "null") and a stored string literally equal to
     * "null" all give defaultValue.
     */
    public static String getStringValue(String configName, String defaultValue, String configFileName, Context context) {
        String value = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_STRING);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, defaultValue);
        // The value travels encoded in the last path segment, so a string containing '/', '?' or
        // '#' comes back whole.
        Uri uri = insert(configFileName, context, contentValues);
        if (uri != null) {
            value = splitConfigParam(uri);
            if ((TextUtils.isEmpty(value)) || (TextUtils.equals(value, "null"))) {
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Builds one placeholder per key and binds the keys in list order; for [a, b, c] the selection
     * is "key=? OR key=? OR key=?" with arguments a, b, c. A null or empty list sends nothing.
     */
    public static void removes(List<String> keyList, final String configFileName, Context context) {
        if (keyList == null || keyList.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (String key : keyList) {
            if (buffer.length() > 0) {
                buffer.append(" OR ");
            }
            buffer.append(EXTRA_KEY).append("=?");
        }
        delete(configFileName, context, buffer.toString(), keyList.toArray(new String[0]));
    }

    /**
     * Writes go through update, with type, key and value in ContentValues and no selection; the
     * file name is the URI's last segment.
     */
    public static void setBooleanValue(String configName, boolean value, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_BOOLEAN);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, value);
        update(configFileName, context, contentValues, null, null);
    }

    public static void setFloatValue(String configName, float value, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_FLOAT);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, value);
        update(configFileName, context, contentValues, null, null);
    }

    public static void setIntValue(String configName, int value, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_INT);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, value);
        update(configFileName, context, contentValues, null, null);
    }

    public static void setLongValue(String configName, long value, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_LONG);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, value);
        update(configFileName, context, contentValues, null, null);
    }

    public static void setStringValue(String configName, String value, String configFileName, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EXTRA_TYPE, TYPE_STRING);
        contentValues.put(EXTRA_KEY, configName);
        contentValues.put(EXTRA_VALUE, value);
        update(configFileName, context, contentValues, null, null);
    }

    /**
     * Reads are answered by insert, not by query.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * 读取配置值，结果放在返回Uri的最后一段
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // On a request the last segment is the config file name, not the key.
        String key = splitConfigParam(uri);
        ISharedPreferences iSharedPreferences = iSharedPreferencesMap.get(key);
        if (iSharedPreferences != null && values != null) {
            // Unboxing requires the type tag to be present in the ContentValues.
            int type = values.getAsInteger(EXTRA_TYPE);
            // String concatenation turns the primitive result into text and a null string into
            // "null"; an unknown tag leaves the reply empty.
            String reply = "";
            if (type == TYPE_FLOAT) {
                reply += iSharedPreferences.getFloatValue(values.getAsString(EXTRA_KEY), values.getAsFloat(EXTRA_VALUE));
            } else if (type == TYPE_LONG) {
                reply += iSharedPreferences.getLongValue(values.getAsString(EXTRA_KEY), values.getAsLong(EXTRA_VALUE));
            } else if (type == TYPE_BOOLEAN) {
                reply += iSharedPreferences.getBooleanValue(values.getAsString(EXTRA_KEY), values.getAsBoolean(EXTRA_VALUE));
            } else if (type == TYPE_INT) {
                reply += iSharedPreferences.getIntValue(values.getAsString(EXTRA_KEY), values.getAsInteger(EXTRA_VALUE));
            } else if (type == TYPE_STRING) {
                reply += iSharedPreferences.getStringValue(values.getAsString(EXTRA_KEY), values.getAsString(EXTRA_VALUE));
            }
            // The size uses the platform default charset; for example a reply of 2,097,152 bytes
            // is 2.0 MiB and is reported, while 1,048,575 bytes stays just under 1 and is not. The
            // reply is returned in both cases.
            float sizeInMiB = (reply.getBytes().length / 1024f) / 1024f;
            if (sizeInMiB >= 1) {
                SockReport.reportNet("transaction_too_large", "size", String.valueOf(sizeInMiB));
            }
            // Uri.encode keeps the whole reply in one path segment, and buildUri uses this
            // provider's own package name, so the client's getLastPathSegment gets back exactly
            // the reply text.
            return buildUri(Uri.encode(reply), getContext());
        } else {
            return null;
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * 设置配置值
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Returns 1 only when the file name is registered, values is non-null and the tag is one
        // of the five known types; the selection arguments are ignored.
        String name = splitConfigParam(uri);
        ISharedPreferences iSharedPreferences = iSharedPreferencesMap.get(name);
        if (iSharedPreferences != null && values != null) {
            int type = values.getAsInteger(EXTRA_TYPE);
            if (type == TYPE_FLOAT) {
                iSharedPreferences.setFloatValue(values.getAsString(EXTRA_KEY), values.getAsFloat(EXTRA_VALUE));
            } else if (type == TYPE_LONG) {
                iSharedPreferences.setLongValue(values.getAsString(EXTRA_KEY), values.getAsLong(EXTRA_VALUE));
            } else if (type == TYPE_BOOLEAN) {
                iSharedPreferences.setBooleanValue(values.getAsString(EXTRA_KEY), values.getAsBoolean(EXTRA_VALUE));
            } else if (type == TYPE_INT) {
                iSharedPreferences.setIntValue(values.getAsString(EXTRA_KEY), values.getAsInteger(EXTRA_VALUE));
            } else if (type == TYPE_STRING) {
                iSharedPreferences.setStringValue(values.getAsString(EXTRA_KEY), values.getAsString(EXTRA_VALUE));
            } else {
                return 0;
            }
        } else {
            return 0;
        }
        return 1;
    }
}
