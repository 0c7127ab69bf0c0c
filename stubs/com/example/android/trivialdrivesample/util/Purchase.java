// Stand-in for the in-app billing helper's purchase, part of a store service that is not rebuilt here.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
