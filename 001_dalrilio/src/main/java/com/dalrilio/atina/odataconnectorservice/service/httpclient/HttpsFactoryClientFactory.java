/*
 * Builds Apache HttpClient instances for Olingo's OData client that connect over TLS and share one
 * cookie store seeded from the constructor's cookie list. Each create() call registers a TLS
 * socket factory for the request URI's scheme and port, wraps it in a single-connection manager
 * and attaches the shared store. Because the store is shared, cookies that any client receives are
 * seen by clients created later.
 */
package com.dalrilio.atina.odataconnectorservice.service.httpclient;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.olingo.client.core.http.DefaultHttpClientFactory;
import org.apache.olingo.commons.api.ex.ODataRuntimeException;
import org.apache.olingo.commons.api.http.HttpMethod;

public class HttpsFactoryClientFactory
    extends DefaultHttpClientFactory {

  /**
   * One store for the factory's lifetime; every client returned by create() is given this same
   * instance.
   */
  final CookieStore cookieStore;

  public HttpsFactoryClientFactory(List<Cookie> cookies) {
    cookieStore= new BasicCookieStore();
    
    // A null list throws NullPointerException here, and an empty list leaves the store empty.
    if (!cookies.isEmpty())
      for (Cookie ck:cookies){
        BasicClientCookie cookie = new BasicClientCookie(ck.getName(), ck.getValue());
        cookie.setVersion(0);
        cookie.setDomain(ck.getDomain());
        cookie.setPath(ck.getPath());
        cookieStore.addCookie(ck);
      }
  }

  @Override
  public DefaultHttpClient create(HttpMethod method, URI uri) {
    TrustStrategy defaultTrustStrategy = null;
    SchemeRegistry registry = new SchemeRegistry();
    SSLSocketFactory ssf = null;
    try {
      ssf = new SSLSocketFactory(defaultTrustStrategy, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    } catch (NoSuchAlgorithmException ex) {
      // Any of the four checked failures while building the TLS socket factory is rethrown as the
      // unchecked ODataRuntimeException, so create() can keep a signature that declares none of
      // them.
      throw new ODataRuntimeException(ex);
    } catch (KeyManagementException ex) {
      throw new ODataRuntimeException(ex);
    } catch (KeyStoreException ex) {
      throw new ODataRuntimeException(ex);
    } catch (UnrecoverableKeyException ex) {
      throw new ODataRuntimeException(ex);
    }
    
    // Only the request URI's own scheme name and port are registered with this socket factory. A
    // URI without a port gets the https default.
    registry.register(new Scheme(uri.getScheme(), uri.getPort() == -1 ? 443 : uri.getPort(), ssf));
    // BasicClientConnectionManager keeps a single connection, so one client serves one request at
    // a time.
    DefaultHttpClient httpClient = new DefaultHttpClient(new BasicClientConnectionManager(registry));
    httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
    // Attaching the shared store means cookies from earlier responses go out with this client's
    // requests.
    httpClient.setCookieStore(cookieStore);
    
    return httpClient;
  }
}
