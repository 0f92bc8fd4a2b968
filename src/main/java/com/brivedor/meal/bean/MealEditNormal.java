/*
 * Serializable edit data for an ordinary meal invitation: a status, a topic, a public/private flag
 * and an introduction. It has bean-style getters and setters and a toString listing all four
 * fields.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;

public class MealEditNormal implements Serializable {
    public int status;
    /**
     * 约饭主题
     */
    public String mealTopic;
    /**
     * 约饭速览：true-公开；false-私密
     */
    public boolean isMealPublic;
    /**
     * 约饭介绍
     */
    public String mealContent;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMealTopic() {
        return mealTopic;
    }

    public void setMealTopic(String mealTopic) {
        this.mealTopic = mealTopic;
    }

    public String getMealContent() {
        return mealContent;
    }

    public void setMealContent(String mealContent) {
        this.mealContent = mealContent;
    }

    /**
     * The boolean accessor uses the is/set naming pair, and the field is public too, so it can
     * also be read directly.
     */
    public boolean isMealPublic() {
        return isMealPublic;
    }

    public void setMealPublic(boolean isMealPublic) {
        this.isMealPublic = isMealPublic;
    }

    @Override
    public String toString() {
        // Null strings show as "null" in this output.
        return "MealEditNormal [status=" + status + ", mealTopic=" + mealTopic + ", isMealPublic="
                + isMealPublic + ", mealContent=" + mealContent + "]";
    }

}
