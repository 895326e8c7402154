/*
 * Plain holder for a code byte, a timestamp and an enabled flag; the class and all of its
 * accessors are final.
 */
package com.galbevan.prj.lib.data;

public final class ControlPacket {
	private byte code;
	private long timestamp;
	private boolean enabled;

	public final byte getCode() {
		return code;
	}

	public final void setCode(byte code) {
		this.code = code;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
