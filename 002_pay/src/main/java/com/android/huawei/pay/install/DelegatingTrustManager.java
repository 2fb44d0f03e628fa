/*
 * Wraps the first X509TrustManager from the platform's default TrustManagerFactory and forwards
 * client and server chain checks to it. TradeServerClient and TlsSocketFactory use it for their
 * TLS contexts.
 */
package com.android.huawei.pay.install;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Hands certificate checks to the platform's default X509 trust manager
final class DelegatingTrustManager implements X509TrustManager {
   private X509TrustManager delegate;

   public DelegatingTrustManager() throws Exception {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
      // A null KeyStore makes the factory use the platform's default set of trusted CA
      // certificates.
      tmf.init((KeyStore) null);
      TrustManager[] tms = tmf.getTrustManagers();

      // Only the first X509 manager is kept. If the factory returns none, delegate stays null and
      // both checks throw CertificateException for every chain.
      for(int i = 0; i < tms.length; ++i) {
         if(tms[i] instanceof X509TrustManager) {
            delegate = (X509TrustManager) tms[i];
            return;
         }
      }

   }

   public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      if (delegate == null) {
         throw new CertificateException("No X509TrustManager available");
      }
      delegate.checkClientTrusted(chain, authType);
   }

   public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      if (delegate == null) {
         throw new CertificateException("No X509TrustManager available");
      }
      delegate.checkServerTrusted(chain, authType);
   }

   public final X509Certificate[] getAcceptedIssuers() {
      // With no delegate, an empty array is returned, so no issuer is accepted.
      return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
   }
}
