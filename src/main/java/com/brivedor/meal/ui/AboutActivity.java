/*
 * Shows a team image in the about screen's frame layout, sized to the full screen width with a
 * height of 1.33 times that width; the layout itself comes from getContentViewId.
 */
package com.brivedor.meal.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivedor.meal.R;

public class AboutActivity extends RootActivity{       
    private int  windowWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                         
        initBackBtn();
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        windowWidth = metric.widthPixels ;
        ImageView  mImageview = new ImageView(this);
        mImageview.setBackgroundResource(R.drawable.about_team);
        // Example: a 1080-pixel-wide screen gives 1080 * 1.33 = 1436.4, which the cast truncates
        // to 1436 pixels high.
        mImageview.setLayoutParams(new   ViewGroup.LayoutParams(windowWidth, (int) (windowWidth*1.33)));
     // 将定义的View对象添加到布局中
        FrameLayout mFrameLayout = (FrameLayout)findViewById(R.id.framlayout_about);
        mFrameLayout.addView(mImageview);
        
    }
    

    
    
    @Override
    protected int getContentViewId() {
        return R.layout.about;
    }
}
