/*
 * Stand-in for AQuery's Facebook sign-in (com.androidquery.auth.FacebookHandle), which no served
 * AQuery holds. A sign-in service is not rebuilt here: auth() signs in at once, with no dialog,
 * and the Graph calls go over plain http, to the Graph stand-in of stubs/server.
 */
package com.androidquery.auth;

import android.app.Activity;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class FacebookHandle extends AccountHandle {

	private Activity act;
	private boolean authenticated = false;

	/**
	 * appId and permissions are dropped here, while AQuery's FacebookHandle keeps them for the
	 * sign-in request it makes.
	 */
	public FacebookHandle(Activity act, String appId, String permissions) {
		this.act = act;
	}

	@Override
	public boolean authenticated() {
		return authenticated;
	}

	@Override
	protected void auth() {
		authenticated = true;
		success(act);
	}

	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}

	@Override
	public String getNetworkUrl(String url) {
		return url.replaceFirst("^https:", "http:");
	}
}
