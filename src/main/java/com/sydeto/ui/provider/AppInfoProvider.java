/*
 * Binds a LocalAppInfo to a row showing its icon and name, and gives the row touch feedback. On
 * press the icon plays one animation and a click sound is played; on release it plays a second
 * animation. The touch listener never consumes events, so the row's normal click handling still
 * runs.
 */
package com.sydeto.ui.provider;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydeto.annotation.ResourceName;
import com.sydeto.model.LocalAppInfo;
import com.sydeto.ui.multitype.ItemViewProvider;
import com.sydeto.ui.multitype.holder.BaseHolder;
import com.calbenia.R;

public class AppInfoProvider extends ItemViewProvider<LocalAppInfo, AppInfoProvider.AppHolder> {

    @NonNull
    @Override
    protected AppHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                           @NonNull ViewGroup parent) {
        return new AppHolder(inflater.inflate(R.layout.proxy_item_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final AppHolder holder,
                                    @NonNull final LocalAppInfo localAppInfo) {
        holder.icon.setImageDrawable(localAppInfo.mAppIcon);
        holder.name.setText(localAppInfo.mAppName);

        // A new listener is attached on each bind so that it captures this holder; holder is final
        // so the anonymous class can reach its icon.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_on_touch);
                    holder.icon.startAnimation(animation);
                    // The sound plays on press, from the touch listener, rather than on the later
                    // click.
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                // Only ACTION_DOWN and ACTION_UP start animations; other actions such as moves
                // pass through untouched.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_out_touch);
                    holder.icon.startAnimation(animation);
                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // processing still sees it.
                return false;
            }
        });
    }

    static class AppHolder extends BaseHolder {
        @ResourceName("proxy_item_icon")
        public ImageView icon;
        @ResourceName("proxy_item_name")
        public TextView name;
        public AppHolder(View itemView) {
            super(itemView);
        }
    }
}
