/*
 * Serializable holder for one Wi-Fi access point's id, name, password, host and port, all stored
 * as strings behind plain getters and setters.
 */
package com.cyvetro.parentportal2.entities;

import java.io.Serializable;

public class WifiAccessPoint implements Serializable{
	private String id;
	private String accessPointName;
	private String accessPointPassword;
	private String nmHost;
	private String nmPort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Accessor names differ from field names: name maps to accessPointName, host to nmHost and
	 * port to nmPort.
	 */
	public String getName() {
		return accessPointName;
	}

	public void setName(String name) {
		this.accessPointName = name;
	}

	public String getAccessPointPassword() {
		return accessPointPassword;
	}

	public void setAccessPointPassword(String accessPointPassword) {
		this.accessPointPassword = accessPointPassword;
	}
	
	public String getHost() {
		return nmHost;
	}

	public void setHost(String host) {
		this.nmHost = host;
	}

	public String getPort() {
		return nmPort;
	}

	public void setPort(String port) {
		this.nmPort = port;
	}	
}
