/*
 * Mutable record for one input device found by DeviceScanner, holding its name, Uniq address,
 * vendor and product ids and the event and player ids given to it; toString formats these as
 * labelled lines.
 */
package com.galbevan.prj.lib.data;

public class BFDevice {
	private String name;
	private String mac;
	private int state;
	private int eventId;
	private int playerId;
	private String vendorId;
	private String productId;
	private int type;
	/**
	 * True when the bus line matched a vendor and product pair in DeviceIdTable; scanAllDevices
	 * also lists unmatched blocks with this false.
	 */
	private boolean bfDevice;
	public boolean isBFDevice() {
		return bfDevice;
	}
	public void setBFDevice(boolean bfDevice) {
		this.bfDevice = bfDevice;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getEventId() {
		return eventId;
	}
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	@Override
	public final String toString() {
		return "name: " + name + "\naddress: " + mac + "\nvendor: "
				+ vendorId + "\nproduct: " + productId + "\nplayer id: "
				+ playerId + "\nstate: " + state;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public String getVendorId() {
		return vendorId;
	}
	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
