/*
 * Callback interface that receives either a User or a text string.
 */
package com.c4m.sdk.callbacks;

import com.c4m.sdk.parsers.datamodels.User;

public interface UserTextCallback {
	void onUser(User user);
	void onText(String text);
}
