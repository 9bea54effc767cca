package com.dalrilio.jde.jdeconnectorserver.configuration;

/**
 * What the gRPC server is started with: the port it listens on.
 */
public class ServerConfiguration {

  private final int portServicio;

  public ServerConfiguration(int portServicio) {
    this.portServicio = portServicio;
  }

  public int getPortServicio() {
    return portServicio;
  }
}
