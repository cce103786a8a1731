/*
 * Base for bridges that look up a service from the Framework singleton, using the service and
 * interface names that subclasses supply.
 */
package com.sdk.commplatform.impl.odin;

import android.util.Log;

import com.elrotec.framework.foundation.Framework;

public abstract class BaseServiceBridge {

	/**
	 * Synchronous lookup: logs both names under the "scsc" tag, then returns whatever Framework
	 * finds, which the caller casts.
	 */
	protected Object getService() {
		Log.d("scsc", "getService()");
		Log.d("scsc", "getServiceName() = " + getServiceName() + ", getInterfaceName() = " + getInterfaceName());
		return Framework.getInstance().findService(getServiceName(), getInterfaceName());
	}

	/**
	 * Asynchronous form: the result goes to the given listener instead of being returned.
	 */
	protected void getService(Framework.OnServiceFindListener onServiceFindListener) {
		Framework.getInstance().findService(getServiceName(), getInterfaceName(), onServiceFindListener);
	}

	protected abstract String getServiceName();
	
	protected abstract String getInterfaceName();
}
