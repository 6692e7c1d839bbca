/*
 * Wrapper whose single field matches the reply's top-level version key.
 */
package com.belmerix.model;

/**
 * mversion/get 的返回：{"version":{...}}
 */
public class VersionObj {
	private Version version;

	public Version getVersion() {
		return version;
	}
}
