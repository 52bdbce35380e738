/*
 * Caches Typeface objects by asset path in one static map, so each font file is read from assets
 * only on its first request in the process. getThinNumberTypeface runs the same lookup with the
 * fixed path FACE_NUMBER.
 */
package com.example.merchants.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 提供一些实用功能
 * 
 */
public class ITypefacedUtil {
    /**
     * Keyed by asset path and shared by both lookups; entries are never removed.
     */
    private static HashMap<String, Typeface> faceMap = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String assetPath) {
        Typeface tf = faceMap.get(assetPath);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), assetPath);
            // Stored so later calls with the same path skip createFromAsset.
            faceMap.put(assetPath, tf);
        }
        return tf;
    }
    
    public static final String FACE_NUMBER = "fonts/mm-number.otf";
    public static Typeface getThinNumberTypeface(Context context) {
    	Typeface tf = faceMap.get(FACE_NUMBER);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), FACE_NUMBER);
            faceMap.put(FACE_NUMBER, tf);
        }
        return tf;
    }
}
