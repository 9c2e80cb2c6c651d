/*
 * Popup dialog with a title, a message and OK/cancel buttons, built from a fixed layout and not
 * closed by touches outside it. A global-layout listener, added in the constructor and removed on
 * detach, runs wrapText on the message view. wrapText breaks plain messages between characters
 * rather than between words. setSpannableMessage turns this off so clickable spans survive.
 */
package com.youku.usercenter.passport.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.youku.usercenter.passport.R;

public class PassportDialog extends Dialog {

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private TextView titleView;
	TextView messageView;
	private TextView okButton;
	private TextView cancelButton;
	private View splitLine;
	String rawMessage;
	boolean isSpannable;

	public PassportDialog(Context context) {
		super(context, R.style.passport_popup_dialog);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.passport_dialog, null);
		okButton = (TextView) v.findViewById(R.id.passport_button_ok);
		cancelButton = (TextView) v.findViewById(R.id.passport_button_cancel);
		splitLine = v.findViewById(R.id.passport_button_split_line);
		titleView = (TextView) v.findViewById(R.id.passport_dialog_title);
		messageView = (TextView) v.findViewById(R.id.passport_dialog_message);

		setCanceledOnTouchOutside(false);

		setContentView(v);

		layoutListener = new MessageLayoutListener(this);
		messageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * Rebuilds the text line by line. Lines that fit the inner width (view width minus left and
	 * right padding) are kept. Longer ones break where the running sum of character widths passes
	 * that width. Example: with maxWidth 100 and characters 40 wide, "abcd" becomes "ab", newline,
	 * "cd", because c brings the sum to 120. If the view has no width yet, each character of
	 * positive width goes on its own line.
	 */
	String wrapText(TextView textView) {
		String s = textView.getText().toString();
		Paint paint = textView.getPaint();
		float maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		String enter = "\n";
		StringBuilder sb = new StringBuilder();
		// Carriage returns are dropped so only line feeds separate the lines.
		String[] sa = s.replaceAll("\r", "").split(enter);

		for (String tmp : sa) {
			float width = paint.measureText(tmp);
			if (width <= maxWidth) {
				sb.append(tmp);
			} else {
				float tmpWidth = 0;
				for (int i = 0; i != tmp.length(); ++i) {
					char c = tmp.charAt(i);
					float charWidth = paint.measureText(String.valueOf(c));
					tmpWidth += charWidth;
					// A character wider than the whole line still takes a line of its own.
					if (tmpWidth <= maxWidth || tmpWidth == charWidth) {
						sb.append(c);
					} else {
						sb.append(enter);
						tmpWidth = 0;
						// Stepping i back makes the loop measure the same character again as the
						// first one of the new line.
						--i;
					}
				}
			}
			// A line feed follows every line, and the last one is removed below unless the source
			// ended with one. Since split drops trailing empty strings, "a" plus a line feed
			// yields one line, and the check keeps its feed.
			sb.append(enter);
		}
		if (!s.endsWith(enter)) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	public void setSpannableMessage(SpannableString sstr) {
		// Setting the flag stops the layout listener from rewrapping, which would replace the
		// spans with a plain string.
		isSpannable = true;
		messageView.setText(sstr);
		// A transparent highlight hides the tap background on clicked spans, and
		// LinkMovementMethod lets clickable spans respond to touches.
		messageView.setHighlightColor(Color.TRANSPARENT);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		rawMessage = messageView.getText().toString();
	}

	public void setOkListener(View.OnClickListener l) {
		okButton.setOnClickListener(l);
	}

	public void setTitle(String message) {
		titleView.setText(message);
	}

	/**
	 * true hides the cancel button and split line; false shows them.
	 */
	public void setButtonsVisible(boolean visible) {
		if (visible) {
			cancelButton.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			splitLine.setVisibility(View.VISIBLE);
		}
	}

	public void setCancelListener(View.OnClickListener l) {
		cancelButton.setOnClickListener(l);
	}

	public void setMessage(String message) {
		// Clearing the flag turns wrapping back on, and rawMessage keeps the unwrapped text that
		// the listener compares against.
		isSpannable = false;
		rawMessage = message;
		messageView.setText(message);
	}

	public void setOkText(String text) {
		okButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	@Override
	public void onDetachedFromWindow() {
		// Removes the listener added in the constructor so it stops running against the detached
		// view.
		messageView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
	}
}
