package com.dralatec.highway.lite.common;

/**
 * An interface representing an operation that could end either successfully or with failure.
 */
public interface Callback {
	/**
	 * Called when the operation completes successfully.
	 */
    void onSuccess();
    /**
     * Called when the operation fails.
     */
    void onFailure();
}
