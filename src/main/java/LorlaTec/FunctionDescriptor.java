/*
 * Describes a callable function: evaluating it on arguments within a context, building a
 * column-source call from argument sources, and reporting its name, argument bounds and flags.
 */
package LorlaTec;

public interface FunctionDescriptor
{
	public Object invoke 		(EvaluationContext context, Object[] args) 	throws Exception;
	public SchemaColumnSource createCall 	(SchemaColumnSource[] args) 				throws Exception;
	public String getName();
	public int getArgCount();
	public int getMinArgs();
	public int getMaxArgs();
	public boolean isVarArgs();
	public boolean isVolatile();
	public boolean isPure();
}
