package com.brivedor.meal.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.brivedor.meal.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：把文字中的表情编码(如 f001)换成 R.drawable 中同名的图片
 */
public class ExpressionUtil {

	/**
	 * @param regex 表情编码的正则，如 "f0[0-9]{2}|f10[0-7]"
	 * @param size 表情图片的边长(像素)
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex, int size) {
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			try {
				int resId = R.drawable.class.getDeclaredField(matcher.group()).getInt(null);
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// 没有这个表情图片时保留文字
			}
		}
		return spannableString;
	}
}
