package com.brivedor.meal.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.utils.Constants;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p/>
 * 自定义标题栏基础类（ActivityGroup，可内嵌子Activity）
 * setRightTextBtn || setLeftTextBtn || setLeftImgBtn || setRightImgBtn || setContentImgTitle || setContentTitle || setContentHorTitle
 * setLeftTextBtn || setLeftImgBtn ||setLeftTextBtn || setLeftTextBtn
 */
public class BaseActivity extends ActivityGroup implements View.OnClickListener, Constants {
    //是否有消息
    public boolean mSecNoticeRedFlag;//二次元
    public boolean mHxNoticeRedFlag;//环信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setter below looks up its views in this base_title layout. A subclass that calls
        // setContentView with another layout must keep these ids, or findViewById returns null and
        // the setter throws NullPointerException.
        setContentView(R.layout.base_title);
        MealApplication.getInstance().addActivity(this);
        MealApplication.getInstance().registerEMEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with StatService.onPause in onPause so the statistics service can close
        // each visit.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 标题栏左边第1个 文字
     *
     * @param leftname
     * @param color
     */
    public void setLeftTextBtn(String leftname, int color) {
        // The title setters only ever switch views to VISIBLE and never hide them. Calling
        // setLeftImgBtn(int) after this leaves the text still showing.
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.base_title_btnleftll);
        TextView leftName = (TextView) findViewById(R.id.base_title_leftname);
        leftLayout.setVisibility(View.VISIBLE);
        leftName.setVisibility(View.VISIBLE);
        leftName.setText(leftname);
        leftName.setTextColor(color);
        // The listener is set on the whole left layout, so onClick gets R.id.base_title_btnleftll
        // as the view id, not the id of the text or image inside it.
        leftLayout.setOnClickListener(this);
    }

    public void setLeftImgBtn(String leftname, int resId, int color) {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.base_title_btnleftll);
        TextView leftName = (TextView) findViewById(R.id.base_title_leftname);
        ImageView leftImg = (ImageView) findViewById(R.id.base_title_leftimg);
        leftLayout.setVisibility(View.VISIBLE);
        leftName.setVisibility(View.VISIBLE);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(resId);
        leftName.setText(leftname);
        leftName.setTextColor(color);
        leftLayout.setOnClickListener(this);
    }

    /**
     * 标题栏左边的一个按钮 图片
     *
     * @param resId
     */
    public void setLeftImgBtn(int resId) {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.base_title_btnleftll);
        ImageView leftImg = (ImageView) findViewById(R.id.base_title_leftimg);
        leftLayout.setVisibility(View.VISIBLE);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(resId);
        leftLayout.setOnClickListener(this);
    }

    /**
     * 标题栏(图片标题)
     *
     * @param resId
     */
    public void setContentImgTitle(int resId) {
        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.base_title_titlenamell);
        nameLayout.setVisibility(View.VISIBLE);
        ImageView sub_title = (ImageView) findViewById(R.id.base_title_titleimg);
        sub_title.setVisibility(View.VISIBLE);
        sub_title.setImageResource(resId);
    }

    /**
     * 标题栏最右边
     */
    public void setRightTextBtn(String rightname, int color) {
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.base_title_btnrightll);
        TextView rightName = (TextView) findViewById(R.id.base_title_rightbtn_first);
        rightLayout.setVisibility(View.VISIBLE);
        rightName.setVisibility(View.VISIBLE);
        rightName.setText(rightname);
        rightName.setTextColor(color);
        rightLayout.setOnClickListener(this);
    }


    /**
     * 标题栏最右边
     */
    public void setRightTextBtn(String rightname, int color, int size) {
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.base_title_btnrightll);
        TextView rightName = (TextView) findViewById(R.id.base_title_rightbtn_first);
        rightLayout.setVisibility(View.VISIBLE);
        rightName.setVisibility(View.VISIBLE);
        rightName.setText(rightname);
        rightName.setTextColor(color);
        // TextView.setTextSize(float) takes scaled pixels, so a size of 14 gives 14sp.
        rightName.setTextSize(size);
        rightLayout.setOnClickListener(this);
    }


    /**
     * 标题栏最右边两个按钮
     */
    public void setRightTextBtn(String righLefttname, String rightRightname, int color, int size) {
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.base_title_btnrightll);
        TextView rightLeftbtn = (TextView) findViewById(R.id.base_title_rightbtn_first);
        TextView rightRightbtn = (TextView) findViewById(R.id.base_title_rightbtn_next);
        View rightDivide = findViewById(R.id.base_title_rightdivide);
        rightDivide.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        rightLeftbtn.setVisibility(View.VISIBLE);
        rightRightbtn.setVisibility(View.VISIBLE);
        rightLeftbtn.setText(righLefttname);
        rightLeftbtn.setTextColor(color);
        rightLeftbtn.setTextSize(size);
        rightRightbtn.setText(rightRightname);
        rightRightbtn.setTextColor(color);
        rightRightbtn.setTextSize(size);
        // Unlike the one-button variants, this one sets listeners on the two text views rather
        // than on the layout. Clicks therefore arrive with id base_title_rightbtn_first or
        // base_title_rightbtn_next, never base_title_btnrightll.
        rightLeftbtn.setOnClickListener(this);
        rightRightbtn.setOnClickListener(this);
    }

    /**
     * 标题栏最右边
     *
     * @param resId
     */
    public void setRightImgBtn(int resId) {
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.base_title_btnrightll);
        ImageView rightImg = (ImageView) findViewById(R.id.base_title_rightimg);
        rightLayout.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(resId);
        rightLayout.setOnClickListener(this);
    }


    /**
     * 标题栏中间
     */
    public void setContentTitle(String title, int titleColor) {
        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.base_title_titlenamell);
        nameLayout.setVisibility(View.VISIBLE);
        TextView sub_title = (TextView) findViewById(R.id.base_title_subname);
        sub_title.setVisibility(View.VISIBLE);
        sub_title.setText(title);
        sub_title.setTextColor(titleColor);
    }

    /**
     * 标题栏中间(单元素文字 分类型文字)
     */
    public void setMainTypeTitle(String mainType, int mainTypeColor) {
        // This only shows the type text. The enclosing base_title_titlenamell is not made visible
        // here, so pair it with setContentTitle or setContentImgTitle if that layout starts
        // hidden.
        TextView sub_mainType = (TextView) findViewById(R.id.base_title_subtype);
        sub_mainType.setVisibility(View.VISIBLE);
        sub_mainType.setText(mainType);
        sub_mainType.setTextColor(mainTypeColor);
    }

    /**
     * 标题栏中间(双元素文字)
     */
    public void setContentHorTitle(String firstTitle, String nextText, int titleColor) {
        // The two-part title uses its own layout, base_title_titlehornamell, separate from the
        // single title. Each part reports its own view id on click.
        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.base_title_titlehornamell);
        nameLayout.setVisibility(View.VISIBLE);
        TextView first_title = (TextView) findViewById(R.id.base_titlehor_firstname);
        TextView next_title = (TextView) findViewById(R.id.base_titlehor_nextname);
        first_title.setVisibility(View.VISIBLE);
        first_title.setText(firstTitle);
        first_title.setTextColor(titleColor);
        next_title.setVisibility(View.VISIBLE);
        next_title.setText(nextText);
        next_title.setTextColor(titleColor);
        first_title.setOnClickListener(this);
        next_title.setOnClickListener(this);
    }

    /**
     * 标题栏左边
     */
    public void setLeftTextBtn(String leftname, int resId, int color, int size) {
        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.base_title_btnleftll);
        TextView leftName = (TextView) findViewById(R.id.base_title_leftname);
        ImageView leftImg = (ImageView) findViewById(R.id.base_title_leftimg);
        leftLayout.setVisibility(View.VISIBLE);
        leftName.setVisibility(View.VISIBLE);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(resId);
        leftName.setText(leftname);
        leftName.setTextColor(color);
        leftName.setTextSize(size);
        leftLayout.setOnClickListener(this);
    }

    /**
     * 标题栏左边 文字+图片
     */
    public void setLeftTextBtn(String leftname, int resId, int color) {
        setLeftImgBtn(leftname, resId, color);
    }

    /**
     * 有消息的环信会话，按最后一条消息时间倒序（out先清空）
     */
    public void getContactList(List<EMConversation> out) {
        out.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getMsgCount() > 0) {
                out.add(conversation);
            }
        }
        Collections.sort(out, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation o1, EMConversation o2) {
                return Long.compare(o2.getLastMessage().getMsgTime(), o1.getLastMessage().getMsgTime());
            }
        });
    }

    /**
     * 未读数：环信会话未读 -> mHxNoticeRedFlag，饭局通知未读 -> mSecNoticeRedFlag
     */
    public void conversationUnreadCount(List<EMConversation> conversations, NoticeManager noticeManager) {
        int unread = 0;
        for (EMConversation conversation : conversations) {
            unread += conversation.getUnreadMsgCount();
        }
        mHxNoticeRedFlag = unread > 0;
        mSecNoticeRedFlag = noticeManager.getUnReadMsdCount() > 0;
    }

    @Override
    public void onClick(View v) {
    }
}
