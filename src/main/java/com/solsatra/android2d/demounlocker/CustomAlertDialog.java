package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.unlock.util.NegativeButtonListener;
import app.unlock.util.PositiveButtonListener;

/**
 * A dialog with a title, a message and up to two buttons, made by its Builder. Each button
 * hands the dialog and its button to the listener given for it.
 */
public class CustomAlertDialog extends Dialog {
	public CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		public Context context;
		public CharSequence title = null;
		public CharSequence message = null;
		public CharSequence positiveText = null;
		public CharSequence negativeText = null;
		public DialogInterface.OnClickListener positiveListener = null;
		public DialogInterface.OnClickListener negativeListener = null;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			CustomAlertDialog dialog = new CustomAlertDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			layout.addView(titleView);
			TextView messageView = new TextView(context);
			messageView.setText(message);
			layout.addView(messageView);

			// The buttons take the ids AlertDialog gives its own positive and negative buttons.
			LinearLayout buttons = new LinearLayout(context);
			if (positiveListener != null) {
				Button positive = new Button(context);
				positive.setId(android.R.id.button1);
				positive.setText(positiveText);
				positive.setOnClickListener(new PositiveButtonListener(this, dialog));
				buttons.addView(positive);
			}
			if (negativeListener != null) {
				Button negative = new Button(context);
				negative.setId(android.R.id.button2);
				negative.setText(negativeText);
				negative.setOnClickListener(new NegativeButtonListener(this, dialog));
				buttons.addView(negative);
			}
			layout.addView(buttons);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
