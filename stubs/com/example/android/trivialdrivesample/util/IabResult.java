// Stand-in for the in-app billing helper's result, part of a store service that is not rebuilt here.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	static final int OK = 0;
	static final int USER_CANCELED = 1;

	final int response;
	final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
