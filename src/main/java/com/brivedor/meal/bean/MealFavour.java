/*
 * Plain data for one discounted combo deal, with its combo details in ComboInfo.
 * MealsFavourAdapter derives the shown price as presentPrice minus presentCouponPrice.
 */
package com.brivedor.meal.bean;

public class MealFavour {
    public int comboNumberLeft;// 套餐目前剩余数量，0则已经售罄
    public int supportBranchNumber;// 分店个数
    public int presentCouponPrice;// 红包金额
    public String businessName;
    public double closestBranchDistance; // 最近分店的距离，单位：m
    public String closestBranchRegion; // 最近分店的所属区域
    public ComboInfo comboListInfo;


    /**
     * This is a non-static inner class, so each instance belongs to an enclosing MealFavour.
     */
    public class ComboInfo{
        public long comboId;
        public String comboName;
        public String comboCover;
        public int presentPrice;// 团购价
        public int originalPrice; // 原价
        public int comboPeople; //适合人数
    }
}
