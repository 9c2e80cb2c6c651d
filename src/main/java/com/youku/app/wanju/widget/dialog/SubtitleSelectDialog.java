/*
 * Builds a dialog that previews one subtitle set and returns it without showing it. It shows the
 * title, an editor credit and all lyric lines joined into one scrolling text. The close icon
 * dismisses the dialog. The left and right buttons call the matching listener method and then
 * dismiss.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.android.base.widget.DialogFacotry;
import com.youku.app.wanju.R;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.app.wanju.record.lyric.LyricBean;

public class SubtitleSelectDialog {

    public interface OnItemClickListner
    {
        void onLeftClick();
        void onRightClick();
    }

    public static Dialog showDialog(Context context, SubtitleData data, final OnItemClickListner l)
    {
        final Dialog dialog;
        View view = View.inflate(context, R.layout.dialog_subtitle_select, null);
        dialog = DialogFacotry.createDialog(context, view);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtEditor = (TextView) view.findViewById(R.id.txt_editor);
        TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
        View btnLeft = view.findViewById(R.id.btn_left);
        View btnRight = view.findViewById(R.id.btn_right);
        txtTitle.setText(data.getTitle());
        // Editor credit fallback. The data's editor is used first, then the logged-in user's
        // nickName, and the line is hidden if there is neither. For example, an empty editor with
        // a logged-in user gives "by <nickName>".
        if(TextUtils.isEmpty(data.getEditer()))
        {
            if(LoginManager.getInstance().getUserInfo() != null)
            {
                txtEditor.setVisibility(View.VISIBLE);
                txtEditor.setText(String.format("by %s", LoginManager.getInstance().getUserInfo().nickName));
            }else
            {
                txtEditor.setVisibility(View.GONE);
            }
        }else
        {
            txtEditor.setVisibility(View.VISIBLE);
            txtEditor.setText(String.format("by %s", data.getEditer()));
        }
        // Each line is followed by a newline, and the trailing one is removed afterwards. Lines
        // "a" and "b" give "a\nb\n" and then "a\nb". An empty list gives "".
        StringBuffer sbf = new StringBuffer();
        for(LyricBean bean : data.getLyricList())
        {
            sbf.append(bean.getDisplayContent()).append("\n");
        }
        // 去掉最后一个换行
        if(sbf.length() > 0)
        {
            sbf.deleteCharAt(sbf.length() -1);
        }
        txtContent.setText(sbf.toString());
        // Lets the text scroll inside its fixed-size view when there are more lines than fit.
        txtContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        // With a null listener, neither button gets a handler, so only the close icon dismisses
        // the dialog.
        if(l != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onLeftClick();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onRightClick();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        return  dialog;
    }
}
