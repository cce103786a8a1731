/*
 * Base listener that receives an int result code with typed data, and also carries an optional
 * string result and a destroyed flag that destroy() sets.
 */
package com.sdk.commplatform;

public abstract class CallbackListener<T> {
	
	private String mResult;
	
	public String getResult() {
		return mResult;
	}

	public void setResult(String mResult) {
		this.mResult = mResult;
	}

    private boolean destroy = false;
    public abstract void callback(final int result, T data);
	public void destroy() {
		destroy = true;
	}
	
	public boolean isDestroy(){
		return destroy;
	}
}
