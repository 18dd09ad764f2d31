/*
 * Binds a LocalAppInfo to a row with an icon, a name and a checkbox. Ticking the box writes the
 * user's choice straight into the item's isSelectedApp flag. AppHolder declares the three views
 * with ResourceName annotations.
 */
package com.sydeto.ui.provider;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydeto.annotation.ResourceName;
import com.sydeto.model.LocalAppInfo;
import com.sydeto.ui.multitype.ItemViewProvider;
import com.sydeto.ui.multitype.holder.BaseHolder;
import com.calbenia.R;

public class AddAppProvider extends ItemViewProvider<LocalAppInfo, AddAppProvider.AppHolder> {

    @NonNull
    @Override
    protected AppHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                           @NonNull ViewGroup parent) {
        return new AppHolder(inflater.inflate(R.layout.proxy_add_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AppHolder holder,
                                    @NonNull final LocalAppInfo localAppInfo) {
        holder.icon.setImageDrawable(localAppInfo.mAppIcon);
        holder.name.setText(localAppInfo.mAppName);
        // The listener is replaced before setChecked. A recycled holder still holds the listener
        // for its previous item, and changing the check state first would write that state into
        // the wrong model.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                localAppInfo.isSelectedApp = isChecked;
            }
        });

        // If this changes the box, the new listener fires and writes the same value back into
        // isSelectedApp, which leaves the model unchanged.
        holder.checkBox.setChecked(localAppInfo.isSelectedApp);
    }

    static class AppHolder extends BaseHolder {
        @ResourceName("proxy_item_icon")
        public ImageView icon;
        @ResourceName("proxy_item_check")
        public CheckBox checkBox;
        @ResourceName("proxy_item_name")
        public TextView name;
        public AppHolder(View itemView) {
            super(itemView);
        }
    }
}
