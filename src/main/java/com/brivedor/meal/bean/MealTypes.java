/*
 * Serializable menu entry holding a name, an image URL and a URL to open on click.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;

public class MealTypes implements Serializable {

    public String menuName;
    public String menuImageUrl; // 网络图片地址
    public String menuClickUrl; //点击的跳转地址
    
}
