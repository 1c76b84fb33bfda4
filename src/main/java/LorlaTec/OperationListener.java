/*
 * Callback interface told when an Operation starts, stops or pauses and when it ends in success,
 * cancellation or failure, the last also receiving the exception.
 */
package LorlaTec;

public interface OperationListener
{
	void onStart(final Operation operation);
	
	void onStop(final Operation operation);
	
	void onPause(final Operation operation);
	
	void onSuccess(final Operation operation, final OperationResult result);
	
	void onCancel(final Operation operation, final OperationResult result);
	
	void onFailure(final Operation operation, final OperationResult result, final Exception error);
}
