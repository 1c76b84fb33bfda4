/*
 * Implements the COS function with a double result: the cosine, in radians, of its argument, or
 * null when that argument is null.
 */
package LorlaTec;

public class CosineFunction extends FunctionBase {

    public CosineFunction() {
        super("COS", java.sql.Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate( EvaluationContext context, Object[] args )
        throws Exception {
        checkArgs( args );

        if ( isNull(args[0]) ) return null;

        return java.lang.Math.cos( NumberUtils.toDouble(args[0], 0.0));
    }
}
