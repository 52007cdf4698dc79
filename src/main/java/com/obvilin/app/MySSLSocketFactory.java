package com.obvilin.app;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, not from the factory
 * built by super.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

  /**
   * getInstance can throw NoSuchAlgorithmException, which is why the constructor declares it.
   */
  SSLContext sslContext = SSLContext.getInstance("TLS");

  public MySSLSocketFactory(KeyStore truststore) 
   throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
    super(truststore);
    // null trust managers: use the platform's default certificate validation
    sslContext.init(null, null, null);
  }



    /**
     * Layers TLS over an existing socket, e.g. one opened through a proxy, and checks the host
     * name against the certificate as the parent does.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                               throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().
            createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket()
                               throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
