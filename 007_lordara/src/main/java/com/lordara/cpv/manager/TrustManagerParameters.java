package com.lordara.cpv.manager;

/**
 * <tt>TrustManager</tt> 를 생성할 때 알고리즘별 <tt>TrustManagerSpi</tt> 에 전달되는 파라미터.
 *
 * @see com.lordara.cpv.manager.impl.DefaultTrustManagerParameters
 * @see com.lordara.cpv.manager.impl.LdapTrustManagerParameters
 */
public interface TrustManagerParameters {
}
