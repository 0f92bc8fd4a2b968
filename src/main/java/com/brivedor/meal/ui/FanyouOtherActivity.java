/*
 * Shows a chooser of five filter rows plus two on/off switches, returns the chosen row to the
 * caller, and keeps the switches in step with a server. onCreate wires the views in init. init
 * highlights the row named by the "other_id" extra and restores the switch positions from the
 * static state strings. Tapping a row goes through selected, which sets result code 1002 with the
 * row's position and finishes. Flipping a switch sends a request through the cache manager with id
 * 1001 or 1002; dataLoaded flips the matching static state only when the reply's "state" is 1,
 * then redraws that switch from the state.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.view.MyDialog;
import com.brivedor.meal.ui.view.SwitchView;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import org.json.JSONException;

public class FanyouOtherActivity extends RootActivity implements CacheManager.Callback{

    /**
     * Row positions; the same values are read from the incoming "other_id" extra and sent back as
     * the "id" result extra.
     */
    private static final int POS_SEX = 1;
    private static final int POS_TOWNEE = 2;
    private static final int POS_CONNECTION = 3;
    private static final int POS_FREE = 4;
    private static final int POS_BLINDDATE = 5;
    View btn_sex;
    View btn_townee;
    View btn_connection;
    View btn_free;
    View btn_blinddate;

    String[] sexString;

    /**
     * Static so the switch positions carry over between launches of this activity. "1" means on,
     * and any other value, including null, shows the switch off; in this class only dataLoaded
     * changes them.
     */
    public static String switchblinddateState;//相亲
    static String switchfreeState;//有空

    SwitchView switchViewFree;
    SwitchView switchViewBlinddate;

    TextView btn_youkong;
    TextView btn_xiangqin;

    CacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is attached to the window, so this
        // runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        cacheManager = getCacheManager();
        init();
        // Lets a touch outside the window close it, like the two close controls.
        setFinishOnTouchOutside(true);
    }

    private void init() {
        findViewById(R.id.fanyousex_clickfinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_topfinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_sex = findViewById(R.id.fanyou_btn_sex);
        TextView sex_name = (TextView) btn_sex.findViewById(R.id.sex_name);
        btn_townee = findViewById(R.id.fanyou_btn_townee);
        btn_connection = findViewById(R.id.fanyou_btn_connection);
        btn_free = findViewById(R.id.fanyou_btn_free);
        btn_blinddate = findViewById(R.id.fanyou_btn_blinddate);

        btn_youkong = (TextView) findViewById(R.id.fanyou_other_youkong);
        btn_xiangqin = (TextView) findViewById(R.id.fanyou_other_xiangqin);
        btn_youkong.setText("今天我有空");
        btn_xiangqin.setText("妈妈逼我来相亲");

        // The sex row's label depends on the user's own sex as reported by Utils.isGirl.
        if (Utils.isGirl(this)) {
            sex_name.setText("附近男生");
        } else {
            sex_name.setText("附近女生");
        }
        btn_sex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected(POS_SEX);
            }
        });
        btn_townee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected(POS_TOWNEE);
            }
        });
        btn_connection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected(POS_CONNECTION);
            }
        });
        btn_free.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected(POS_FREE);
            }
        });
        btn_blinddate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selected(POS_BLINDDATE);
            }
        });

        switchViewFree = (SwitchView) findViewById(R.id.switchfree);
        switchViewBlinddate = (SwitchView) findViewById(R.id.switchblinddate);
        // Initial positions come from the static strings, so a state that was never set shows off.
        switchViewFree.setSwitchStatus("1".equals(switchfreeState) ? true : false);
        switchViewBlinddate.setSwitchStatus("1".equals(switchblinddateState) ? true : false);
        switchViewFree.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(final boolean control) {

                // Turning on sends the request at once; turning off first asks for confirmation.
                if (control == true) {
                    String url2 = "http://api.example/index.php/Switch/free_today";
                    Uri.Builder builder = Uri.parse(url2).buildUpon();
                    builder.appendQueryParameter("userid", Utils.getUserId(FanyouOtherActivity.this));
                    builder.appendQueryParameter("token", Utils.getToken(FanyouOtherActivity.this));
                    // control is always true in this branch, so the mark sent is "1".
                    builder.appendQueryParameter("today_free_mark", control ? "1" : "0");
                    url2 = builder.build().toString();
                    NetworkPath networkPath = new Netpath(url2);
                    CacheParams cacheParams = new CacheParams(networkPath);
                    // Request id 1001 routes the reply to the free-today case in dataLoaded.
                    cacheManager.load(1001, cacheParams, FanyouOtherActivity.this);
                } else {
                    // On the off path the request goes out only after confirm, and because control
                    // is false the mark sent is "0".
                    MyDialog.showSelectDialog(FanyouOtherActivity.this, "关闭后，您将在\"今天我有空\"板块中消失", new MyDialog.DialogClickListener() {

                        @Override
                        public void confirm() {

                            String url2 = "http://api.example/index.php/Switch/free_today";
                            Uri.Builder builder = Uri.parse(url2).buildUpon();
                            builder.appendQueryParameter("userid", Utils.getUserId(FanyouOtherActivity.this));
                            builder.appendQueryParameter("token", Utils.getToken(FanyouOtherActivity.this));
                            builder.appendQueryParameter("today_free_mark", control ? "1" : "0");
                            url2 = builder.build().toString();
                            NetworkPath networkPath = new Netpath(url2);
                            CacheParams cacheParams = new CacheParams(networkPath);
                            cacheManager.load(1001, cacheParams, FanyouOtherActivity.this);
                        }

                        @Override
                        public void cancel() {

                            // Cancel puts the switch back on, because the user backed out of
                            // turning it off.
                            switchViewFree.setSwitchStatus(true);
                        }
                    });

                }

            }
        });
        // Same flow as the free switch, but with request id 1002 and the mother_marray_mark
        // parameter.
        switchViewBlinddate.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(final boolean control) {

                if (control == true) {
                    String url2 = "http://api.example/index.php/Switch/blind_date";
                    Uri.Builder builder = Uri.parse(url2).buildUpon();
                    builder.appendQueryParameter("userid", Utils.getUserId(FanyouOtherActivity.this));
                    builder.appendQueryParameter("token", Utils.getToken(FanyouOtherActivity.this));
                    builder.appendQueryParameter("mother_marray_mark", control ? "1" : "0");
                    url2 = builder.build().toString();
                    NetworkPath networkPath = new Netpath(url2);
                    CacheParams cacheParams = new CacheParams(networkPath);
                    cacheManager.load(1002, cacheParams, FanyouOtherActivity.this);
                } else {
                    MyDialog.showSelectDialog(FanyouOtherActivity.this, "关闭后，您将在\"妈妈逼我来相亲\"板块中消失", new MyDialog.DialogClickListener() {

                        @Override
                        public void confirm() {

                            String url2 = "http://api.example/index.php/Switch/blind_date";
                            Uri.Builder builder = Uri.parse(url2).buildUpon();
                            builder.appendQueryParameter("userid", Utils.getUserId(FanyouOtherActivity.this));
                            builder.appendQueryParameter("token", Utils.getToken(FanyouOtherActivity.this));
                            builder.appendQueryParameter("mother_marray_mark", control ? "1" : "0");
                            url2 = builder.build().toString();
                            NetworkPath networkPath = new Netpath(url2);
                            CacheParams cacheParams = new CacheParams(networkPath);
                            cacheManager.load(1002, cacheParams, FanyouOtherActivity.this);
                        }

                        @Override
                        public void cancel() {

                            // Cancel restores the on position, as for the free switch.
                            switchViewBlinddate.setSwitchStatus(true);
                        }
                    });
                }

            }
        });
        Bundle bun = getIntent().getExtras();
        // getInt returns 0 when "other_id" is absent, which falls to default and leaves every row
        // unhighlighted. For example, other_id 2 gives the townee row the highlight colour and the
        // check image.
        int other_id = bun.getInt("other_id");
        switch (other_id) {
            case POS_SEX:
                findViewById(R.id.fanyou_btn_sex).setBackgroundResource(R.color.selected_fanyou_other);
                ((ImageView) findViewById(R.id.sex_selected)).setImageResource(R.drawable.checkselected1);
                break;
            case POS_TOWNEE:
                findViewById(R.id.fanyou_btn_townee).setBackgroundResource(R.color.selected_fanyou_other);
                ((ImageView) findViewById(R.id.townee_selected)).setImageResource(R.drawable.checkselected1);
                break;
            case POS_CONNECTION:
                findViewById(R.id.fanyou_btn_connection).setBackgroundResource(R.color.selected_fanyou_other);
                ((ImageView) findViewById(R.id.connection_selected)).setImageResource(R.drawable.checkselected1);
                break;
            // The free and blind-date rows get only the background colour; no check image is set
            // for them.
            case POS_FREE:
                findViewById(R.id.fanyou_btn_free).setBackgroundResource(R.color.selected_fanyou_other);
                break;
            case POS_BLINDDATE:
                findViewById(R.id.fanyou_btn_blinddate).setBackgroundResource(R.color.selected_fanyou_other);
                break;
            default:
                break;
        }
    }

    /**
     * 选择了其中一个
     */
    private void selected(int position) {
        Intent intent = new Intent();
        switch (position) {
            case POS_SEX:
                // The sex row also returns a "sex" extra: "1" when Utils.isGirl is true and "2"
                // otherwise.
                intent.putExtra("sex", (Utils.isGirl(this) ? "1" : "2"));
                intent.putExtra("id", position);
                // Every row uses result code 1002, so the caller tells rows apart by the "id"
                // extra; tapping the connection row, for example, returns id 3.
                setResult(1002, intent);
                break;
            case POS_TOWNEE:
                intent.putExtra("id", position);
                setResult(1002, intent);
                break;
            case POS_CONNECTION:
                intent.putExtra("id", position);
                setResult(1002, intent);
                break;
            case POS_FREE:
                intent.putExtra("id", position);
                setResult(1002, intent);
                break;
            case POS_BLINDDATE:
                intent.putExtra("id", position);
                setResult(1002, intent);
                break;
        }
        // Finishes even for an unknown position, in which case no result has been set.
        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fanyou_other;
    }

    @Override
    public void dataLoaded(int id, CacheParams params, ICacheInfo cacheInfo) {
        switch (id) {
            case 1001:
                RootData rootData = (RootData) cacheInfo.getData();
                try {
                    // A state of 1 toggles the stored flag instead of copying the requested value,
                    // so this relies on the flag having matched the switch before the user flipped
                    // it. For example, stored "0", user turns on, reply state 1, flag becomes "1".
                    if (1 == rootData.mJson.getInt("state")) {
                        if ("1".equals(switchfreeState)) {
                            switchfreeState = "0";
                        } else {
                            switchfreeState = "1";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on success and failure alike, so a rejected request snaps the switch back
                // to the stored position.
                switchViewFree.setSwitchStatus("1".equals(switchfreeState));
                break;
            case 1002:
                // optInt yields 0 when state is missing, so no exception handling is needed and
                // the flag simply stays as it was.
                if (((RootData) cacheInfo.getData()).mJson.optInt("state") == 1)
                    switchblinddateState = "1".equals(switchblinddateState) ? "0" : "1";
                // As in the free case, the switch is redrawn from the stored flag whatever the
                // reply was.
                switchViewBlinddate.setSwitchStatus("1".equals(switchblinddateState));
                break;
            default:
                break;
        }
    }

}
