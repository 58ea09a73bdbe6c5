/*
 * Builds and shows the game's Android dialogs: loading spinners, account forms (log in, register,
 * password reset and change, username and email setup), player invite and friend search prompts,
 * local game editing prompts, and error and update notices. Most methods post their work through
 * game.runOnUiThread so callers on any thread can use them. The edit prompts, promptRating and
 * sendEmail build their dialogs directly, so they must already be on the UI thread. Form dialogs
 * swap in the positive button's listener after show(), so a click can validate input and keep the
 * dialog open, then send a Retrofit request and branch on the HTTP status code. The static alert
 * field holds the most recently built dialog, and the static dismiss() closes whatever it points
 * to, so the order of building and dismissing matters.
 */
package com.bridetia.phaseout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.screens.CreateGameScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.online.ui.FriendScroller;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UIUtils {
	/**
	 * Activity used as the Context for every dialog and view built here, and as the target of
	 * runOnUiThread, getRetrofit and the online-mode calls.
	 */
	PhaseOutGame game;
	/**
	 * General loading spinner. It can be cancelled with back. The form handlers show it directly
	 * before each request, and loadFinish or a direct dismiss hides it. Because it is static, each
	 * new UIUtils replaces the spinner for all callers.
	 */
	public static ProgressDialog progress;
	/**
	 * Spinner that back cannot cancel, so it stays up until forceLoadFinish runs.
	 */
	public static ProgressDialog forceProgress;
	/**
	 * Spinner that back can cancel, which also leaves online mode, while touches outside it are
	 * ignored.
	 */
	public static ProgressDialog exitableProgress;
	/**
	 * Last dialog assigned by any method here. dismiss() acts on this reference, so a listener
	 * that calls dismiss() closes whichever dialog was assigned most recently, not necessarily its
	 * own.
	 */
	public static AlertDialog alert;
	/**
	 * Second dialog slot used only by sendEmail, so the invite dialog in alert survives while the
	 * "Email Not Found" prompt is open.
	 */
	public static AlertDialog alert2;
	
	/**
	 * Creates the three spinners bound to the game activity. Every load method dereferences these
	 * static fields, so an instance must be built before any of them is called.
	 */
	public UIUtils( final PhaseOutGame game ){
		this.game = game;
		progress = new ProgressDialog(game);
		progress.setMessage("Loading");
		forceProgress = new ProgressDialog(game);
		forceProgress.setMessage("Loading");
		forceProgress.setCancelable(false);
		exitableProgress = new ProgressDialog(game);
		exitableProgress.setMessage("Loading");
		exitableProgress.setCanceledOnTouchOutside(false);
		// Runs when the user backs out of the spinner: the game leaves online mode first, then the
		// spinner is closed.
		exitableProgress.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				game.exitOnlineMode();
				exitableProgress.dismiss();
			}
		});
	}

	/**
	 * Posts the show to the UI thread so network or game threads can start the spinner. loadFinish
	 * is its counterpart.
	 */
	public void loadStart(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				progress.show();
			}
		});
	}
	
	/**
	 * Same as loadStart but with the non-cancellable spinner, paired with forceLoadFinish.
	 */
	public void forceLoad(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				forceProgress.show();
			}
		});
	}
	
	public void loadFinish(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				progress.dismiss();
			}
		});
	}
	
	public void forceLoadFinish(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				forceProgress.dismiss();
			}
		});
	}
	
	/**
	 * Shows the spinner whose back-cancel exits online mode. Pair it with loadOrExitFinish.
	 */
	public void loadOrExit() {
		game.runOnUiThread(new Runnable(){
			public void run(){
				exitableProgress.show();
			}
		});
	}
	
	public void loadOrExitFinish() {
		game.runOnUiThread(new Runnable(){
			public void run(){
				// The spinner may already be gone because the user cancelled it, so it is only
				// dismissed while still showing.
				if( exitableProgress.isShowing() ) {
					exitableProgress.dismiss();
				}
			}
		});
	}
	
	/**
	 * Shows the username/password dialog. Empty fields and a 401 produce an inline red error, and
	 * success calls screen.success() and closes the dialog. The negative button switches to the
	 * reset flow.
	 */
	public void logIn(final LoginScreen screen) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				final LinearLayout layout = new LinearLayout(game);
				// Padding comes from a dimension resource, so the value in pixels follows the
				// screen density.
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText user = new EditText(game);
				user.setHint("username");
				final EditText pass = new EditText(game);
				pass.setHint("password");
				pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				layout.addView(user);
				layout.addView(pass);
				alert = new AlertDialog.Builder(game)
					.setView(layout)
					.setTitle("Log In")
					.setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
						// Left empty so the builder still creates the button. The real handler is
						// attached after show().
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton("Forgot username/password?", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Builder buttons close the dialog on their own, so the login dialog
							// goes away and the reset dialog replaces it in alert.
							requestReset(screen);
						}
					})
					.show();
				// getButton only returns the button once the dialog is shown. Replacing its View
				// listener here stops the automatic close, so bad input can be reported without
				// losing the typed text.
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String username = user.getText().toString();
						String password = pass.getText().toString();
						if( username.length() == 0 || password.length() == 0 ){
							// The layout normally holds just the two fields. A third child means
							// an earlier error label sits at index 0, so it is removed first and
							// at most one error shows.
							if( layout.getChildCount() > 2 ) {
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please fill in both fields");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
						} else{
							// Already on the UI thread inside the click handler, so the spinner is
							// shown directly rather than through loadStart.
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.logIn(new AccountService.SignInRequest(username, password))
									.enqueue(new Callback<AccountService.LoginResponse>() {
										@Override
										public void onResponse(Call<AccountService.LoginResponse> call, Response<AccountService.LoginResponse> response) {
											// The spinner is hidden before any branch so every
											// outcome, including the error dialogs, is not hidden
											// behind it.
											loadFinish();
											if (response.isSuccessful()) {
												// On success the screen is told first, then
												// dismiss() closes alert, which is the login dialog
												// unless success() assigned a new one.
												screen.success();
												dismiss();
											} else if (response.code() == 401) {
												// A 401 is treated as wrong credentials: the same
												// single-label rule applies and the dialog stays
												// open for another try.
												if (layout.getChildCount() > 2) {
													layout.removeViewAt(0);
												}
												TextView error = new TextView(game);
												error.setText("Please double check that your username and password are correct.");
												error.setTextColor(Color.RED);
												error.setTextSize(17f);
												layout.addView(error, 0);
											} else {
												// Any other status opens the generic network error
												// dialog on top of the login form, which stays open.
												networkError();
											}
										}

										@Override
										public void onFailure(Call<AccountService.LoginResponse> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											// Transport failures, such as no connection, end the
											// same way as an unexpected status code.
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Registration form inside a ScrollView, since it has eight rows. It checks the fields in a
	 * fixed order and sends username, password and the optional email to the sign-up endpoint.
	 */
	public void signUp(final LoginScreen screen) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				final ScrollView scroll = new ScrollView(game);
				final LinearLayout layout = new LinearLayout(game);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText user = new EditText(game);
				user.setHint("username");
				final EditText pass = new EditText(game);
				pass.setHint("password");
				pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				final EditText pass2 = new EditText(game);
				pass2.setHint("confirm password");
				pass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				final EditText email = new EditText(game);
				email.setHint("email");
				email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				TextView text1 = new TextView(game);
				text1.setText("Username (required)");
				TextView text2 = new TextView(game);
				text2.setText("Password (required)");
				TextView text3 = new TextView(game);
				text3.setText("Confirm Password");
				TextView text4 = new TextView(game);
				text4.setText("E-mail (recommended)");
				layout.addView(text1);
				layout.addView(user);
				layout.addView(text2);
				layout.addView(pass);
				layout.addView(text3);
				layout.addView(pass2);
				layout.addView(text4);
				layout.addView(email);
				// The ScrollView wraps the whole column, so a tall form stays usable with the
				// keyboard open.
				scroll.addView(layout);
				alert = new AlertDialog.Builder(game)
						.setView(scroll)
						.setTitle("Register")
						.setPositiveButton("Register", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Email is not required: it is only lowercased, and an empty string is
						// sent as is.
						String username = user.getText().toString();
						String password = pass.getText().toString();
						String pass2String = pass2.getText().toString();
						String mailString = email.getText().toString().toLowerCase();
						if (username.length() == 0 || username == null) {
							// Four labels plus four fields make eight children, so more than eight
							// means an old error label at index 0 must go. The same threshold is
							// used in every branch below and in the 409 case.
							if (layout.getChildCount() > 8) {
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please select a username");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							// The error is inserted at the top, so the view scrolls up to make it
							// visible after a failed check lower in the form.
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if (password.length() == 0 || password == null){
							if( layout.getChildCount() > 8 ) {
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please provide a password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if (pass2String.length() == 0 || pass2String == null) {
							if (layout.getChildCount() > 8) {
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please retype your password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if (!pass2String.equals(password)) {
							if (layout.getChildCount() > 8) {
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("The passwords you've entered don't match");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else {
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.signUp(new AccountService.SignInRequest(username, password, mailString))
									.enqueue(new Callback<AccountService.LoginResponse>() {
										@Override
										public void onResponse(Call<AccountService.LoginResponse> call, Response<AccountService.LoginResponse> response) {
											loadFinish();
											if (response.isSuccessful()) {
												screen.success();
												dismiss();
											} else if (response.code() == 409) {
												// On 409 the inline error is cleared, and the
												// server's message is shown in its own dialog
												// instead of a label.
												if (layout.getChildCount() > 8) {
													layout.removeViewAt(0);
												}
												try {
													// Reads the error body as JSON. optString returns an
													// empty string when there is no "error" key, and a
													// read or parse failure is only logged, so no dialog
													// appears.
													JSONObject err = new JSONObject(response.errorBody().string());
													new AlertDialog.Builder(game).setTitle("Account Error")
															.setMessage(err.optString("error"))
															.setPositiveButton("Ok", null)
															.show();
												} catch (JSONException | IOException e) {
													e.printStackTrace();
												}
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<AccountService.LoginResponse> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Asks for the account email and requests a reset link. On success the form closes and the
	 * confirmation dialog opens, and a 404 is shown inline as an unknown address.
	 */
	public void requestReset(final LoginScreen screen) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				final LinearLayout layout = new LinearLayout(game);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText email = new EditText(game);
				email.setHint("email");
				email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				layout.addView(email);
				alert = new AlertDialog.Builder(game)
					.setView(layout)
					.setTitle("Recover Password")
					.setMessage("Enter the email associated with your account and we'll send you a link to reset your password.")
					.setPositiveButton("Send email", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Validate the entered email.
						String emailEntered = email.getText().toString().toLowerCase();
						// Only an empty entry is refused. The address format is left to the
						// server.
						if( emailEntered.length() == 0 ){
							// The layout starts with only the email field, so a second child is
							// the previous error label.
							if( layout.getChildCount() > 1 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please enter an email address");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
						} else{
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.forgotPassword(emailEntered)
									.enqueue(new Callback<Void>() {
										@Override
										public void onResponse(Call<Void> call, Response<Void> response) {
											loadFinish();
											if (response.isSuccessful()) {
												// dismiss() must come first: it closes the reset
												// form now, while passwordReset only posts a
												// Runnable that later points alert at the
												// confirmation dialog.
												dismiss();
												passwordReset(screen);
											} else if (response.code() == 404) {
												// 404 is read as "no account with this email". The
												// form stays open for correction.
												if (layout.getChildCount() > 1) {
													layout.removeViewAt(0);
												}
												TextView error = new TextView(game);
												error.setText("We couldn't find an account that matches this email address");
												error.setTextColor(Color.RED);
												error.setTextSize(17f);
												layout.addView(error, 0);
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<Void> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Confirmation shown after a reset email is requested. Its OK button closes it through
	 * dismiss().
	 */
	public void passwordReset(final LoginScreen screen) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder(game).setTitle("Email Sent!")
						.setMessage("You should receive an email shortly with instructions to reset your password.")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dismiss();
							}
						})
						.show();
			}
		});
	}
	
	/**
	 * Collects the current password and the new one twice, checks them, and sends both to the
	 * change-password endpoint. A 401 is shown inline as a wrong current password.
	 */
	public void changePassword() {
		game.runOnUiThread(new Runnable(){
			public void run(){
				final ScrollView scroll = new ScrollView(game);
				final LinearLayout layout = new LinearLayout(game);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView text1 = new TextView(game);
				text1.setText("Enter your current password");
				final EditText oldPass = new EditText(game);
				oldPass.setHint("password");
				// IME_FLAG_NO_EXTRACT_UI stops the keyboard from taking over the screen in
				// landscape with its own full-screen editor, so the dialog stays visible while
				// typing.
				oldPass.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				oldPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				TextView text2 = new TextView(game);
				text2.setText("Pick a new password");
				final EditText pass = new EditText(game);
				pass.setHint("new password");
				pass.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				TextView text3 = new TextView(game);
				text3.setText("Confirm your new password");
				final EditText pass2 = new EditText(game);
				pass2.setHint("confirm password");
				pass2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				pass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				layout.addView(text1);
				layout.addView(oldPass);
				layout.addView(text2);
				layout.addView(pass);
				layout.addView(text3);
				layout.addView(pass2);
				scroll.addView(layout);
				alert = new AlertDialog.Builder(game)
					.setView(scroll)
					.setTitle("Change Password")
					.setPositiveButton("Change", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					})
					.show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String oldPassString = oldPass.getText().toString();
						String passString = pass.getText().toString();
						String pass2String = pass2.getText().toString();
						// Validate the entered password.
						if( oldPassString.length() == 0 ){
							// Three labels and three fields give six children, so a seventh means
							// a prior error label at index 0.
							if( layout.getChildCount() > 6 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please enter your current password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if( passString.length() == 0 ){
							if( layout.getChildCount() > 6 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please enter a new password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if( pass2String.length() == 0 ){
							if( layout.getChildCount() > 6 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please re-type your new password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if( !passString.equals(pass2String) ){
							if( layout.getChildCount() > 6 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Your new passwords don't match");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
							// Unlike the branches above, the scroll is posted so it runs after the
							// new label has been laid out and counted in the scroll range.
							scroll.post(new Runnable() {
								@Override
								public void run() {
									scroll.fullScroll(ScrollView.FOCUS_UP);
								}
							});
						} else{
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.changePassword(new AccountService.PasswordRequest(oldPassString, passString))
									.enqueue(new Callback<User>() {
										@Override
										public void onResponse(Call<User> call, Response<User> response) {
											// The spinner is dismissed directly here. The callback
											// does not go through loadFinish.
											progress.dismiss();
											if (response.isSuccessful()) {
												// The form closes before passChanged posts the
												// success dialog, so the later dismiss() in that
												// dialog targets the new one.
												dismiss();
												passChanged();
											} else if (response.code() == 401) {
												// 401 is read as a wrong current password. The error
												// is added and the scroll is posted after layout, as
												// in the mismatch branch.
												if (layout.getChildCount() > 6) {
													layout.removeViewAt(0);
												}
												TextView error = new TextView(game);
												error.setText("The password you've entered is incorrect");
												error.setTextColor(Color.RED);
												error.setTextSize(17f);
												layout.addView(error, 0);
												scroll.post(new Runnable() {
													@Override
													public void run() {
														scroll.fullScroll(ScrollView.FOCUS_UP);
													}
												});
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<User> call, Throwable t) {
											t.printStackTrace();
											progress.dismiss();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Same kind of form as changePassword but without a current-password field: the request sends
	 * null as the old password. The caller's callback is only told about a successful response.
	 */
	public void setPassword(final Callback<User> callback) {
		game.runOnUiThread(new Runnable() {
			public void run() {
				final ScrollView scroll = new ScrollView(game);
				final LinearLayout layout = new LinearLayout(game);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView text1 = new TextView(game);
				// The intro text comes from a string resource and stays as the first row. Error
				// labels are placed below it.
				text1.setText(game.getString(R.string.pass_set));
				text1.setTextSize(18f);
				TextView text2 = new TextView(game);
				text2.setText("Pick a password:");
				final EditText pass = new EditText(game);
				pass.setHint("password");
				pass.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				TextView text3 = new TextView(game);
				text3.setText("Confirm your password:");
				final EditText pass2 = new EditText(game);
				pass2.setHint("confirm password");
				pass2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				pass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				layout.addView(text1);
				layout.addView(text2);
				layout.addView(pass);
				layout.addView(text3);
				layout.addView(pass2);
				scroll.addView(layout);
				alert = new AlertDialog.Builder(game)
						.setView(scroll)
						.setTitle("Set Password")
						.setPositiveButton("Set", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dismiss();
							}
						})
						.show();
				// After the first layout pass, scrolls to the top so the intro is visible, then
				// requests focus on the scroll view.
				scroll.post(new Runnable() {
					@Override
					public void run() {
						scroll.fullScroll(ScrollView.FOCUS_UP);
						scroll.requestFocus();
					}
				});
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String passString = pass.getText().toString();
						String pass2String = pass2.getText().toString();
						// Validate the entered password.
						if (passString.length() == 0) {
							// The intro, two labels and two fields make five children. The error
							// slot is index 1, just under the intro, so a sixth child means an old
							// label there.
							if (layout.getChildCount() > 5) {
								layout.removeViewAt(1);
							}
							TextView error = new TextView(game);
							error.setText("Please enter a password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 1);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if (pass2String.length() == 0) {
							if (layout.getChildCount() > 5) {
								layout.removeViewAt(1);
							}
							TextView error = new TextView(game);
							error.setText("Please re-type your password");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 1);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else if (!passString.equals(pass2String)) {
							if (layout.getChildCount() > 5) {
								layout.removeViewAt(1);
							}
							TextView error = new TextView(game);
							error.setText("The passwords you've entered don't match");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 1);
							scroll.fullScroll(ScrollView.FOCUS_UP);
						} else {
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.changePassword(new AccountService.PasswordRequest(null, passString))
									.enqueue(new Callback<User>() {
										@Override
										public void onResponse(Call<User> call, Response<User> response) {
											progress.dismiss();
											// On success the form closes, the confirmation is
											// queued, then the caller gets the same call and
											// response. On a non-2xx response or a failure the
											// caller's callback is never invoked.
											if (response.isSuccessful()) {
												dismiss();
												passChanged();
												callback.onResponse(call, response);
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<User> call, Throwable t) {
											t.printStackTrace();
											progress.dismiss();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	public void passChanged() {
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder(game).setTitle("Password Changed!")
						.setMessage("You're password has been successfully changed!")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dismiss();
							}
						})
						.show();
			}
		});
	}
	
	/**
	 * Lets the user pick a username right after a social sign-in, choosing between two string
	 * resources by the facebook flag. The field is pre-filled with defaultName.
	 */
	public void setUsername(final boolean facebook, final String defaultName, final LoginScreen screen) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				String message = facebook ? game.getString(R.string.fb_created) : game.getString(R.string.twt_created);
				final LinearLayout layout = new LinearLayout(game);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				final EditText userName = new EditText(game);
				userName.setHint("username");
				userName.setText(defaultName);
				layout.addView(userName);
				alert = new AlertDialog.Builder( game )
						.setView(layout)
						.setTitle("Success!")
						.setMessage(message)
						.setPositiveButton("Set Username", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setOnCancelListener(new OnCancelListener(){
							public void onCancel(DialogInterface arg0){
								game.parseHelper.logOut();
							}
						}).show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						final String username = userName.getText().toString();
						// Validate the entered username.
						if( username.length() == 0 ){
							// The layout holds only the username field, so a second child is the
							// old error label.
							if( layout.getChildCount() > 1 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("Please enter a username");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
						} else{
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.setUserName(username)
									.enqueue(new Callback<User>() {
										@Override
										public void onResponse(Call<User> call, Response<User> response) {
											loadFinish();
											if (response.isSuccessful()) {
												// Closes the dialog before the screen is told, so
												// the screen can open its own dialogs afterwards.
												dismiss();
												screen.success();
											} else if (response.code() == 409) {
												// 409 is read as a username that is already taken.
												// The dialog stays open for another name.
												if (layout.getChildCount() > 1) {
													layout.removeViewAt(0);
												}
												TextView error = new TextView(game);
												error.setText("Sorry, this username is already taken");
												error.setTextColor(Color.RED);
												error.setTextSize(17f);
												layout.addView(error, 0);
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<User> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Asks for an email address and sends it to the update endpoint. On success it closes,
	 * notifies the caller and shows an "Email Set!" confirmation. The intro string is read on the
	 * calling thread before the UI work is posted.
	 */
	public void setEmail(final Callback<User> callback){
		final String txt = game.getString(R.string.email_set);
		game.runOnUiThread(new Runnable(){
			public void run(){
				final LinearLayout layout = new LinearLayout(game);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView text = new TextView(game);
				// The intro row is added only when the string is not null, so the layout has
				// either two or three children, and count records which.
				if(txt != null){
					text.setText(txt);
					text.setTextSize(18f);
					layout.addView(text);
				}
				TextView text2 = new TextView(game);
				text2.setText("Enter your email address:");
				final EditText email = new EditText(game);
				email.setHint("email");
				email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				layout.addView(text2);
				layout.addView(email);
				// count is fixed here, before any error label exists, and all later index
				// arithmetic depends on it.
				final int count = layout.getChildCount();
				alert = new AlertDialog.Builder(game)
					.setView(layout)
					.setTitle("Change Email")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					})
					.show();
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String emailEntered = email.getText().toString().toLowerCase();
						// Validate the entered email.
						if( emailEntered.length() == 0 ){
							// The error label goes at count - 2, just above the "Enter your email"
							// label. With the intro, count is 3, so index 1. Without it, count is
							// 2, so index 0. More than count children means an older label sits at
							// that index.
							if( layout.getChildCount() > count ){
								layout.removeViewAt(count - 2);
							}
							TextView error = new TextView(game);
							error.setText("Please enter an email address");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, count - 2);
						} else{
							progress.show();
							game.getRetrofit()
									.create(AccountService.class)
									.updateEmail(emailEntered)
									.enqueue(new Callback<User>() {
										@Override
										public void onResponse(Call<User> call, Response<User> response) {
											loadFinish();
											if (response.isSuccessful()) {
												// Order matters: the form closes, the caller reacts,
												// then the confirmation is posted and takes over
												// alert.
												dismiss();
												callback.onResponse(call, response);
												emailChanged("Email Set!", "Your email has been set!");
											} else if (response.code() == 409) {
												// 409 is read as the email already belonging to
												// another account and is shown inline at the same
												// index rule.
												if (layout.getChildCount() > count) {
													layout.removeViewAt(count - 2);
												}
												TextView error = new TextView(game);
												error.setText("There is already an account linked to this email address");
												error.setTextColor(Color.RED);
												error.setTextSize(17f);
												layout.addView(error, count - 2);
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<User> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											networkError();
										}
									});
						}
					}
				});
			}
		});		
	}
	
	/**
	 * Simple one-button notice with the given title and message, closed through dismiss().
	 */
	public void emailChanged(final String title, final String msg) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder(game).setTitle(title)
					.setMessage(msg)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					})
					.show();
			}
		});
	}
	
	/**
	 * Rename prompt for player i. It is not posted to the UI thread, and the current screen must
	 * be a PlayerEditScreen or the cast throws.
	 */
	public void editPlayer( final int i ){
		final Round round = ((PlayerEditScreen)game.getCurrentScreen()).round;
		final EditText input = new EditText(game);
		final GameState state = game.getState();
		// The current name is shown only as a hint, so the field starts empty.
		input.setHint(round.players.get(i).name);
		alert = new AlertDialog.Builder(game)
			.setView(input)
			.setTitle("Edit Player " + (i + 1))
			.setMessage("Rename player:")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Names are uppercased and cut to 9 characters. For example "abcdefghijk"
					// becomes "ABCDEFGHI". An empty entry returns early and the old name stays.
					String name = input.getText().toString().toUpperCase();
					if( name.length() > 9 ){
						name = name.substring( 0, 9 );
					} else if( name.length() == 0 ){
						return;
					}
					// The name goes into both the round's player list and the game state at the
					// same index i, so both stay in step.
					round.players.get(i).name = name;
					state.plyrNames[ i ] = name;
				}
			})
			.setNegativeButton("Cancel", game)
			.show();
	}
	
	/**
	 * Names a custom game mode and saves it. The current screen must be a CustomSaveScreen.
	 */
	public void editOptions( final int i ){
		// Callers pass an id offset by 20. For example i = 22 stores the name in slot 2 of
		// gameState.names.
		final int num = i - 20;
		final EditText input = new EditText(game);
		final CustomSaveScreen screen = (CustomSaveScreen)game.getCurrentScreen();
		input.setHint("My Game Mode");
		alert = new AlertDialog.Builder(game)
			.setView(input)
			.setTitle("Save Game Mode")
			.setMessage("Choose a name for this game mode")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String name = input.getText().toString().toUpperCase();
					// Names are uppercased and cut to 15 characters. An empty entry falls back to
					// "MY GAME MODE" rather than cancelling, unlike editPlayer.
					if( name.length() > 15 ){
						name = name.substring( 0, 15 );
					} else if( name.length() == 0 ){
						name = "MY GAME MODE";
					}
					screen.gameState.names[ num ] = name;
					// Saved only after the name is stored, so the mode is written with its new
					// name.
					screen.saveMode();
				}
			})
			.setNegativeButton("Cancel", game)
			.show();
	}
	
	/**
	 * Sets the deck's wild-card count on the current CustomDeckScreen's options.
	 */
	public void editWilds(){
		final GameOptions options = ((CustomDeckScreen)game.getCurrentScreen()).options;
		final EditText input = new EditText(game);
		input.setSingleLine();
		// The number input type has no signed flag, so the keyboard offers digits only.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSingleLine();
		alert = new AlertDialog.Builder(game)
			.setView(input)
			.setTitle("Wild Cards")
			.setMessage("Choose the number of wild cards in the deck (max. 50)")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String text = input.getText().toString();
					// An empty entry leaves the count unchanged.
					if( text.length() == 0 ){
						return;
					}
					try{
						// Values over 50 are capped, so 75 becomes 50. Input too large for an int
						// throws NumberFormatException, and the count stays as it was.
						int num = Integer.parseInt( text );
						num = num > 50 ? 50 : num;
						options.numWilds = num;
					} catch( NumberFormatException e ){
						return;
					}
				}
			})
			.setNegativeButton("Cancel", game)
			.show();
	}
	
	/**
	 * Same flow as editWilds but writes numSkips, with the same cap of 50.
	 */
	public void editSkips(){
		final GameOptions options = ((CustomDeckScreen)game.getCurrentScreen()).options;
		final EditText input = new EditText(game);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSingleLine();
		alert = new AlertDialog.Builder(game)
			.setView(input)
			.setTitle("Skip Cards")
			.setMessage("Choose the number of skip cards in the deck (max. 50)")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String text = input.getText().toString();
					if( text.length() == 0 ){
						return;
					}
					try{
						int num = Integer.parseInt( text );
						num = num > 50 ? 50 : num;
						options.numSkips = num;
					} catch( NumberFormatException e ){
						return;
					}
				}
			})
			.setNegativeButton("Cancel", game)
			.show();
	}
	
	/**
	 * Sets the length of one meld on the current EditPhaseScreen.
	 */
	public void editLength( final int i ){
		final EditPhaseScreen screen = (EditPhaseScreen)game.getCurrentScreen();
		final EditText input = new EditText(game);
		// Callers pass an id offset by 10. For example i = 12 edits meld 2, which also appears in
		// the title.
		final int meld = i - 10;
		input.setSingleLine();
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setSingleLine();
		alert = new AlertDialog.Builder(game)
			.setView(input)
			.setTitle("Meld " + meld + " Length")
			.setMessage("Choose the length of Meld " + meld + " (min. 2, max. 10)")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String text = input.getText().toString();
					if( text.length() == 0 ){
						return;
					}
					try{
						// The length is clamped to 2..10: "1" becomes 2 and "25" becomes 10. An
						// unparsable entry changes nothing.
						int val = Integer.parseInt( text );
						if( val > 10 ){
							val = 10;
						} else if( val < 2 ){
							val = 2;
						}
						screen.setContract( meld, val );
					} catch( NumberFormatException e ){
						return;
					}
				}
			})
			.setNegativeButton("Cancel", game)
			.show();
	}
	
	/**
	 * Three-button prompt whose buttons all go to the game activity's listener, which tells them
	 * apart by the which argument. It is not posted, so it must be called on the UI thread.
	 */
	public void promptRating() {
		alert = new AlertDialog.Builder(game)
			.setTitle(R.string.popup_title)
			.setMessage(R.string.popup_msg)
			.setPositiveButton(R.string.popup_btn1, game)
			.setNeutralButton(R.string.popup_btn2, game)
			.setNegativeButton(R.string.popup_btn3, game)
			.show();
	}
	
	public void promptUpdate() {
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder(game)
						.setTitle(R.string.update_title)
						.setMessage(R.string.update_msg)
						.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent goToMarket = new Intent(Intent.ACTION_VIEW);
								// Builds a market URI for the running package, so the store opens
								// on this app's own page.
								goToMarket.setData(Uri.parse("market://details?id=" + game.getPackageName()));
								try {
									// With no app that handles the market URI the user gets a
									// toast instead of a crash.
									game.startActivity(goToMarket);
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(game, "There is no app store installed.", Toast.LENGTH_SHORT).show();
								}
								// The activity finishes whether or not a store opened, so updating
								// always leaves the game.
								game.finish();
							}
						})
						.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Declining or backing out both leave online mode. Only the button
								// path also calls dismiss().
								game.exitOnlineMode();
								dismiss();
							}
						})
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								game.exitOnlineMode();
							}
						})
						.show();
			}
		});
	}
	
	/**
	 * Name search prompt. The entry is uppercased and passed to the scroller, and an empty entry
	 * is passed on as well.
	 */
	public void searchFriends(final FriendScroller scroller) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				LinearLayout layout = new LinearLayout(game);
				layout.setOrientation(LinearLayout.VERTICAL);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				final EditText userName = new EditText(game);
				userName.setHint("name");
				layout.addView(userName);
				alert = new AlertDialog.Builder( game )
					.setView(layout)
					.setTitle("Search")
					.setMessage("Enter the name to search for")
					.setPositiveButton("Search", new DialogInterface.OnClickListener(){
						// Set in the builder, so this button closes the dialog on click without
						// any validation.
						public void onClick(DialogInterface dialog, int which) {
							String name = userName.getText().toString().toUpperCase();
							scroller.search( name );
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismiss();
						}
					})
					.show();
			}
		});
	}
	
	public void networkError(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				// No dialog is shown once the activity is finishing, since it could not be
				// attached to a window that is going away.
				if( !game.isFinishing() ){
					alert = new AlertDialog.Builder(game).setTitle("Network Error")
							.setMessage(R.string.net_error_mess)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									dismiss();
								}
							})
							.show();
				}
			}
		});
	}
	
	/**
	 * Like networkError, but both the OK button and a back-cancel also take the game out of online
	 * mode.
	 */
	public void networkErrorKickOut(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				if( !game.isFinishing() ){
					alert = new AlertDialog.Builder(game).setTitle("Network Error")
							.setMessage(R.string.net_error_mess)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									game.exitOnlineMode();
									dismiss();
								}
							})
							.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface arg0) {
									game.exitOnlineMode();
									dismiss();
								}
							})
							.show();
				}
			}
		});
	}
	
	/**
	 * One-button error notice whose message comes from a string resource.
	 */
	public void communicationError(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder( game ).setTitle("Facebook Error")
					.setMessage(R.string.fb_error_msg)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					})
					.show();
			}
		});
	}
	
	public void linkError(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder( game ).setTitle("Link Error")
					.setMessage("Sorry, that account is already linked to a different user")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					})
					.show();
			}
		});	
	}
	
	public void gameLimit(){
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder( game ).setTitle("Game Limit")
					.setMessage(R.string.limit_msg)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
						}
					})
					.show();
			}
		});
	}
	
	/**
	 * Invites a player by username. The lookup result is checked against the current user before
	 * the player is added to the screen.
	 */
	public void inviteUsername( final CreateGameScreen screen ) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				final LinearLayout layout = new LinearLayout(game);
				layout.setOrientation(LinearLayout.VERTICAL);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				final EditText userName = new EditText(game);
				userName.setHint("username");
				layout.addView(userName);
				alert = new AlertDialog.Builder(game)
					.setView(layout)
					.setTitle("Find By Username")
					.setMessage(R.string.invite_user)
					.setPositiveButton("Invite", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismiss();
						}
					})
					.show();
				
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Usernames are lowercased before lookup, while searchFriends uppercases
						// its input.
						String username = userName.getText().toString().toLowerCase();
						if( username.equals("") ){
							// The layout holds only the username field, so a second child is the
							// previous error label.
							if( layout.getChildCount() > 1 ){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("You must enter a username");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
						} else{
							progress.show();
							game.getRetrofit()
									.create(UserService.class)
									.getByUserName(username)
									.enqueue(new Callback<User>() {
										@Override
										public void onResponse(Call<User> call, Response<User> response) {
											loadFinish();
											if (response.isSuccessful()) {
												User user = response.body();
												// Compares the found account's id with the signed-in
												// user's id so the user cannot add themselves.
												if (user.getId() == User.getCurrentUserId(game)) {
													if (layout.getChildCount() > 1) {
														layout.removeViewAt(0);
													}
													TextView error = new TextView(game);
													error.setText("You can't invite yourself!");
													error.setTextColor(Color.RED);
													error.setTextSize(17f);
													layout.addView(error, 0);
												} else {
													// Adds the player to the game being created and
													// closes this dialog.
													screen.addPlayer(user);
													dismiss();
												}
											} else if (response.code() == 404) {
												// 404 is read as no account with that username. The
												// dialog stays open.
												if (layout.getChildCount() > 1) {
													layout.removeViewAt(0);
												}
												TextView error = new TextView(game);
												error.setText("No account found with that name");
												error.setTextColor(Color.RED);
												error.setTextSize(17f);
												layout.addView(error, 0);
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<User> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Invites a player by email. An unknown address leads to sendEmail, which offers to email an
	 * invitation.
	 */
	public void inviteEmail( final CreateGameScreen screen ) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				final LinearLayout layout = new LinearLayout(game);
				layout.setOrientation(LinearLayout.VERTICAL);
				int padding = game.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
				layout.setPadding(padding, padding, padding, padding);
				final EditText emailEditText = new EditText(game);
				emailEditText.setHint("email");
				emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
				layout.addView(emailEditText);
				alert = new AlertDialog.Builder(game).setView(layout)
					.setTitle("Find By Email")
					.setMessage(R.string.invite_email)
					.setPositiveButton("Invite", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dismiss();
						}
					})
					.show();
				
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						final String email = emailEditText.getText().toString().toLowerCase();
						if(email.equals("")){
							if(layout.getChildCount() > 1){
								layout.removeViewAt(0);
							}
							TextView error = new TextView(game);
							error.setText("You must enter an email address");
							error.setTextColor(Color.RED);
							error.setTextSize(17f);
							layout.addView(error, 0);
						} else {
							progress.show();
							game.getRetrofit()
									.create(UserService.class)
									.getByEmail(email)
									.enqueue(new Callback<User>() {
										@Override
										public void onResponse(Call<User> call, Response<User> response) {
											loadFinish();
											if (response.isSuccessful()) {
												User user = response.body();
												if (user.getId() == User.getCurrentUserId(game)) {
													if (layout.getChildCount() > 1) {
														layout.removeViewAt(0);
													}
													TextView error = new TextView(game);
													error.setText("You can't invite yourself!");
													error.setTextColor(Color.RED);
													error.setTextSize(17f);
													layout.addView(error, 0);
												} else {
													screen.addPlayer(user);
													dismiss();
												}
											} else if (response.code() == 404) {
												if (layout.getChildCount() > 1) {
													layout.removeViewAt(0);
												}
												// hide() rather than dismiss keeps the invite dialog
												// so "No Thanks" in sendEmail can show it again.
												// alert still points at it because sendEmail only
												// writes alert2.
												alert.hide();
												sendEmail(email);
											} else {
												networkError();
											}
										}

										@Override
										public void onFailure(Call<User> call, Throwable t) {
											t.printStackTrace();
											loadFinish();
											networkError();
										}
									});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Prompt shown while the invite dialog is hidden. It is built directly, so it must run on the
	 * UI thread, as it does from the Retrofit callback in inviteEmail.
	 */
	public void sendEmail(final String email) {
		alert2 = new AlertDialog.Builder(game)
			.setTitle("Email Not Found")
			.setMessage(R.string.send_invite)
			.setPositiveButton("Send Invite", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String url = game.getString(R.string.paid_web_url);
					User user = User.getCachedCurrentUser(game);
					// A missing cached user gives an empty name. The name is HTML-escaped because
					// it is inserted into a template that goes through Html.fromHtml.
					String username = TextUtils.htmlEncode(user == null ? "" : user.getUserName());
					String body = game.getString(R.string.email_body, username);
					SpannableStringBuilder sb = new SpannableStringBuilder();
					sb.append(Html.fromHtml(body));
					// The URL's position in the rendered text differs from its index in the raw
					// template, so the code subtracts 3 plus the name length. For example, a URL
					// at raw index 120 with a 3-character name gives a span starting at 114 and
					// running url.length() characters.
					int startIndex = body.indexOf(url) - 3 - username.length();
					URLSpan span = new URLSpan(url);
					sb.setSpan(span, startIndex, startIndex + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
					intent.putExtra(Intent.EXTRA_SUBJECT, game.getString(R.string.email_subj));
					// The Spanned text carries the URLSpan, so the link can stay clickable in mail
					// apps that keep styled text.
					intent.putExtra(Intent.EXTRA_TEXT, sb);
					// FLAG_ACTIVITY_NEW_TASK lets the chooser start from this listener.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						game.startActivity(Intent.createChooser(intent, "Send email..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(game, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
					// Both dialogs are closed after a send attempt, so the user returns to the
					// create-game screen.
					alert2.dismiss();
					alert.dismiss();
				}
			})
			.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Declining re-shows the hidden invite dialog, keeping the entered email, then
					// closes this prompt.
					alert.show();
					alert2.dismiss();
				}
			})
			.show();
	}
	
	/**
	 * Offers to report a settings-screen failure by email. The intent carries a fixed recipient
	 * and subject but no body.
	 */
	public void settingsError( final VerifyError e ) {
		game.runOnUiThread(new Runnable(){
			public void run(){
				alert = new AlertDialog.Builder( game ).setTitle("Uh Oh")
					.setMessage("Something went wrong opening the settings. Would you like to send us "
							+ "an email to report the error?")
					.setPositiveButton("Report", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							final Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "reports@mail.example" });
							intent.putExtra(Intent.EXTRA_SUBJECT, "Settings Screen Error");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								game.startActivity(Intent.createChooser(intent, "Send email..."));
							} catch (ActivityNotFoundException ex) {
								Toast.makeText(game, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton("No Thanks", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// The prompt itself is in alert, so this closes it. Report leaves the
							// dialog to the automatic close of builder buttons.
							alert.dismiss();
						}
					}).show();
			}
		});
	}
	
	/**
	 * Static so nested listeners can close the current dialog. Some dialog must already have been
	 * assigned to alert before this is called.
	 */
	public static void dismiss(){
		alert.dismiss();
	}
}
