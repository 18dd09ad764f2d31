/*
 * Stores, loads and builds the list of apps the VPN proxies. The chosen package names persist in
 * ProxyPref as one "|"-joined string, written by setProxyAppsPkgNames and split back by
 * getProxyAppsPkgNames. getAllApps merges the installed apps with the stored selection. To do that
 * it calls getDefaultProxyApp, which uses loadDefaultProxyPkgNames to seed the selection once from
 * R.array.local_app_package and then resolves each name to a LocalAppInfo. The seeding happens
 * only when nothing is stored and ProxyPref's loaded flag is unset. Selected apps come first and
 * are marked selected; the rest follow unmarked, and this app's own package is left out of both.
 */
package com.sydeto.util.vpn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.sydeto.R;
import com.sydeto.model.LocalAppInfo;
import com.sydeto.util.pref.ProxyPref;
import com.calbenia.util.log.OkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Vpn 代理应用工具类
 */
public class ProxyAppsUtil {

    /**
     * True only on API 21 (Lollipop) or later.
     */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Joins the names in the set's iteration order with "|" and no trailing separator, so {"a.b",
     * "c.d"} is stored as "a.b|c.d". A null or empty set stores the empty string, which
     * getProxyAppsPkgNames reads back as an empty set.
     */
    public static void setProxyAppsPkgNames(Context context, Set<String> appsPkgNames) {
        StringBuilder stringBuilder = new StringBuilder();
        if (appsPkgNames != null) {
            Iterator<String> iterator = appsPkgNames.iterator();
            while (iterator.hasNext()) {
                final String packageName = iterator.next();
                stringBuilder.append(packageName);
                if (iterator.hasNext()) {
                    stringBuilder.append("|");
                }
            }
        }

        ProxyPref.setProxyPackageName(context, stringBuilder.toString());
    }


    /**
     * The pipe is escaped because split takes a regex. A missing or empty stored value gives an
     * empty set; the LinkedHashSet keeps the stored order and drops repeated names.
     */
    public static LinkedHashSet<String> getProxyAppsPkgNames(Context context) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        String stored = ProxyPref.getProxyPackageName(context);
        if (!TextUtils.isEmpty(stored)) {
            set.addAll(Arrays.asList(stored.split("\\|")));
        }
        OkLog.t("ProxyAppsUtil").i("get proxy apps details: " + stored);
        return set;
    }


    /**
     * 获取所有的 App 列表信息
     *
     * @param context
     * @return
     */
    public static List<LocalAppInfo> getAllApps(Context context) {

        List<LocalAppInfo> all = getInstalledAppInfos(context);
        List<LocalAppInfo> defaultList = getDefaultProxyApp(context);

        // Defaults without a package name are dropped, and the rest are flagged selected.
        Iterator<LocalAppInfo> defaultIterator = defaultList.iterator();
        while (defaultIterator.hasNext()) {
            LocalAppInfo appInfo = defaultIterator.next();
            if (appInfo == null || TextUtils.isEmpty(appInfo.mAppPackageName)) {
                defaultIterator.remove();
                continue;
            }
            appInfo.isSelectedApp = true;
        }

        Iterator<LocalAppInfo> installIterator = all.iterator();
        while (installIterator.hasNext()) {
            LocalAppInfo appInfo = installIterator.next();
            // Null entries, entries with no package name and this app itself are removed from the
            // installed list.
            if (appInfo == null ||
                    TextUtils.isEmpty(appInfo.mAppPackageName) ||
                    TextUtils.equals(appInfo.mAppPackageName, context.getPackageName())) {
                installIterator.remove();
                continue;
            }

            // Selected apps are removed here so each appears only once, at the front; the match
            // uses LocalAppInfo's equals.
            if (defaultList.contains(appInfo)) {
                installIterator.remove();
                continue;
            }
            appInfo.isSelectedApp = false;
        }

        // Inserting at index 0 puts the selected apps first, in stored order, ahead of the
        // remaining installed apps.
        all.addAll(0, defaultList);
        return all;
    }


    /**
     * 加载默认应用
     *
     * @param context
     * @return
     */
    private static LinkedHashSet<String> loadDefaultProxyPkgNames(Context context) {
        LinkedHashSet<String> hashSet = getProxyAppsPkgNames(context);
        // Seeding happens only when the stored set is empty and the loaded flag is unset. Once the
        // flag is set, a selection the user emptied stays empty instead of being reseeded.
        if (((hashSet == null || hashSet.size() <= 0) && !ProxyPref.isHasLoad(context))) {
            // Only names from the resource array that resolve to an installed package are kept, so
            // defaults that are not installed are never stored.
            String[] items = context.getResources().getStringArray(R.array.local_app_package);
            hashSet = new LinkedHashSet<>();
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    LocalAppInfo appInfo = getLocalAppInfoByPkgName(context, item);
                    if (appInfo != null) {
                        hashSet.add(item);
                    }
                }
            }

            // 设置已加载
            ProxyPref.setHasLoad(context, true);
            // 保存默认数据
            setProxyAppsPkgNames(context, hashSet);
        }
        return hashSet;
    }


    /**
     * 获取默认代理的应用信息
     *
     * @param context
     * @return
     */
    public static List<LocalAppInfo> getDefaultProxyApp(Context context) {
        List<LocalAppInfo> appInfos = new ArrayList<>();
        LinkedHashSet<String> names = loadDefaultProxyPkgNames(context);
        // Names that no longer resolve, for example an app uninstalled after it was stored, are
        // skipped here but stay in the stored string. This app's own package is filtered out as
        // well.
        if (names != null && names.size() > 0) {
            for (String packageName : names) {
                if (!TextUtils.isEmpty(packageName)) {
                    LocalAppInfo appInfo = getLocalAppInfoByPkgName(context, packageName);
                    if (appInfo != null && !TextUtils.equals(appInfo.mAppPackageName, context.getPackageName())) {
                        appInfos.add(appInfo);
                    }
                }
            }
        }
        return appInfos;
    }


    private static List<LocalAppInfo> getInstalledAppInfos(Context context) {
        List<LocalAppInfo> list = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled with their data kept.
        List<ApplicationInfo> installList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < installList.size(); i++) {
            ApplicationInfo applicationInfo = installList.get(i);
            // Keeps apps without FLAG_SYSTEM, plus system apps that have been updated, so
            // preinstalled apps the user updated still appear.
            if (applicationInfo != null && (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                LocalAppInfo appInfo = getLocalAppInfo(applicationInfo, packageManager);
                if (appInfo != null) {
                    list.add(appInfo);
                }
            }
        }
        return list;
    }


    /**
     * Returns the package names of everything isUserApp rejects. This includes updated system
     * apps, which getInstalledAppInfos keeps as user-visible.
     */
    public static List<String> getSystemApps(Context context) {
        List<ApplicationInfo> installList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<String> systemApps = new ArrayList<>();
        for (ApplicationInfo ai : installList) {
            if (!isUserApp(ai)) {
                systemApps.add(ai.packageName);
            }
        }
        return systemApps;
    }


    private static boolean isUserApp(ApplicationInfo ai) {
        // An app counts as a user app only if neither the system flag nor the updated-system flag
        // is set.
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }


    /**
     * Returns null when the label is empty, the icon is null, the package name is empty, or
     * loading runs out of memory, so callers drop such apps.
     */
    private static LocalAppInfo getLocalAppInfo(ApplicationInfo applicationInfo, PackageManager packageManager) {
        try {
            LocalAppInfo info = new LocalAppInfo();
            info.mAppName = applicationInfo.loadLabel(packageManager).toString();
            info.mAppIcon = applicationInfo.loadIcon(packageManager);
            info.mAppPackageName = applicationInfo.packageName;
            if (TextUtils.isEmpty(info.mAppName) || info.mAppIcon == null || TextUtils.isEmpty(info.mAppPackageName)) {
                return null;
            }
            return info;
        } catch (OutOfMemoryError e) {

        }
        return null;
    }

    private static LocalAppInfo getLocalAppInfoByPkgName(Context context, String packageName) {
        LocalAppInfo info = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // Both lookups throw NameNotFoundException for a package that is not installed; that
            // exception is caught below and yields null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (applicationInfo != null && packageInfo != null) {
                info = new LocalAppInfo();
                info.mAppIcon = applicationInfo.loadIcon(packageManager);
                info.mAppPackageName = packageName;
                info.mAppName = applicationInfo.loadLabel(packageManager).toString();
                info.mVersionName = packageInfo.versionName;
                info.mVersionCode = packageInfo.versionCode;
                // Unlike getLocalAppInfo, this fills the version fields and returns the app
                // already marked selected.
                info.isSelectedApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
