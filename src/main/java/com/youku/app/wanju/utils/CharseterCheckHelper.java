package com.youku.app.wanju.utils;

import android.widget.EditText;

import com.youku.base.util.StringUtil;

public class CharseterCheckHelper {

    /**
     * Length where a Chinese character counts 2 and any other 1; empty or null gives 0.
     */
    public static int getStringCharLength(String str) {
        int len = 0;
        if (StringUtil.isEmpty(str)) {
            return len;
        }
        for (char c : str.toCharArray()) {
            len += CharUtil.isChinese(c) ? 2 : 1;
        }
        return len;
    }

    /**
     * False when the edit text's content is longer than maxLength; the edit text then gets
     * lastText back, with the cursor at its end.
     */
    public static boolean validateText(EditText editText, String lastText, int maxLength) {
        if (getStringCharLength(editText.getText().toString()) <= maxLength) {
            return true;
        }
        String text = lastText == null ? "" : lastText;
        editText.setText(text);
        editText.setSelection(text.length());
        return false;
    }
}
