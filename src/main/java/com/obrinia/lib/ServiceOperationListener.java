/*
 * Callback pair for ServiceOperation; one of the two runs for each beforeExcute call.
 */
package com.obrinia.lib;

/**
 * Receives the reply of a ServiceOperation on the UI thread; tag is the one given to beforeExcute.
 */
public interface ServiceOperationListener {

	public void ServiceconnectionFinish(String reply, String tag);

	public void ServiceconnectionFail(String tag);
}
