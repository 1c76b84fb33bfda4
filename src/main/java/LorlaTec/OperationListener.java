package LorlaTec;

public interface OperationListener
{
	void onStart(final Operation p0);
	
	void onStop(final Operation p0);
	
	void onPause(final Operation p0);
	
	void onSuccess(final Operation p0, final OperationResult p1);
	
	void onCancel(final Operation p0, final OperationResult p1);
	
	void onFailure(final Operation p0, final OperationResult p1, final Exception p2);
}
