package com.brivedor.meal;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric leaves ActivityThread's system context null, so SDK 35's check of an activity started
 * through LocalActivityManager (ActivityGroup children) fails; no app here is an SDK sandbox.
 * Set in robolectric.properties.
 */
@Implements(SdkSandboxActivityAuthority.class)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
