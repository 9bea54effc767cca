package com.dalrilio.jde.jdeconnectorserver.mainserver;

import io.grpc.ForwardingServerCall.SimpleForwardingServerCall;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import java.util.List;

/**
 * A call that closes with status UNKNOWN because of one of the given exceptions gets that
 * exception's message as its description, so the client sees why it failed.
 */
public class UnknownStatusDescriptionInterceptor implements ServerInterceptor {

  private final List<Class<? extends Throwable>> exceptions;

  public UnknownStatusDescriptionInterceptor(List<Class<? extends Throwable>> exceptions) {
    this.exceptions = exceptions;
  }

  @Override
  public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
          ServerCallHandler<ReqT, RespT> next) {
    return next.startCall(new SimpleForwardingServerCall<ReqT, RespT>(call) {
      @Override
      public void close(Status status, Metadata trailers) {
        Throwable cause = status.getCause();
        if (status.getCode() == Status.Code.UNKNOWN && cause != null
                && exceptions.stream().anyMatch(type -> type.isInstance(cause))) {
          status = status.withDescription(cause.getMessage());
        }
        super.close(status, trailers);
      }
    }, headers);
  }
}
