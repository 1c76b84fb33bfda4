/*
 * Rewrites filter expression trees bottom-up, keeping each node as is unless a child changed, and
 * rebuilding only the nodes on a changed path. Change is detected by reference identity, so a hook
 * returns the very object it received to mean no change. rewrite stores the input, runs
 * rewriteExpression and keeps the result for getResult, while rewriteExpression hands column
 * mappings and conditions to per-kind hooks that subclasses override; the default hooks return
 * their input. The mode field records which kind of tree started the walk and is switched to
 * FORMULA while function arguments are rewritten.
 */
package LorlaTec;

abstract class FilterRewriter
{
	/**
	 * Moves away from NONE only once, on the first column or condition met; rewrite does not set
	 * it back.
	 */
	protected RewriteMode mode;
	protected TreeContext input;
	private TreeContext output;
	
	protected FilterRewriter() {
		this.mode = RewriteMode.NONE;
	}
	
	// Returns true when the rewritten expression differs from the input.
	protected boolean rewrite(final TreeContext filter) throws Exception {
		this.input = filter;
		this.output = this.rewriteExpression(this.input);
		// Identity test: a newly built but equal tree still counts as changed.
		return this.output != this.input;
	}
	
	protected TreeContext getResult() {
		return this.output;
	}
	
	/**
	 * Anything that is neither a column mapping nor a condition passes through unchanged.
	 */
	protected TreeContext rewriteExpression(final TreeContext expression) throws Exception {
		TreeContext result = expression;
		if (expression instanceof ColumnMapping) {
			if (this.mode == RewriteMode.NONE) {
				this.mode = RewriteMode.COLUMNS;
			}
			result = this.rewriteColumnExpression((ColumnMapping)expression);
		}
		else if (expression instanceof Condition) {
			if (this.mode == RewriteMode.NONE) {
				this.mode = RewriteMode.CRITERIA;
			}
			result = this.rewriteCondition((Condition)expression);
		}
		return result;
	}
	
	protected ColumnMapping rewriteColumnExpression(final ColumnMapping column) throws Exception {
		ColumnMapping result = column;
		if (column instanceof ColumnReference) {
			result = this.rewriteSimpleColumn((ColumnReference)column);
		}
		else if (column instanceof AggregateFunction) {
			result = this.rewriteFormulaColumn((AggregateFunction)column);
		}
		else if (column instanceof WrappedNode) {
			result = this.rewriteWrappedColumn((WrappedNode)column);
		}
		else if (column instanceof AggregateFunction) {
			result = this.rewriteGroupColumn((AggregateFunction)column);
		}
		else if (column instanceof AggregateFunction) {
			result = this.rewriteFunctionColumn((AggregateFunction)column);
		}
		return result;
	}
	
	protected ColumnMapping rewriteSimpleColumn(final ColumnReference column) throws Exception {
		return column;
	}
	
	/**
	 * Saves and restores mode around the arguments so hooks see FORMULA only inside this function;
	 * a new function is built only if at least one argument came back as a different object.
	 */
	protected ColumnMapping rewriteFormulaColumn(final AggregateFunction column) throws Exception {
		final CloneableList<TreeContext> args = new CloneableList<TreeContext>();
		final RewriteMode prevMode = this.mode;
		this.mode = RewriteMode.FORMULA;
		boolean changed = false;
		for (final TreeContext expr : column.getParameters()) {
			final TreeContext arg = this.rewriteExpression(expr);
			changed |= arg != expr;
			args.add(arg);
		}
		this.mode = prevMode;
		return changed ? new AggregateFunction(column.getName(), column.getAlias(), args) : column;
	}
	
	/**
	 * The wrapped node must be a BinaryExpression or the cast throws ClassCastException; both
	 * sides are always rewritten before deciding whether to rebuild.
	 */
	protected ColumnMapping rewriteWrappedColumn(final WrappedNode column) throws Exception {
		final BinaryExpression wrapped = (BinaryExpression)column.getNode();
		BinaryExpression result = wrapped;
		final TreeContext left = wrapped.getLeft();
		final TreeContext right = wrapped.getRight();
		final TreeContext newLeft = this.rewriteExpression(left);
		final TreeContext newRight = this.rewriteExpression(right);
		if (newLeft != left || newRight != right) {
			result = new BinaryExpression(wrapped.getOperator(), newLeft, newRight);
		}
		if (result != wrapped) {
			return new WrappedNode(column.getAlias(), result);
		}
		return column;
	}
	
	protected ColumnMapping rewriteFunctionColumn(final AggregateFunction column) throws Exception {
		return column;
	}
	
	protected ColumnMapping rewriteGroupColumn(final AggregateFunction column) throws Exception {
		return column;
	}
	
	/**
	 * Comparisons get both sides rewritten and negations their operand, keeping operator, modifier
	 * and option; any other condition is returned as is.
	 */
	protected Condition rewriteCondition(final Condition criteria) throws Exception {
		if (criteria instanceof TreeNodeBase) {
			final TreeNodeBase comparison = (TreeNodeBase)criteria;
			final TreeContext originalLeft = comparison.getLeft();
			final TreeContext left = this.rewriteExpression(originalLeft);
			final TreeContext right = comparison.getRight();
			final TreeContext newRight = this.rewriteExpression(right);
			if (left != originalLeft || newRight != right) {
				return new TreeNodeBase(left, comparison.getOperator(), comparison.getModifier(), newRight, comparison.getOption());
			}
		}
		else if (criteria instanceof TreeNodeBase) {
			final TreeNodeBase comparison = (TreeNodeBase)criteria;
			final TreeContext originalLeft = comparison.getLeft();
			final TreeContext left = this.rewriteExpression(originalLeft);
			final TreeContext right = comparison.getRight();
			final TreeContext newRight = this.rewriteExpression(right);
			if (left != originalLeft || newRight != right) {
				return new TreeNodeBase(left, comparison.getOperator(), comparison.getModifier(), newRight, comparison.getOption());
			}
		}
		else if (criteria instanceof NegatedCondition) {
			final NegatedCondition negation = (NegatedCondition)criteria;
			final TreeContext operand = this.rewriteExpression(negation.getNegatedExpression());
			if (operand != negation.getNegatedExpression()) {
				return new NegatedCondition(operand);
			}
		}
		return criteria;
	}
	
	/**
	 * Context of the current walk, readable by hooks.
	 */
	public static enum RewriteMode
	{
		NONE, 
		COLUMNS, 
		FORMULA, 
		CRITERIA;
		
		/**
		 * values already returns a fresh array, so callers can change the result without affecting
		 * the enum.
		 */
		public static RewriteMode[] copyValues() {
			return values().clone();
		}
		
		/**
		 * Enum.valueOf throws IllegalArgumentException for a name matching no constant and
		 * NullPointerException for null.
		 */
		public static RewriteMode fromName(final String name) {
			return Enum.valueOf(RewriteMode.class, name);
		}
	}
}
