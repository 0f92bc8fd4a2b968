/*
 * Builds a full-screen scan screen entirely in code rather than from XML: a SurfaceView, a
 * ViewfinderView laid over it, and a 50dp top bar that holds a back button and a centred title.
 * FrameLayout draws its children in the order they are added, so each later child appears above
 * the ones before it. Callers reach the surface, the finder view and the back button through the
 * getters.
 */
package com.brivedor.zxinglib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CaptureView extends FrameLayout {
    ImageButton backupBtn;
    ViewfinderView scanView;
    SurfaceView sufaceView;
    private Context mContext;
    private int backUpRes;

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Only this constructor sets backUpRes. The other two constructors leave it at 0, and
     * setBackgroundResource(0) then gives the back button no background.
     */
    public CaptureView(Context context, int resId) {
        super(context);
        this.mContext = context;
        this.backUpRes = resId;
        initView();
    }

    private void initView() {

        // The order of the addView calls sets the z-order: the surface sits at the bottom, the
        // finder view is drawn over it, and the top bar is added last so it stays visible above
        // both.
        sufaceView = new SurfaceView(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        sufaceView.setLayoutParams(lp);
        addView(sufaceView);

        scanView = new ViewfinderView(mContext);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        scanView.setLayoutParams(lp);
        addView(scanView);

        backupBtn = new ImageButton(mContext);
        // These are RelativeLayout params because the button's parent is the RelativeLayout bar,
        // not this FrameLayout. The button is a 42dp square centred vertically in the bar.
        RelativeLayout.LayoutParams rltPrams = new RelativeLayout.LayoutParams(dip2px(mContext,42),dip2px(mContext,42));
        rltPrams.addRule(RelativeLayout.CENTER_VERTICAL);
        backupBtn.setBackgroundResource(backUpRes);
        backupBtn.setLayoutParams(rltPrams);

        TextView textview = new TextView(mContext);
        RelativeLayout.LayoutParams paramTextview = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramTextview.addRule(RelativeLayout.CENTER_IN_PARENT);
        textview.setText("扫一扫");
        textview.setTextSize(20f);
        textview.setTextColor(Color.parseColor("#ffffff"));
        textview.setLayoutParams(paramTextview);
        RelativeLayout backUpParentLy = new RelativeLayout(mContext);
        // The bar fills the width and is 50dp tall. Gravity TOP pins it to the top of the frame,
        // over the preview.
        FrameLayout.LayoutParams fltPrams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,dip2px(mContext,50));
        fltPrams.gravity = Gravity.TOP;
        backUpParentLy.setLayoutParams(fltPrams);
        backUpParentLy.setBackgroundColor(Color.parseColor("#382f2d"));
        backUpParentLy.addView(backupBtn);
        backUpParentLy.addView(textview);
        addView(backUpParentLy);

    }

    public SurfaceView getSurfaceView() {
        return sufaceView;
    }

    public ViewfinderView getFinderView() {
        return scanView;
    }

    public ImageButton getBackUpBtn() {
        return backupBtn;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast, which rounds positive
     * values to the nearest pixel. For example, 42dp at density 2.75 gives 115.5 + 0.5 = 116.0, so
     * 116px.
     */
    public static int dip2px(Context context,float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }
}
