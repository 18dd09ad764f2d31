/*
 * Loads a region's image and display name by region ID. Bitmaps fall back in a chain:
 * region/<id>.png in assets, then region/DEFAULT.png, then the default_region drawable. The
 * Drawable path skips the DEFAULT asset and goes straight to the resource, and names fall back to
 * the US string.
 */
package com.calbenia.vpn.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.calbenia.R;

import java.io.IOException;
import java.io.InputStream;

public class RegionUtil {

    private static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // decodeStream returns null for undecodable data without throwing, so both a missing file
        // and a bad image reach the fallback.
        if (image == null) {
            image = getDefaultImageFromAssetsFile(context);
        }
        return image;

    }

    public static Bitmap getDefaultImageFromAssetsFile(Context context) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open("region/DEFAULT.png");
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            image = getDefaultImageFromRes(context);
        }
        return image;
    }

    private static Bitmap getDefaultImageFromRes(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_region);
    }

    public static Bitmap getRegionImage(Context context, String regionId) {
        // For example, regionId "DE" opens region/DE.png.
        return getImageFromAssetsFile(context, "region/" + regionId + ".png");
    }

    public static Drawable getRegionDrawable(Context context, String regionId) {
        Drawable drawable;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Marks the asset as high-density so the drawable is scaled to the screen density like
            // an hdpi resource.
            opts.inDensity = DisplayMetrics.DENSITY_HIGH;
            InputStream ims = context.getResources().getAssets().open("region/" + regionId + ".png");
            drawable = Drawable.createFromResourceStream(context.getResources(), null, ims, null, opts);
            ims.close();
        } catch (IOException e) {
            drawable = context.getResources().getDrawable(R.drawable.default_region);
        }
        return drawable;
    }

    public static String getRegionName(Context context, String regionId) {
        int id = context.getResources()
                .getIdentifier(regionId, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource is named after the ID, so unknown
        // regions show the US name.
        if (id == 0) {
            id = R.string.US;
        }
        return context.getResources().getString(id);
    }
}
