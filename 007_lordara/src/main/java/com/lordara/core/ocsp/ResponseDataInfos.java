package com.lordara.core.ocsp;

/**
 * The status data ResponseInfoManager gathers from a response.
 */
public class ResponseDataInfos {

    public ResponseDataInfos() {
    }
}
