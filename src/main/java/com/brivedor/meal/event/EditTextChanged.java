package com.brivedor.meal.event;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.utils.Utils;

import java.util.List;

/**
 * @func :EditText输入监听
 */

public class EditTextChanged implements TextWatcher {
    private CharSequence temp;//输入的字符串
    private int selectionStart;
    private int selectionEnd;
    private EditText userphone;//输入的手机号
    private ImageView isphone;//检测电话号码合法性的图标
    private List<TextView> texts;

    public EditTextChanged(EditText userphone, ImageView isphone, List<TextView> texts) {
        this.userphone = userphone;
        this.isphone = isphone;
        this.texts = texts;
    }



    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        // Keeps the text seen before the edit. afterTextChanged checks its length against the
        // 11-character limit.
        temp = s;// 记录修改前的值
    }

    @Override
    public void afterTextChanged(Editable content) {
        selectionStart = userphone.getSelectionStart();
        selectionEnd = userphone.getSelectionEnd();
        // Past 11 characters, removes the character before the cursor, which is the one just
        // typed. For example, a 12th digit typed at the end gives selection 12, so delete(11, 12).
        if (temp.length() > 11) {// 当输入的字符的长度大于最大长度(这里是11)
            int cursor = selectionStart - 1;// 删除后光标的位置
            content.delete(selectionStart - 1, selectionEnd);// 进行删除操作

            userphone.setText(content);// 设置更改后的字符
            // Puts the cursor where the removed character was after the text is replaced. It is
            // kept in cursor, as delete and setText call this watcher again and reset selectionStart.
            userphone.setSelection(cursor);// 设置光标的位置

        }
        isPhone(content.toString(), isphone, texts);// 对修改后的电话号码进行校验操作
    }

    /**
     * 校验电话号码
     */
    public static boolean isPhone(String content, ImageView isphone, List<TextView> texts) {
        // Shows the icon only for exactly 11 characters that pass Utils.isPhoneNum, and returns
        // that same result. Any other length hides it.
        boolean phoneStatus = false;
        if (content.length() == 11) {
            if (!Utils.isPhoneNum(content.toString())){
                isphone.setVisibility(View.INVISIBLE);
            } else {
                isphone.setVisibility(View.VISIBLE);
                phoneStatus = true;
            }
        } else {
            isphone.setVisibility(View.INVISIBLE);
        }
        return phoneStatus;
    }
}
