/*
 * Adapter for a list of VpnConfig servers, each drawn by a ServerItemProvider that is given the
 * launch callback. notifyItem moves the checked mark: it unchecks the first checked entry, then
 * checks the first entry whose vps countryId equals the region name saved in LaunchPref,
 * refreshing only those rows.
 */
package com.sydeto.ui.adapter;

import android.text.TextUtils;

import com.sydeto.model.VpnConfig;
import com.sydeto.ui.multitype.BaseMultiAdapter;
import com.sydeto.ui.provider.ServerItemProvider;
import com.sydeto.util.pref.LaunchPref;
import com.sydeto.util.vpn.LaunchUtil;

/**
 * @abstract
 * - 服务器列表的适配器
 */
public class ServerAdapter extends BaseMultiAdapter<VpnConfig> {

    public ServerAdapter(LaunchUtil.LaunchCallBack callBack) {
        register(VpnConfig.class, new ServerItemProvider(callBack));
    }

    public void notifyItem() {
        // Unchecking runs first, so if the saved region matches no server, the previously checked
        // row is left unchecked.
        unSelect();
        select();
    }

    /**
     * 取消选择
     */
    private void unSelect() {
        for (int i = 0; i < all.size(); i++) {
            VpnConfig config = all.get(i);
            if (config.check) {
                config.check = false;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 选择当前保存的地区对应的服务器
     */
    private void select() {
        String name = LaunchPref.getRegionName();
        for (int i = 0; i < all.size(); i++) {
            VpnConfig config = all.get(i);
            if (config.vps != null) {
                if (TextUtils.equals(config.vps.countryId, name)) {
                    config.check = true;
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
