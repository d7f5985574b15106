package com.dorvoria.longlongago.interfaceserver;

import com.dorvoria.longlongago.domain.HandleResult;

/**
 * Receiver of test-data requests. FirstActivity only sets it up; it sends no request yet, so the
 * class holds just the receiving end.
 */
public abstract class UploadDataTestService {

	/**
	 * Receives every outcome with the caller's what value.
	 */
	public abstract void handlerLoginInfo(HandleResult hr, int what);
}
