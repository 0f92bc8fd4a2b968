/*
 * Holds the selectable gathering dates and a default time, plus hour and minute pairs in timeList.
 */
package com.brivedor.meal.bean;

import java.util.List;

public class PickerDate {
    public int status;
    // 道可见可选的聚会日时间列表
    public List<Long> dateList;
    // 聚会日默认时间
    public long defaultTime;
    public List<TimeObj> timeList;

    public class TimeObj {
        // 小时
        public int hour;
        // 分钟
        public int minute;
    }
}
