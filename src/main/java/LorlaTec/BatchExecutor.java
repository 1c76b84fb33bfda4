package LorlaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements run as a batch: getUpdateCounts runs those added since it last ran and gives their update counts;
 * getError(i) is the error of the i-th of them (its count is then 0).
 */
class BatchExecutor
{
  private final CommandContext context;
  private final List<SqlStatement> statements = new ArrayList<SqlStatement>();
  private final List<ParameterList> parameters = new ArrayList<ParameterList>();
  private Exception[] errors = new Exception[0];

  BatchExecutor(CommandContext context)
  {
    this.context = context;
  }

  void addBatch(SqlStatement statement, ParameterList values)
  {
    ParameterList copy = new ParameterList();
    copy.addAll(values);
    this.statements.add(statement);
    this.parameters.add(copy);
  }

  int[] getUpdateCounts()
  {
    int[] counts = new int[this.statements.size()];
    this.errors = new Exception[counts.length];
    for (int i = 0; i < counts.length; i++)
    {
      try
      {
        counts[i] = Math.max(0, this.context.execute(this.statements.get(i).getText(), this.parameters.get(i)).getUpdateCount());
      }
      catch (Exception ex)
      {
        this.errors[i] = ex;
      }
    }
    this.statements.clear();
    this.parameters.clear();
    return counts;
  }

  Exception getError(int index)
  {
    return index < this.errors.length ? this.errors[index] : null;
  }
}
