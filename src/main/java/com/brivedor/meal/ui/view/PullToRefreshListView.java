/*
 * Turns a ListView into a pull-to-refresh list. A header inflated in init sits above the first
 * row, hidden by a negative top padding equal to its measured height. onTouchEvent follows a
 * downward drag while the list is at its top and moves through the states PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH, REFRESHING and DONE. For each state, changeHeaderViewbyState sets the arrow,
 * spinner, tip text and padding. Releasing past the threshold starts RefreshAsync, which calls the
 * OnRefreshListener off the main thread, then returns the header to DONE and shows a toast chosen
 * by the loading flags.
 */
package com.brivedor.meal.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.ui.TabMealNewActivity;
import com.brivedor.meal.utility.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private String TAG = "PullToRefreshListView";
    private boolean LOGD = false;

    /**
     * Drag distance is divided by this, so the header moves one pixel per three pixels of finger
     * travel and the threshold needs three times the header height.
     */
    private static final int RATIO = 3;
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;

    private OnRefreshListener refreshListener;

    private ImageView arrowImageView;
    private ProgressBar refreshPB;

    private TextView tipsTextView;

    private TextView timeTextView;

    private View headerView;

    private Animation arrowRotateAnim;

    /**
     * Position of the first visible row, kept current by onScroll; 0 means the header row is at
     * the top, the only case in which a drag start is recorded.
     */
    private int firstVisibleIndex;

    /**
     * Set only by setOnRefreshListener; while false, onTouchEvent skips all pull handling and just
     * passes the event on.
     */
    private boolean refreshable = false;

    /**
     * Y of the point where the current drag began, meaningful only while isRecored is true.
     */
    private int startY = 0;

    private int headerHeight = 0;

    private int state;

    /**
     * True once startY has been taken for the current gesture; cleared on ACTION_UP and
     * ACTION_CANCEL so each gesture records one start.
     */
    private boolean isRecored;
    
    public void setFirstVisibleIndex(int index) {
		this.firstVisibleIndex = index;
	}  
    /**
     * Read by onPostExecute instead of the TabMealNewActivity statics when lvScroolRefresh is
     * false.
     */
    private boolean canRefresh = false;  
    private boolean mInLoading = false;
	private boolean lvScroolRefresh = true;
    
    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }
    
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        setOnScrollListener(this);

        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
        arrowImageView = (ImageView) headerView.findViewById(R.id.img_arrow);
        
        refreshPB =(ProgressBar) headerView.findViewById(R.id.progress_refresh);

        tipsTextView = (TextView) headerView.findViewById(R.id.text_tips);
        timeTextView = (TextView) headerView.findViewById(R.id.text_last_refresh_time);
        timeTextView.setText(getTime());  
        arrowRotateAnim = AnimationUtils.loadAnimation(context, R.anim.arrow_rotate);

        // The header is not attached yet, so it is measured by hand to learn the height used both
        // for hiding it and for the drag threshold.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        
        // hide the header above the list until the user pulls down
        headerView.setPadding(0, -headerHeight, 0, 0);
        headerView.invalidate();
        
        addHeaderView(headerView);

        // Starting in DONE shows the idle arrow and tip with the header hidden.
        state = DONE;
        changeHeaderViewbyState();
    }
    
    private Animation createAnimation() {
        Animation animation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * Measures a detached view: default params cover a view inflated without a parent, a positive
     * fixed height is measured exactly, and anything else is UNSPECIFIED so the view reports its
     * natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    } 
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	// Taken from the list rather than from the firstVisibleItem argument; onTouchEvent uses it
    	// to allow a drag only at the top.
    	firstVisibleIndex = getFirstVisiblePosition();
    	DebugUtil.error("1111111111111111111111111111111111111" + firstVisibleItem);
        if (LOGD) Log.i(TAG, "onScroll");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (LOGD) Log.i(TAG, "onScrollStateChanged");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (LOGD) {
    		Log.i(TAG, "onTouchEvent");
    	}
        
       if(refreshable) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press made while the list is scrolled down records nothing; ACTION_MOVE takes
                // the start later, once the top is reached.
                if (firstVisibleIndex == 0 && !isRecored) {
                    startY = (int) ev.getY();
                    isRecored = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release short of the threshold collapses the header; a release past it starts
                // the refresh once, since REFRESHING matches no branch of ACTION_MOVE and cannot
                // re-enter these states.
                if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    changeHeaderViewbyState();
                }
                else if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    changeHeaderViewbyState();
                    new RefreshAsync().execute(new Void[0]);
                }
                isRecored = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                    state = DONE;
                    changeHeaderViewbyState();
                }
                isRecored = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tmpY = (int) ev.getY();
                DebugUtil.error("!!!!!!!" + startY + "    " + tmpY);
                if (firstVisibleIndex == 0 && !isRecored) {
                    startY = tmpY;
                    isRecored = true;
                }
                // With headerHeight 60, a drag of 210 gives 210/3 = 70 > 60, so PULL becomes
                // RELEASE; moving back to 150 gives 50 < 60 and returns to PULL, while moving to
                // or above the start returns to DONE.
                if (state == RELEASE_TO_REFRESH &&
                        (tmpY - startY) / RATIO < headerHeight ) {
                    if (tmpY - startY > 0) {
                        state = PULL_TO_REFRESH;
                        changeHeaderViewbyState();
                    }
                    else if (tmpY - startY <= 0) {
                        state = DONE;
                        changeHeaderViewbyState();
                    }
                }
                if (state == PULL_TO_REFRESH &&
                        (tmpY - startY) / RATIO > headerHeight ) {
                    state = RELEASE_TO_REFRESH;
                    changeHeaderViewbyState();
                }
                
                // Any downward movement after a recorded start leaves DONE; during REFRESHING none
                // of these checks match, so the header stays fully shown.
                if (state == DONE && isRecored &&
                        tmpY - startY > 0) {
                	if (LOGD) {
                		Log.i(TAG, "start drag");
                	}
                    state = PULL_TO_REFRESH;
                    changeHeaderViewbyState();
                }
                if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                	if (LOGD) {
                		Log.i(TAG, "state == PULL_TO_REFRESH");
                	}
                    // Runs after changeHeaderViewbyState, which resets the padding to hidden, so
                    // the header follows the finger; with headerHeight 60 and a 90 pixel drag the
                    // top padding is -60 + 30 = -30.
                    headerView.setPadding(0, -headerHeight + (tmpY - startY) / RATIO, 0, 0);
                }               
                break;    
            }
        }        
        // Always passed on, so normal list scrolling keeps working alongside the pull.
        return super.onTouchEvent(ev);
    }

    /**
     * doInBackground runs the listener on a worker thread; onPostExecute runs back on the main
     * thread, where the header and toast can be updated.
     */
    private class RefreshAsync extends AsyncTask<Void, Void, Boolean>    
    {             
        @Override
        protected Boolean doInBackground(Void... params) { 
        	boolean result = false;
        	// Without a listener the refresh counts as failed.
        	if (refreshListener != null) {
        		result = refreshListener.onRefresh();
        	}
        	
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The header collapses whatever the result.
            state = DONE;
            changeHeaderViewbyState();
            if (result) {
            	// The toast is chosen from the static flags of TabMealNewActivity when
            	// lvScroolRefresh is true, and from this view's own setters otherwise; if the
            	// chosen refresh flag is false, no toast appears.
            	if(lvScroolRefresh ){
    				if(TabMealNewActivity.canRefresh){
    					if(!TabMealNewActivity.mInLoading) {
    						Toast.makeText(getContext(), "更新成功！", Toast.LENGTH_SHORT).show();
    					}else{
    						Toast.makeText(getContext(), "正在加载...", Toast.LENGTH_SHORT).show();
    					}
    					}
    			}
    			else{
    				if(canRefresh) {
    					if(!mInLoading) {
    						Toast.makeText(getContext(), "更新成功！", Toast.LENGTH_SHORT).show();
    					}else{
    						Toast.makeText(getContext(), "正在加载...", Toast.LENGTH_SHORT).show();
    					}
    				}
    			}
            } else {
            	 Toast.makeText(getContext(), "更新失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    private void changeHeaderViewbyState() {
        switch (state) {
        // Only the text changes here; the padding keeps the value set by the drag in onTouchEvent.
        case RELEASE_TO_REFRESH:
            tipsTextView.setText("松开刷新");

            break;
        case PULL_TO_REFRESH:
            arrowImageView.setVisibility(View.VISIBLE);
            refreshPB.setVisibility(View.GONE);
            tipsTextView.setText("下拉刷新");
            headerView.setPadding(0, -headerHeight, 0, 0);
            
            break;
        case REFRESHING:

        	arrowImageView.setVisibility(View.GONE);
            refreshPB.setVisibility(View.VISIBLE);
            tipsTextView.setText("正在刷新");
            timeTextView.setText(getTime());
            headerView.setPadding(0, 0, 0, 0);
            break;
        case DONE:

        	arrowImageView.setVisibility(View.VISIBLE);
            refreshPB.setVisibility(View.GONE);
            tipsTextView.setText("下拉刷新");
            headerView.setPadding(0, -headerHeight, 0, 0);

            break;
        }
    }

    private String getTime() {
    	// Builds a new formatter on each call and formats the current time with a fixed pattern
    	// for the last-refresh label.
    	SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);  
    	sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
    	return sdf.format(Long.valueOf(System.currentTimeMillis()));
    }
    
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
    	// Registering a listener is also what turns on pull handling in onTouchEvent.
    	this.refreshListener = refreshListener;
        refreshable = true;
    }

    /**
     * Its onRefresh is called from RefreshAsync.doInBackground, off the main thread, so an
     * implementation should not touch views directly.
     */
    public interface OnRefreshListener {
        /**
         * 返回值表示是否成功更新了数据
         */
        public boolean onRefresh();
    }
	/**
	 * @param canRefresh the canRefresh to set
	 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}  
    public void setInLoading(boolean mInLoading) {
		this.mInLoading = mInLoading;
	}  
	public void setSecretaryRefresh(boolean secretaryRefresh) {
		// Chooses whether onPostExecute reads the activity's static flags or this view's own
		// canRefresh and mInLoading.
		this.lvScroolRefresh = secretaryRefresh;
	}
    
}
