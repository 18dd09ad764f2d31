/*
 * A TextView that sets its typeface from XML attributes: font_text_path_type selects where the
 * font comes from, and font_text_font_path gives its path.
 */
package com.sydeto.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calbenia.R;

import java.io.File;

public class FontTextView extends AppCompatTextView {
    private static final int DEFAULT = -1;
    private static final int ASSETS = 1;
    private static final int SD_FILE = 2;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.font_text,defStyleAttr,0);
        String path = typedArray.getString(R.styleable.font_text_font_path);
        // A missing path type falls back to DEFAULT (-1), which makes setFontPath load the bundled
        // office.otf asset.
        int type = typedArray.getInt(R.styleable.font_text_path_type,DEFAULT);
        typedArray.recycle();
        setFontPath(type,path);
    }

    public void setFontPath(int type,String path){
        Typeface typeface;
        // Type 1 reads path from the app's assets and type 2 opens it as a file; any other value,
        // such as -1, ignores path and uses the office.otf asset.
        switch (type){
            case ASSETS:
                typeface = Typeface.createFromAsset(getContext().getAssets(),path);
                break;
            case SD_FILE:
                typeface = Typeface.createFromFile(new File(path));
                break;
            default:
                typeface = Typeface.createFromAsset(getContext().getAssets(),"office.otf");
        }
        setTypeface(typeface);
    }
}
