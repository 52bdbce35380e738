/*
 * A TextView that applies a font loaded from an asset path given in its first styleable attribute,
 * with fonts shared through ITypefacedUtil's cache. It can also toggle fake bold on its paint, and
 * it always reports itself as focused.
 */
package com.example.merchants.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.merchants.ui.R;

/**
 * 支持自定义字体的TextView
 * 
 */
public class ITypefacedTextView extends TextView {
    public ITypefacedTextView(Context context) {
        this(context, null);
    }

    public ITypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ITypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor preview skips asset loading and keeps the default typeface.
        if (isInEditMode()) {
            return;
        }

        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.ITypefacedTextView, defStyle, 0);
        // Index 0 is the first attribute declared in the ITypefacedTextView styleable.
        final String typefaceAssetPath = styleAttrs.getString(0);

        // A missing or empty attribute leaves the default typeface unchanged.
        if(typefaceAssetPath != null && !TextUtils.isEmpty(typefaceAssetPath)){
            Typeface typeface = ITypefacedUtil.getTypeface(getContext(),typefaceAssetPath);
            if(typeface != null){
                setTypeface(typeface);
            }
        }
        // Returns the TypedArray to the framework once the value has been read.
        styleAttrs.recycle();
    }
    
    public void setFakeBold(boolean fakebold) {
    	getPaint().setFakeBoldText(fakebold);
    }

    @Override
    public boolean isFocused() {
        // Always true, whatever the view's real focus state.
        return true;
    }
}
