/*
 * Socket factory for the https scheme of TradeServerClient's Apache HTTP client. It makes TLS
 * sockets from a context that trusts the platform's default CAs through DelegatingTrustManager.
 * After each connect or layering it checks the peer certificate against the host with the client's
 * strict hostname verifier. The SSL context is built on first use and reused by the instance.
 */
package com.android.huawei.pay.install;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {
   final TradeServerClient client;
   private SSLContext sslContext;

   TlsSocketFactory(TradeServerClient client) {
      this.client = client;
      this.sslContext = null;
   }

   /**
    * Any failure, including a trust manager that cannot be built, is rethrown as IOException
    * carrying only the message, so callers see an ordinary connection error.
    */
   private static SSLContext createTlsContext() throws IOException {
      try {
         SSLContext context = SSLContext.getInstance("TLS");
         context.init(null, new TrustManager[]{new DelegatingTrustManager()}, null);
         return context;
      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }
   }

   private SSLContext getSslContext() throws IOException {
      if(this.sslContext == null) {
         this.sslContext = createTlsContext();
      }

      return this.sslContext;
   }

   @Override
   public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams httpParams) throws IOException, UnknownHostException, ConnectTimeoutException {
      int connTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
      int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);
      InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
      SSLSocket sslSocket = null;
      if(socket != null) {
         sslSocket = (SSLSocket)socket;
      } else {
         sslSocket = (SSLSocket)this.createSocket();
      }

      if(localAddress != null || localPort > 0) {
         // A local address with a negative port binds to port 0, letting the system choose one.
         if(localPort < 0) {
            localPort = 0;
         }

         InetSocketAddress localSocketAddress = new InetSocketAddress(localAddress, localPort);
         sslSocket.bind(localSocketAddress);
      }

      sslSocket.connect(remoteAddress, connTimeout);
      // The verify call below reads the TLS session, starting the handshake if needed. On a name
      // mismatch it throws, which fails the request.
      sslSocket.setSoTimeout(soTimeout);
      // Check that the server certificate belongs to the requested host
      client.hostnameVerifier.verify(host, sslSocket);
      return sslSocket;
   }

   @Override
   public Socket createSocket() throws IOException {
      return this.getSslContext().getSocketFactory().createSocket();
   }

   @Override
   public boolean equals(Object obj) {
      // Any two instances compare equal and share one hash code, so they count as the same
      // factory.
      return obj != null && obj.getClass().equals(this.getClass());
   }

   @Override
   public int hashCode() {
      return TlsSocketFactory.class.hashCode();
   }

   @Override
   public boolean isSecure(Socket socket) throws IllegalArgumentException {
      // Every socket is reported secure, since this factory only makes TLS sockets.
      return true;
   }

   @Override
   public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
      Socket sslSocket = this.getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
      client.hostnameVerifier.verify(host, (SSLSocket) sslSocket);
      return sslSocket;
   }
}
