package com.qualevik.sdk.face.liveness;

public final class R {

	private R() {

	}

	public static final class string {

		public static final int opencv_license_title = 2131886576;
		public static final int opencv_license = 2131886575;

		private string() { }
	}
}
