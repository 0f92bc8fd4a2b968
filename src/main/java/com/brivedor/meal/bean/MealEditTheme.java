/*
 * Carries a meal's status, topic, content and public flag for the edit screen. Because it is
 * Serializable, it can travel in an Intent extra or Bundle, and its getters and setters read and
 * write the same public fields.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;

/**
 * mealEdit主题界面的bean类
 */
public class MealEditTheme implements Serializable {
	public int status;
	public String mealTopic;
	public boolean isMealPublic;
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

	public boolean isMealPublic() {
		return isMealPublic;
	}

	public void setMealPublic(boolean isMealPublic) {
		this.isMealPublic = isMealPublic;
	}

	public MealEditTheme() {
		super();
	}

	/**
	 * Prints all four fields, which is useful for logging the edit state.
	 */
	@Override
	public String toString() {
		return "MealEditTheme [status=" + status + ", mealTopic=" + mealTopic
				+ ", isMealPublic=" + isMealPublic + ", mealContent="
				+ mealContent + "]";
	}

	

}
