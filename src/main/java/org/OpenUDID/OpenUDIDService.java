/*
 * Bound service where each bind hands out a new binder reading this service's preferences.
 */
package org.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDIDService extends Service
{
	@Override
	public IBinder onBind(final Intent intent)
	{
		return new OpenUDIDBinder(this);
	}
}
