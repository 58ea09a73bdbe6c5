/*
 * Drives a chat input bar that already exists in the activity's layout. It finds the bar's views,
 * enables the send button only while the field holds text, and passes the typed text to a listener
 * when send is clicked. show attaches the text watcher and click handler, and hide detaches them.
 * Every view change is posted through runOnUiThread, so callers need not be on the UI thread.
 */
package com.bridetia.phaseout.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridetia.phaseout.R;

public class ChatBar {

	public interface OnChatSubmitListener {
		void onChatSubmitted(String chat);
	}

	private Activity activity;
	private OnChatSubmitListener chatSubmitListener;
	private LinearLayout layout;
	private EditText editText;
	private Button sendButton;

	/**
	 * The activity's content view must already contain the three views, or the lookups return
	 * null.
	 */
	public ChatBar(Activity activity, OnChatSubmitListener chatSubmitListener) {
		super();
		this.activity = activity;
		this.chatSubmitListener = chatSubmitListener;
		layout = (LinearLayout) activity.findViewById(R.id.layout_chat_bar);
		editText = (EditText) activity.findViewById(R.id.edittext_chat);
		sendButton = (Button) activity.findViewById(R.id.button_chat_send);

		// Sets the initial button state once, because the watcher that keeps it current is
		// attached only in show.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendButton.setEnabled(editText.getText().length() > 0);
			}
		});
	}

	public float getGlHeight() {
		// Converts the bar's pixel height to GL units, with the screen height spanning 48 units.
		int pixels = activity.getResources().getDisplayMetrics().heightPixels,
				chatHeightPixels = activity.getResources().getDimensionPixelSize(R.dimen.chat_bar_height);

		// For example, with 1920 screen pixels each unit is 40 pixels, so a 120-pixel bar gives 3
		// units.
		return chatHeightPixels / (pixels / 48.0F);
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout.setVisibility(View.VISIBLE);
				editText.addTextChangedListener(textWatcher);
				sendButton.setOnClickListener(sendClickListener);
			}
		});
	}

	public void hide() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout.setVisibility(View.GONE);
				editText.removeTextChangedListener(textWatcher);
				// With no click handler while hidden, a stray click submits nothing.
				sendButton.setOnClickListener(null);
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			sendButton.setEnabled(s.length() > 0);
		}
	};

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String chat = editText.getText().toString();
			// Reads the text before clearing it; the clearing fires afterTextChanged, which
			// disables the button again.
			editText.setText(null);
			if (chatSubmitListener != null) {
				chatSubmitListener.onChatSubmitted(chat);
			}
		}
	};
}
