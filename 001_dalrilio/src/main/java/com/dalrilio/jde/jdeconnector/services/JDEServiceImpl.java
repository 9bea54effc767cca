package com.dalrilio.jde.jdeconnector.services;

import com.dalrilio.jde.jdeconnectorserver.configuration.ServerConfiguration;

import io.grpc.BindableService;
import io.grpc.ServerServiceDefinition;

/**
 * The gRPC service the server publishes. No call in the project names a method of it, so it
 * publishes none.
 */
public class JDEServiceImpl implements BindableService {

  public static final String SERVICE_NAME = "jdeconnector.JDEService";

  private ServerConfiguration configuracion;

  public void setConfiguracion(ServerConfiguration configuracion) {
    this.configuracion = configuracion;
  }

  @Override
  public ServerServiceDefinition bindService() {
    return ServerServiceDefinition.builder(SERVICE_NAME).build();
  }
}
