package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.graphics.Color;
import android.graphics.Shader;

/**
 * Values shared between screens: the app's package, the chosen frame and the text style.
 */
public class AppConstants {
    public static String packageName;
    public static String backgroundPath;
    /**
     * Text style defaults: black and the first font, until a screen changes them.
     */
    public static int textColor = Color.BLACK;
    public static int fontIndex = 0;
    public static Shader textShader;
}
