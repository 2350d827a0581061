package com.lordara.cpv.manager;

/**
 * <tt>CertStatusManager</tt> 를 생성할 때 알고리즘별 <tt>CertStatusManagerSpi</tt> 에 전달되는 파라미터.
 */
public interface CertStatusManagerParameters {
}
