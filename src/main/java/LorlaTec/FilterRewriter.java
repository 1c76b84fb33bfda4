package LorlaTec;

abstract class FilterRewriter
{
	protected RewriteMode mode;
	protected Expression input;
	private Expression output;
	
	protected FilterRewriter() {
		this.mode = RewriteMode.NONE;
	}
	
	// Returns true when the rewritten expression differs from the input.
	protected boolean rewrite(final Expression filter) throws Exception {
		this.input = filter;
		this.output = this.rewriteExpression(this.input);
		return this.output != this.input;
	}
	
	protected Expression getResult() {
		return this.output;
	}
	
	protected Expression rewriteExpression(final Expression expression) throws Exception {
		Expression result = expression;
		if (expression instanceof ColumnExpression) {
			if (this.mode == RewriteMode.NONE) {
				this.mode = RewriteMode.COLUMNS;
			}
			result = this.rewriteColumnExpression((ColumnExpression)expression);
		}
		else if (expression instanceof Condition) {
			if (this.mode == RewriteMode.NONE) {
				this.mode = RewriteMode.CRITERIA;
			}
			result = this.rewriteCondition((Condition)expression);
		}
		return result;
	}
	
	protected ColumnExpression rewriteColumnExpression(final ColumnExpression column) throws Exception {
		ColumnExpression result = column;
		if (column instanceof SimpleColumn) {
			result = this.rewriteSimpleColumn((SimpleColumn)column);
		}
		else if (column instanceof FormulaColumn) {
			result = this.rewriteFormulaColumn((FormulaColumn)column);
		}
		else if (column instanceof WrappedColumn) {
			result = this.rewriteWrappedColumn((WrappedColumn)column);
		}
		else if (column instanceof GroupColumn) {
			result = this.rewriteGroupColumn((GroupColumn)column);
		}
		else if (column instanceof FunctionColumn) {
			result = this.rewriteFunctionColumn((FunctionColumn)column);
		}
		return result;
	}
	
	protected ColumnExpression rewriteSimpleColumn(final SimpleColumn column) throws Exception {
		return column;
	}
	
	protected ColumnExpression rewriteFormulaColumn(final FormulaColumn column) throws Exception {
		final CloneableList<Expression> args = new CloneableList<Expression>();
		final RewriteMode prevMode = this.mode;
		this.mode = RewriteMode.FORMULA;
		for (final Expression expr : column.getArguments()) {
			args.add(this.rewriteExpression(expr));
		}
		this.mode = prevMode;
		return new FormulaColumn(column.getFunctionName(), column.getAlias(), args);
	}
	
	protected ColumnExpression rewriteWrappedColumn(final WrappedColumn column) throws Exception {
		final BinaryExpression wrapped = (BinaryExpression)column.getExpression();
		BinaryExpression result = wrapped;
		final Expression left = wrapped.getLeft();
		final Expression right = wrapped.getRight();
		final Expression newLeft = this.rewriteExpression(left);
		final Expression newRight = this.rewriteExpression(right);
		if (newLeft != left || newRight != right) {
			result = new BinaryExpression(wrapped.getOperator(), newLeft, newRight);
		}
		if (result != wrapped) {
			return new WrappedColumn(column.getAlias(), result);
		}
		return column;
	}
	
	protected ColumnExpression rewriteFunctionColumn(final FunctionColumn column) throws Exception {
		return column;
	}
	
	protected ColumnExpression rewriteGroupColumn(final GroupColumn column) throws Exception {
		return column;
	}
	
	protected Condition rewriteCondition(final Condition criteria) throws Exception {
		if (criteria instanceof ComparisonCondition) {
			final ComparisonCondition transformedCriteria = (ComparisonCondition)criteria;
			final Expression originalLeft = transformedCriteria.getLeft();
			final Expression left = this.rewriteExpression(originalLeft);
			final Expression right = transformedCriteria.getRight();
			final Expression newRight = this.rewriteExpression(right);
			if (left != originalLeft || newRight != right) {
				return new ComparisonCondition(left, transformedCriteria.getOperator(), newRight);
			}
		}
		else if (criteria instanceof ExtendedComparison) {
			final ExtendedComparison transformedCriteria2 = (ExtendedComparison)criteria;
			final Expression originalLeft = transformedCriteria2.getLeft();
			final Expression left = this.rewriteExpression(originalLeft);
			final Expression right = transformedCriteria2.getRight();
			final Expression newRight = this.rewriteExpression(right);
			if (left != originalLeft || newRight != right) {
				return new ExtendedComparison(left, transformedCriteria2.getOperator(), transformedCriteria2.getModifier(), newRight, transformedCriteria2.getOption());
			}
		}
		else if (criteria instanceof UnaryCondition) {
			final UnaryCondition transformedCriteria3 = (UnaryCondition)criteria;
			final Expression aggCriteria = this.rewriteExpression(transformedCriteria3.getOperand());
			if (aggCriteria != transformedCriteria3.getOperand()) {
				return new UnaryCondition(aggCriteria);
			}
		}
		return criteria;
	}
	
	public static enum RewriteMode
	{
		NONE, 
		COLUMNS, 
		FORMULA, 
		CRITERIA;
		
		public static RewriteMode[] copyValues() {
			return values().clone();
		}
		
		public static RewriteMode fromName(final String newName) {
			return Enum.valueOf(RewriteMode.class, newName);
		}
	}
}
