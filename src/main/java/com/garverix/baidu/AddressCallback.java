package com.garverix.baidu;

/**
 * Gets the address text of a lookup, or null when it failed.
 */
public interface AddressCallback {
	void onAddressResolved(String address);
}
