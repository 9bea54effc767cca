/*
 * Holds the protocol, host, port and service path of an OData endpoint and builds URL strings from
 * them. Each path getter makes a root URL from protocol, server and port with an empty file part,
 * then appends a slash and the path. The login and metadata getters add one more fixed segment
 * after that.
 */
package com.dalrilio.atina.odataconnector.internal.model;

import java.net.MalformedURLException;
import java.net.URL;

public class ODATAConnectionData {
    String protocol;
    String server;
    Integer port;
    String path;
    
    private static final String LOGIN_PATH = "Login";
    private static final String METADATA_PATH = "$metadata";

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    public String getBasePath() throws MalformedURLException {
        URL url = new URL(protocol, server, port, "");
        return url.toString() + "/" + path;
    }
    
    
    public String getLoginPath() throws MalformedURLException {
        URL url = new URL(protocol, server, port, "");
        return url.toString() + "/" + path + "/"+LOGIN_PATH;
    }
    
    public String getMetadataPath() throws MalformedURLException {
        URL url = new URL(this.protocol, server, this.port, "");
        return url.toString() + "/" + path + "/"+METADATA_PATH;
    }
    

    @Override
    public String toString() {
        return "ODATAConnectionData{" +
                "protocol=" + protocol +
                ", server=" + server +
                ", port=" + port +
                ", path=" + path +
                '}';
    }

}
