/*
 * Abstract base activity that holds the invitation requests shared by its subclasses, who receive
 * the responses in their own dataLoaded by matching the request ids declared here. mealSendInvate
 * and mealSendOverd each build a URL with the stored user id and token and queue it on
 * mCacheManager, which onCreate must set first. The dialog confirm button sends the completion
 * request only when stateMealSendFlag is 3.
 */
package com.brivedor.meal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.brivedor.meal.R;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

public abstract class InvateFanYou extends RootActivity implements CacheManager.Callback {
    public static final String TAG = "InvateFanYou";
    /**
     * Static, so the value is shared by every instance; the subclass sets it to true after a
     * successful invitation.
     */
    public static boolean isToast = false;
    public static int isReSetInfo = 0;
    public static final int CALLBACK_MEALSENDINVATE = 11101;// 检查用户邀约状态
    public static final int CALLBACK_MEALSENDOVRED = 11104;// 用户完成邀约,点击完成回调

    /**
     * Assigned in onCreate; calling either request method before that throws NullPointerException.
     */
    public CacheManager mCacheManager;

    protected String invate_name;
    protected String cook_title;
    protected String share_state;

    /**
     * Only the value 3 has an effect here: confirming the dialog then resets it to 0 and sends the
     * completion request.
     */
    protected int stateMealSendFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCacheManager = getCacheManager();

    }

    public void mealSendInvate() {
        DebugUtil.debug(TAG, "mealSendInvate");

        Uri uri = Uri.parse("http://api.example/index.php/Contacts/getInviteState").buildUpon()
                .appendQueryParameter("id", Utils.getUserId(this))
                .appendQueryParameter("token", Utils.getToken(this)).build();

        NetworkPath networkPath = new Netpath(uri.toString());
        CacheParams params = new CacheParams(networkPath);
        mCacheManager.load(CALLBACK_MEALSENDINVATE, params, this);
    }

    public void mealSendOverd() {
        DebugUtil.debug(TAG, "mealSendOverd");

        Uri uri = Uri.parse("http://api.example/index.php/Message/over").buildUpon()
                .appendQueryParameter("id", Utils.getUserId(this))
                .appendQueryParameter("token", Utils.getToken(this)).build();

        NetworkPath networkPath = new Netpath(uri.toString());
        CacheParams params = new CacheParams(networkPath);
        mCacheManager.load(CALLBACK_MEALSENDOVRED, params, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both dialog buttons close the meal-send toast first.
        switch (v.getId()) {

            case R.id.main_dialog_cancel:// 取消按钮
                ToastUtils.closeMealSendToast();
                break;
            case R.id.main_dialog_confirm:
                ToastUtils.closeMealSendToast();
                if (stateMealSendFlag == 3) {
                    // Resetting the flag first means a second confirm does not send the request
                    // again.
                    stateMealSendFlag = 0;
                    // Saved invitation info is cleared locally before the server is told the
                    // invitation is over.
                    Utils.saveMealInvateInfo(this, 0, "", "");
                    mealSendOverd();
                }
                break;
        }
    }
}
