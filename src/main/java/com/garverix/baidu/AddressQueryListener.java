package com.garverix.baidu;

import android.view.View;

/**
 * Address lookup result of the mark info screen: stores the address and its status (1 for text,
 * 2 for none) on the bound mark, shows it, then drops the resolver.
 */
final class AddressQueryListener implements AddressCallback {
	private MarkInfoActivity activity;

	AddressQueryListener(MarkInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAddressResolved(String address) {
		// A null or blank address gets status 2, so whitespace alone counts as no address.
		int status = (address != null && !address.trim().equals("")) ? 1 : 2;
		if (address != null) {
			address = address.trim();
		}
		// Only the mark kind being shown is updated. With none of them, only the save and the
		// display run.
		if (activity.isExtendMark()) {
			activity.markExtend.setAddressStatus(status);
			activity.markExtend.setAddress(address);
		} else if (activity.isPhotoMark()) {
			activity.photoMark.setAddressStatus(status);
			activity.photoMark.setAddress(address);
		} else if (activity.isWayMark()) {
			activity.wayMark.setAddressStatus(status);
			activity.wayMark.setAddress(address);
		}
		activity.saveMark();
		if (status == 1) {
			activity.addressText.setText(address);
			activity.queryAddrIcon.setVisibility(View.GONE);
		} else {
			// On failure the query icon is shown again.
			activity.addressText.setText(R.string.track_popup_get_address_error);
			activity.queryAddrIcon.setVisibility(View.VISIBLE);
		}
		// The resolver is released and dropped after every result, whether or not it failed.
		if (activity.addressResolver != null) {
			activity.addressResolver.release();
		}
		MarkInfoActivity.clearAddressResolver(activity);
	}
}
