/*
 * Adapter for a list of LocalAppInfo rows, each drawn by an AddAppProvider, that can report the
 * package names of the rows currently marked as selected.
 */
package com.sydeto.ui.adapter;

import com.sydeto.model.LocalAppInfo;
import com.sydeto.ui.multitype.BaseMultiAdapter;
import com.sydeto.ui.provider.AddAppProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @abstract
 * - 添加代理的多类型适配器，目前只支持App类型
 */
public class AddProxyAppAdapter extends BaseMultiAdapter<LocalAppInfo> {

    public AddProxyAppAdapter() {
        register(LocalAppInfo.class, new AddAppProvider());
    }

    /**
     * @return
     * - 已经选择的App包名
     */
    public Set<String> getSelectedAppPkg() {
        // A LinkedHashSet keeps the list order and drops repeated package names; an empty list or
        // no selected row gives an empty set.
        Set<String> appsPkgNames = new LinkedHashSet<>();
        for (LocalAppInfo localAppInfo : all) {
            if (localAppInfo.isSelectedApp) {
                appsPkgNames.add(localAppInfo.mAppPackageName);
            }
        }
        return appsPkgNames;
    }
}
