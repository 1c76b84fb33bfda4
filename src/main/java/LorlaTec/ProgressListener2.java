/*
 * Callback that receives progress as a coded message, a message tied to an expression, or
 * expression details.
 */
package LorlaTec;

public interface ProgressListener2
{
	public void reportCode(int code, String message);
	public void reportMessage(String message,String expr);
	public void reportDetail(String expr, String purpose,int transformation);
}
