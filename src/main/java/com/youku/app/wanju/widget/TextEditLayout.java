/*
 * Runs a comment-entry panel whose EditText watcher strips leading and trailing spaces from typed
 * input, cuts the text to maxLength in place, and keeps a "count/max" counter and the confirm
 * button's state in step with the length. Callers set the limit with setMaxLength, open the panel
 * with show or showAndHideKeyBoard, and receive the text through OnConfirmListener on confirm,
 * after which the panel hides itself.
 */
package com.youku.app.wanju.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.base.util.StringUtil;

public class TextEditLayout extends LinearLayout implements View.OnClickListener {
	private EditText edit_text_content;
	private InputMethodManager inputMethodManager;
	private TextView edit_text_length_tips;
	/**
	 * Zero or less means no limit, and the watcher then returns at once, so neither trimming nor
	 * the counter runs.
	 */
	private int maxLength;
	private Handler uiHandler;
	private OnConfirmListener confirmListener;
	private View edit_btn_confirm;

	public TextEditLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public TextEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public TextEditLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context mContext) {
		uiHandler = new Handler();
		// The context must be an Activity, or this cast throws.
		inputMethodManager = (InputMethodManager) ((Activity) mContext)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater layoutInflator = LayoutInflater.from(mContext);
		layoutInflator.inflate(R.layout.comments_eidt_layout, this);
		edit_text_content = (EditText) findViewById(R.id.edit_text_content);
		edit_text_length_tips = (TextView) findViewById(R.id.edit_text_length_tips);
		edit_btn_confirm = findViewById(R.id.edit_btn_confirm);
		edit_btn_confirm.setOnClickListener(this);
		// One listener serves the whole layout, the inner edit area and the confirm button;
		// onClick tells them apart by view id.
		setOnClickListener(this);
		findViewById(R.id.comment_bottom_edit_layout).setOnClickListener(this);

		edit_text_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (maxLength <= 0)
					return;
				Editable editable = edit_text_content.getText();
				String contentStr = editable.toString();
				// Only insertions (count above zero) are trimmed.
				if (contentStr != null && count > 0) {
					int len1 = contentStr.length();
					contentStr = trim(contentStr);
					int len2 = contentStr.length();
					if (len1 > len2) {
						// setText calls this watcher again with the trimmed text, and that nested
						// pass does the length check and counter update, which is why this pass
						// returns right after.
						edit_text_content.setText(contentStr);
						int selEndIndex = Selection.getSelectionEnd(editable);
						// The cursor goes to the end when typing at the end or when the old cursor
						// lies past the new length, and to the front when typing at 0; Math.min
						// keeps it in range.
						if (start == len2 || selEndIndex > len2) {
							selEndIndex = len2;
						} else if (start == 0) {
							selEndIndex = 0;
						}

						Selection.setSelection(edit_text_content.getText(),
								Math.min(selEndIndex, edit_text_content.getText().length()));
						return;
					}

				}
				int len = 0;
				if (contentStr != null) {
					len = contentStr.length();
				}
				if (len > maxLength) {
					Selection.getSelectionEnd(editable);
					int contentlen = contentStr.length();

					// tempStart is the index just past the inserted text. Example with maxLength
					// 10: inserting "XYZ" at 8 gives "abcdefghXYZij", tempStart 11, tail "ij"; the
					// head is cut to 10 - 2 = 8 chars, giving "abcdefghij", so the overflow comes
					// out of the inserted part and the text after it survives.
					int tempStart = start + count;
					String newStr = null;
					if (tempStart < contentlen) {
						String tempEndStr = contentStr.substring(tempStart);
						String tempStartStr = contentStr.substring(0, tempStart);
						int i = tempEndStr == null ? 0 : tempEndStr.length();
						newStr = getMaxProfile(tempStartStr, maxLength - i) + tempEndStr;
					} else {
						newStr = getMaxProfile(contentStr, maxLength);
					}
					edit_text_content.setText(newStr);
					editable = edit_text_content.getText();
					Selection.setSelection(editable, newStr.length());
					int i = newStr == null ? 0 : newStr.length();
					updateLengthTips(i);
				} else {
					updateLengthTips(len);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Selection.setSelection(edit_text_content.getText(), 0);

	}

	/**
	 * Removes only ' ' characters from both ends, leaving tabs and other whitespace; null, empty
	 * and all-space input give "".
	 */
	public String trim(String str) {
		if (str == null || "".equals(str)) {
			return "";
		}

		int left = 0;
		int right = str.length() - 1;

		char blank = ' ';// 空格
		while ((left < str.length()) && (blank == str.charAt(left)))
			left++;
		while ((right >= 0) && (blank == str.charAt(right)))
			right--;

		if (left >= str.length()) {
			return "";
		}

		if (right < 0) {
			return "";
		}

		return str.substring(left, right + 1);
	}

	private String getMaxProfile(String profile, int maxLen) {
		if (profile.length() > maxLen) {
			profile = profile.substring(0, maxLen);
		}

		return profile;
	}

	private boolean isLetter(char c) {
		int k = 0x80;
		return c / k == 0 ? true : false;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		edit_text_content.setFocusable(true);
		edit_text_content.setFocusableInTouchMode(true);
		edit_text_content.requestFocus();
		// Focus comes first so the toggled soft keyboard attaches to the EditText.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
	}

	public void showAndHideKeyBoard() {
		setVisibility(View.VISIBLE);
		edit_text_content.setFocusable(true);
		edit_text_content.setFocusableInTouchMode(true);
		edit_text_content.requestFocus();
		inputMethodManager.hideSoftInputFromWindow(edit_text_content.getWindowToken(), 0);
	}

	public void hide() {
		edit_text_content.clearFocus();
		inputMethodManager.hideSoftInputFromWindow(edit_text_content.getWindowToken(), 0);
		setVisibility(View.GONE);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		edit_text_length_tips.setVisibility(maxLength > 0 ? View.VISIBLE : View.GONE);
	}

	private void updateLengthTips(int textLength) {
		// Zero length disables confirm with the inactive background; any other length enables it.
		if (textLength == 0) {
			edit_btn_confirm.setEnabled(false);
			edit_btn_confirm.setBackgroundResource(R.drawable.btn_record_default);
		} else {
			edit_btn_confirm.setEnabled(true);
			edit_btn_confirm.setBackgroundResource(R.drawable.btn_record_activate);
		}

		// Example: 12 chars with maxLength 140 shows "12/140字".
		edit_text_length_tips.setText((textLength + "" + "/" + maxLength + "字"));
	}

	public void setText(String text) {
		// The counter is refreshed here only for text that StringUtil.isNull does not treat as
		// empty.
		edit_text_content.setText(trim(text));
		Selection.setSelection(edit_text_content.getText(), 0);

		if (!StringUtil.isNull(text)) {
			updateLengthTips(trim(text).length());
		}
	}

	public void setHintText(String hintText) {
		edit_text_content.setHint(hintText);
	}

	@Override
	public void onClick(View v) {
		// Nothing happens while the text is empty by StringUtil.isNull; otherwise the current text
		// goes to the listener before the panel hides.
		if (R.id.edit_btn_confirm == v.getId()) {
			if (!StringUtil.isNull(edit_text_content.getText().toString())) {
				if (confirmListener != null) {
					confirmListener.onConfirm(edit_text_content.getText().toString());
				}
				hide();
			}
		} else if (R.id.comment_bottom_edit_layout != v.getId()) {
			hide();
		}
	}

	public void setConfirmListener(OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface OnConfirmListener {
		public void onConfirm(String content);
	}

}
