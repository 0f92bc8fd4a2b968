/*
 * Callback that hands over a Bitmap along with an int flag.
 */
package com.brivedor.meal.interfaces;

import android.graphics.Bitmap;

public interface INetImageListener {
    void dealImage(int flag,Bitmap bmp);
}
