package com.dalrilio.atina.odataconnectorservice.service.httpclient;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Posts JSON over HTTPS; the cookies the server sets stay in the context's cookie store, so the
 * caller can hand them on to the OData client.
 */
public class HttpsClient {

  private final HttpClientContext context = HttpClientContext.create();
  private final CloseableHttpClient httpClient;

  public HttpsClient() {
    context.setCookieStore(new BasicCookieStore());
    httpClient = HttpClients.custom().setDefaultCookieStore(context.getCookieStore()).build();
  }

  public CloseableHttpResponse execute(String url, String json) throws IOException {
    HttpPost post = new HttpPost(url);
    post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
    return httpClient.execute(post, context);
  }

  public HttpClientContext getContext() {
    return context;
  }

  public void close() throws IOException {
    httpClient.close();
  }
}
