package com.elrotec.framework.proxy;

import com.elrotec.framework.foundation.ProxyServiceBase;

/**
 * One of the pooled services that host plugin services; ProxyManager finds it by name and the
 * manifest declares it.
 */
public class ProxyService2 extends ProxyServiceBase {
}
