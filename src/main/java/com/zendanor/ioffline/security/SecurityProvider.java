package com.zendanor.ioffline.security;

import android.content.Context;

/**
 * Gives the app's {@link Security} module.
 */
public class SecurityProvider {

	/**
	 * @param context any context of the app
	 * @param mode the mode of the module's preferences (0, Context.MODE_PRIVATE, in every caller)
	 */
	public static Security getSecurityModule(Context context, int mode) {
		return new Security(context, mode);
	}
}
