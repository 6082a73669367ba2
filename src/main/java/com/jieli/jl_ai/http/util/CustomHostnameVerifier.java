/*
 * Checks a TLS host name by handing it to the default verifier of HttpsURLConnection and returning
 * its answer unchanged.
 */
package com.jieli.jl_ai.http.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CustomHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
