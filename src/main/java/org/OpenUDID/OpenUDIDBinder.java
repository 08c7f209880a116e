/*
 * Answers every binder transaction, whatever its code, by echoing back the first int of the
 * request and then the string stored under OpenUDID.PREF_KEY in the service's private preferences,
 * or null when nothing is saved.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

final class OpenUDIDBinder extends Binder {

	final OpenUDIDService service;

	OpenUDIDBinder(OpenUDIDService service)
	{
		this.service = service;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	{
		SharedPreferences prefs = this.service.getSharedPreferences(OpenUDID.PREFS_NAME, Context.MODE_PRIVATE);
		reply.writeInt(data.readInt());
		reply.writeString(prefs.getString(OpenUDID.PREF_KEY, null));
		return true;
	}
}
