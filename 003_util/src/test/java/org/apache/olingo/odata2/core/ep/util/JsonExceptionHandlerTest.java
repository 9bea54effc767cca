/*
 * handle must turn an IllegalStateException into an EntityProviderException that carries
 * MALFORMED_JSON. If handle returns normally, fail throws an AssertionError, which the catch does
 * not take, so the test fails.
 */
package org.apache.olingo.odata2.core.ep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.junit.Test;

public class JsonExceptionHandlerTest {

  @Test
  public void handleThrowsMalformedJson() {
    try {
      JsonExceptionHandler.handle(new IllegalStateException("unexpected token"));
      fail("no exception thrown");
    } catch (EntityProviderException e) {
      assertEquals(EntityProviderException.MALFORMED_JSON, e.getMessageReference());
    }
  }
}
