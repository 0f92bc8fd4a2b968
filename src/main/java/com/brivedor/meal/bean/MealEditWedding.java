/*
 * Serializable edit data for a wedding-banquet invitation: a status, a cover URL, names, an
 * address, a time as a long and a list of MealContent entries. It has getters and setters for each
 * field and a toString. Every field except the list is public and can be set directly.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MealEditWedding implements Serializable {

    public int status;
    /**
     * 婚礼封面Url
     */
    public String mealCoverHeader;
    /**
     * 宴会名称
     */
    public String brideGroomName;
    /**
     * 新娘称谓
     */
    public String brideName;
    /**
     * 婚礼地址
     */
    public String mealAddr;
    /**
     * 宴会时间
     */
    public long mealTime;

    /**
     * Private, unlike the other fields, so it is reached only through its getter and setter; it is
     * null until setMealContents is called.
     */
    private ArrayList<MealContent> mealContents;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMealCoverHeader() {
        return mealCoverHeader;
    }

    public void setMealCoverHeader(String mealCoverHeader) {
        this.mealCoverHeader = mealCoverHeader;
    }

    public String getBrideGroomName() {
        return brideGroomName;
    }

    public void setBrideGroomName(String brideGroomName) {
        this.brideGroomName = brideGroomName;
    }

    public String getBrideName() {
        return brideName;
    }

    public void setBrideName(String brideName) {
        this.brideName = brideName;
    }

    public String getMealAddr() {
        return mealAddr;
    }

    public void setMealAddr(String mealAddr) {
        this.mealAddr = mealAddr;
    }

    public long getMealTime() {
        return mealTime;
    }

    public void setMealTime(long mealTime) {
        this.mealTime = mealTime;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public ArrayList<MealContent> getMealContents() {
        return mealContents;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setMealContents(ArrayList<MealContent> mealContents) {
        this.mealContents = mealContents;
    }

    @Override
    public String toString() {
        // The list part comes from ArrayList.toString, which calls toString on each MealContent
        // element.
        return "MealEditWedding [status=" + status + ", mealCoverHeader=" + mealCoverHeader
                + ", brideGroomName=" + brideGroomName + ", brideName=" + brideName + ", mealAddr="
                + mealAddr + ", mealTime=" + mealTime + ", mealContents=" + mealContents + "]";
    }
}
