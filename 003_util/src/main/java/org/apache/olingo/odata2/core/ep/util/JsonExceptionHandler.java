package org.apache.olingo.odata2.core.ep.util;

import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonExceptionHandler {
  private static final Logger LOG = LoggerFactory.getLogger(JsonExceptionHandler.class);

  /**
   * Static helpers only; never instantiated.
   */
  private JsonExceptionHandler() {}

  /**
   * Logs the original, raw {@link Exception} and throws a new
   * {@link EntityProviderException} with the message reference {@link EntityProviderException#MALFORMED_JSON}.
   * 
   * @param exception raw exception
   * @throws EntityProviderException always
   */
  public static void handle(Exception exception) throws EntityProviderException {
    // The thrown exception carries no cause, so this log entry is the only record of the
    // underlying failure.
    LOG.error("JSON deserialization failed.", exception);
    throw new EntityProviderException(EntityProviderException.MALFORMED_JSON);
  }
}
