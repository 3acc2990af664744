/*
 * Payment outcome callbacks that TanZiPayActivity's handler calls once per result before it
 * closes.
 */
package com.tz.sdk.listener;

public interface PayListener
{
	public void onPaySuccess();

	public void onPayCancel();
}
