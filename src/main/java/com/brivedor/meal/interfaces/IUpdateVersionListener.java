/*
 * Single no-argument callback, stored by AppLaunchCheck through setOnUpdateVersion.
 */
package com.brivedor.meal.interfaces;

public interface IUpdateVersionListener {
    void onUpdateVersion();
}
