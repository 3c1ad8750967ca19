package com.elvadex.smartalarm.billing;

/**
 * The outcome of a billing call: a response code, 0 for success, and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		// Only response 0 counts as success; every other code, negative ones included, is a
		// failure.
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
