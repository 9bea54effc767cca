/*
 * Starts a gRPC server on a configured port that exposes JDEServiceImpl behind an interceptor,
 * then blocks until the server shuts down.
 */
package com.dalrilio.jde.jdeconnectorserver.mainserver;

import com.dalrilio.jde.jdeconnector.services.JDEServiceImpl;
import com.dalrilio.jde.jdeconnectorserver.configuration.ServerConfiguration;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerInterceptors;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDERestServer {

  private static final Logger logger = LoggerFactory.getLogger(JDERestServer.class);
  private ServerConfiguration cfg;

  public JDERestServer(ServerConfiguration cfg) {
    this.cfg = cfg;
  }

  /**
   * Starts the server on the port given as the first argument.
   */
  public static void main(String[] args) throws IOException, InterruptedException {
    // A missing argument throws ArrayIndexOutOfBoundsException and a non-numeric one throws
    // NumberFormatException before any server is built.
    new JDERestServer(new ServerConfiguration(Integer.parseInt(args[0]))).startServer();
  }

  public void startServer() throws IOException, InterruptedException {
    UnknownStatusDescriptionInterceptor unknownStatusDescriptionInterceptor
            = new UnknownStatusDescriptionInterceptor(Arrays.asList(IllegalArgumentException.class));
    JDEServiceImpl jdeService = new JDEServiceImpl();
    // The configuration reaches the service before the server is built, so it is in place before
    // the first call.
    jdeService.setConfiguracion(cfg);
    Server server
            = ServerBuilder
            .forPort(cfg.getPortServicio())
            .addService(ServerInterceptors
                    .intercept(jdeService,
                            unknownStatusDescriptionInterceptor))
            .build();
    logger.info("*-------------------------------------*");
    logger.info("*   Starting SB1 Microservice 1.0.0   *");
    // start() binds the port and throws IOException if it cannot, for example when the port is
    // already in use.
    server.start();
    logger.info("*   SB1 Microservice started!         *");
    logger.info("*-------------------------------------*");
    // Blocks the calling thread until the server terminates, so main never returns while the
    // server runs.
    server.awaitTermination();

  }

}
