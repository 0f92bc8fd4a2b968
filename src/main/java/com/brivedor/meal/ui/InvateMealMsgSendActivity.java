/*
 * Screen where the user edits an invitation message and sends it to another user. onCreate reads
 * the extras and prefills the message from stored names, and a watcher keeps the
 * remaining-character counter current. The send button queues one request, and dataLoaded acts on
 * the numeric "state" in the response. State 1 opens a chat with the sent text and closes this
 * screen. State 2 covers the daily limit, 3 an existing invitation and 4 the lack of a meal, which
 * opens the restaurant list.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import org.json.JSONException;

public class InvateMealMsgSendActivity extends InvateFanYou implements CacheManager.Callback {
    private static final String TAG = "InvateMealMsgSendActivity";
    private static final int CALLBACK_MEALSENDTIMES = 11102;
    /**
     * Used only for the counter display; nothing here limits the text, so 53 characters show "-3".
     */
    private static final int MAX_NUM = 50;

    private String invatorTitle = "";
    private String invatorName = "";

    private EditText invateMealMsg;
    /**
     * This private field hides the base class's mCacheManager; both are filled from
     * getCacheManager(), and the code below uses this one.
     */
    private CacheManager mCacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mCacheManager = getCacheManager();
        Intent intent = this.getIntent();
        // The starting intent must carry extras; otherwise getExtras returns null and the next
        // line throws.
        Bundle bundle = intent.getExtras();
        invatorTitle = bundle.getString("cook_title");
        invatorName = bundle.getString("invate_name");
        setTitle("邀请");
        setCancelBtn();
        initView();
    }

    @Override
    public void finish() {
        // Cancels pending loads for this callback so dataLoaded does not run after the screen
        // closes.
        if (mCacheManager != null) {
            mCacheManager.cancel(this);
        }
        String my_name = Utils.getPersonalName(this)[3];
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Routing onDestroy through finish makes the cancellation run even when the activity is
        // destroyed without a finish call.
        finish();
        super.onDestroy();
    }

    public void initView() {
        invateMealMsg = (EditText) findViewById(R.id.invatemeal_message);
        findViewById(R.id.invatemeal_sendbtn).setOnClickListener(this);
        // The greeting joins element 0 of getPersonalName with elements 1, 2 and 0 of
        // getMySelfPersonalName, in that order.
        String str = "Hi~" + Utils.getPersonalName(this)[0] + ",我是"
                + Utils.getMySelfPersonalName(this)[1] + Utils.getMySelfPersonalName(this)[2]
                + Utils.getMySelfPersonalName(this)[0] + " ,想邀请你一起去吃饭，静待回音~~";
        invateMealMsg.setText(str);

        ((TextView) findViewById(R.id.invatemeal_messagenum)).setText(MAX_NUM - invateMealMsg.getText().length() + "");
        invateMealMsg.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.invatemeal_messagenum)).setText((MAX_NUM - s.length()) + "");
                selectionStart = invateMealMsg.getSelectionStart();
                selectionEnd = invateMealMsg.getSelectionEnd();
            }

        });
    }

    private void mealSendTimes() {
        DebugUtil.debug(TAG, "mealSendTimes");
        // Uri.Builder encodes the free-text message, so spaces and Chinese characters are escaped
        // in the query.
        Uri uri = Uri.parse("http://api.example/index.php/Contacts/invite").buildUpon()
                .appendQueryParameter("id", Utils.getUserId(this))
                .appendQueryParameter("token", Utils.getToken(this))
                .appendQueryParameter("target_uid", getUserid())
                .appendQueryParameter("message", "" + invateMealMsg.getText().toString()).build();
        NetworkPath networkPath = new Netpath(uri.toString());
        CacheParams params = new CacheParams(networkPath);
        mCacheManager.load(CALLBACK_MEALSENDTIMES, params, this);
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        // After this switch, super.onClick runs the base handling, so the dialog buttons still
        // work on this screen.
        switch (v.getId()) {
            case R.id.invatemeal_sendbtn:
                mealSendTimes();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activiry_invatemeal_msgsend;
    }

    @Override
    public void dataLoaded(int id, CacheParams args, ICacheInfo cache) {
        switch (id) {
            case CALLBACK_MEALSENDTIMES:
                RootData rootData = (RootData) cache.getData();
                try {
                    // A missing or non-numeric "state" throws JSONException and shows the failure
                    // toast.
                    int state = rootData.mJson.getInt("state");
                    switch (state) {
                        case 0:// 操作失败
                            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:// 成功邀请
                            FanyouActivity.yaoyueFlag = 3;
                            isToast = true;
                            Utils.saveEnterPersonInfoData(this, "0", "main");
                            // After a successful invitation the saved invitation info is cleared,
                            // as it also is in the limit case.
                            Utils.saveMealInvateInfo(this, 0, "", "");

                            Intent chatIntent = new Intent(InvateMealMsgSendActivity.this, ChatActivity.class);
                            Bundle bundledata = new Bundle();
                            // The chat target is built from getPersonalName elements 2, 0 and 1 as
                            // uid, name and image, and the sent text is passed on as the first
                            // content.
                            bundledata.putString("uid", Utils.getPersonalName(this)[2]);
                            bundledata.putString("name", Utils.getPersonalName(this)[0]);
                            bundledata.putString("imgsrc", Utils.getPersonalName(this)[1]);
                            bundledata.putString("content", invateMealMsg.getText().toString());
                            chatIntent.putExtras(ChatActivity.singleChat(bundledata));
                            startActivity(chatIntent);
                            // Finishing after startActivity takes this screen off the back stack,
                            // so Back from the chat skips it.
                            this.finish();
                            break;
                        case 2:// 邀约次数已达上限
                            // share_state "1" shows the limit toast and "0" opens dialog 11001;
                            // any other value does nothing visible, but the saved info is still
                            // cleared.
                            String share_state = rootData.mJson.getJSONObject("data").getString("share_state");
                            Utils.saveMealInvateInfo(this, 0, "", "");
                            if ("1".equals(share_state)) {
                                Toast.makeText(this, "今天邀约已达上限，请明天再来分享邀约~~", Toast.LENGTH_SHORT).show();
                            } else if ("0".equals(share_state)) {
                                showDialog(11001);
                            }
                            break;
                        case 3:// 该用户,已经邀约过
                            Toast.makeText(this, "你已经邀约过这个人", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:// 当前用户没有饭局
                            Toast.makeText(this, "当前用户没有饭局，请去发布饭局", Toast.LENGTH_SHORT).show();
                            // Unlike state 1, this screen stays open beneath the restaurant list.
                            Intent intent_four = new Intent(this, RestaurantListActivity.class);
                            Utils.setMealSendState(this,true);
                            startActivity(intent_four);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private String getUserid() {
        // Element 0 of the stored entered-person data is the target user id sent as target_uid.
        Object[] person = Utils.getEnterPersonInfoData(this);
        String userid = (String) person[0];
        return userid;
    }
}
