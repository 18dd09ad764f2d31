/*
 * Binds a VpnConfig to a server row that shows a region flag and name, and starts a VPN connection
 * when the row is tapped. A config with a vps stands for one region. A config without one stands
 * for the fastest-server choice, shown with a default flag and text. Both tap paths hand the
 * constructor's callback to LaunchUtil.startVpn and log an analytics event.
 */
package com.sydeto.ui.provider;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydeto.annotation.ResourceName;
import com.sydeto.model.VpnConfig;
import com.sydeto.ui.multitype.ItemViewProvider;
import com.sydeto.ui.multitype.holder.BaseHolder;
import com.sydeto.util.vpn.LaunchUtil;
import com.sydeto.widget.SelectView;
import com.calbenia.R;
import com.calbenia.plugin.Firebase;
import com.calbenia.vpn.util.RegionUtil;

public class ServerItemProvider extends
        ItemViewProvider<VpnConfig, ServerItemProvider.ServerHolder> {
    /**
     * Passed unchanged to every startVpn call made from this provider's rows.
     */
    private LaunchUtil.LaunchCallBack callBack;

    public ServerItemProvider(LaunchUtil.LaunchCallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    protected ServerHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parent) {
        return new ServerHolder(inflater.inflate(R.layout.server_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ServerHolder holder,
                                    @NonNull final VpnConfig config) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null vps means automatic server choice: startVpn then gets false instead of
                // the config.
                if (config.vps != null) {
                    LaunchUtil.startVpn(config, callBack);
                    Firebase.getInstance(v.getContext().getApplicationContext())
                            .logEvent("服务器选择页面", "用户自选服务器",
                                    config.vps == null ? "" : config.vps.countryId);
                } else {
                    LaunchUtil.startVpn(false, callBack);
                    Firebase.getInstance(v.getContext().getApplicationContext())
                            .logEvent("服务器选择页面", "选择最快服务器", "点击");
                }
            }
        });


        // Uses the same vps test as the click handler, so what the row shows matches what a tap
        // launches.
        if (config.vps != null) {
            // Flag bitmap and region name both come from RegionUtil, keyed by the vps countryId.
            holder.flag.setImageBitmap(RegionUtil.getRegionImage(holder.itemView.getContext(),
                    config.vps.countryId));
            holder.name.setText(RegionUtil.getRegionName(holder.itemView.getContext(),
                    config.vps.countryId));
        } else {
            holder.flag.setImageResource(R.drawable.default_region);
            holder.name.setText(R.string.chooses_fast);
        }
        // Visibility is set on every bind, in both directions, so a recycled row never keeps the
        // marker from its previous item.
        holder.switchView.setVisibility(config.check ? View.VISIBLE : View.GONE);
    }

    static class ServerHolder extends BaseHolder {
        @ResourceName("region_flag")
        ImageView flag;
        @ResourceName("region_name")
        TextView name;
        @ResourceName("switch_view")
        SelectView switchView;
        public ServerHolder(View itemView) {
            super(itemView);
        }
    }
}
