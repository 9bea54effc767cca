/*
 * Stand-in: olingo-odata2-api 2.0.13, the newest release on Maven Central, has no
 * EntityProviderException.MALFORMED_JSON, which 003_util's JsonExceptionHandler throws.
 * This class takes the library's place in 003_util only, with just the members 003_util calls;
 * everything else comes from the real library (ODataMessageException, MessageReference).
 */
package org.apache.olingo.odata2.api.ep;

import org.apache.olingo.odata2.api.exception.MessageReference;
import org.apache.olingo.odata2.api.exception.ODataMessageException;

public class EntityProviderException extends ODataMessageException {
  private static final long serialVersionUID = 1L;

  public static final MessageReference MALFORMED_JSON =
      createMessageReference(EntityProviderException.class, "MALFORMED_JSON");

  public EntityProviderException(final MessageReference messageReference) {
    super(messageReference);
  }
}
