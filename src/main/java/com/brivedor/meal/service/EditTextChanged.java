/*
 * Limits a phone-number EditText to 11 characters and shows a check icon only when the text is a
 * valid phone number. beforeTextChanged saves the sequence it is given in temp. afterTextChanged
 * then removes the character before the cursor when that saved sequence is longer than 11. Each
 * change ends in isPhone, which sets the icon's visibility and returns the same result as a
 * boolean.
 */
package com.brivedor.meal.service;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.utils.Utils;

import java.util.List;

public class EditTextChanged implements TextWatcher
{
	private EditText userphone;
	private ImageView isphone;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Read in afterTextChanged, so beforeTextChanged must have run first for each edit; the
	 * TextWatcher contract ensures this order.
	 */
	private CharSequence temp;// 监听前的文本
	private List<TextView> texts;
	
	public EditTextChanged(EditText userphone, ImageView isphone, List<TextView> texts)
	{
		this.userphone = userphone;
		this.isphone = isphone;
		this.texts = texts;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		temp = s;
	}

	@Override
	public void afterTextChanged(Editable content)
	{
		selectionStart = userphone.getSelectionStart();
		selectionEnd = userphone.getSelectionEnd();
		// If the saved sequence has 12 characters and the cursor sits at 12 after typing,
		// delete(11, 12) drops the character just typed.
		if (temp.length() > 11) {
			content.delete(selectionStart-1,
					selectionEnd);
			// The start position is saved first because setText moves the cursor, and setSelection
			// then puts it back.
			int tempSelection = selectionStart;
			userphone.setText(content);
			userphone.setSelection(tempSelection);
		}
		isPhone(content.toString(), isphone, texts);
	}
	
	
	/**
	 * 判断是否是手机号码
	 * 
	 * @param content
	 *            输入的手机号码
	 * @param isphone
	 *            号码正确时显示的图标
	 */
	public static boolean isPhone(String content, ImageView isphone, List<TextView> texts)
	{
		// The result is true only for an 11-character string that Utils.isPhoneNum accepts. Every
		// other length hides the icon with INVISIBLE, which keeps its layout space.
		boolean giveRight = false;
		if (content.length() == 11) { // 判断手机格式
			if (!Utils.isPhoneNum(content
					.toString())) {
				isphone.setVisibility(View.INVISIBLE);
			} else {
				isphone.setVisibility(View.VISIBLE);
				giveRight = true;
			}
		} else {
			isphone.setVisibility(View.INVISIBLE);
		}
		return giveRight;
	}
}
