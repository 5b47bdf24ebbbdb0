/*
 * Long-press handler for the password field: it empties the field and returns true to consume the
 * press.
 */
package cn.solvario.ui;

import android.view.View;

class PasswordClearListener implements View.OnLongClickListener {
	final LoginPage page;

	PasswordClearListener(LoginPage page) {
		this.page = page;
	}

	@Override
	public boolean onLongClick(View v) {
		page.passwordInput.setText(null);
		return true;
	}

}
