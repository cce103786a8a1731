package com.elrotec.framework.proxy;

import com.elrotec.framework.foundation.ProxyActivityBase;

/**
 * The activity that hosts plugin activities; ProxyManager finds it by name and the manifest
 * declares it.
 */
public class ProxyActivity extends ProxyActivityBase {
}
