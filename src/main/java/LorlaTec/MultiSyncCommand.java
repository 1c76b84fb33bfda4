/*
 * Runs SQL text that parses into one or more sync blocks and returns only the total update count.
 * A block holding one statement is executed directly, and a block with several statements is added
 * to a batch. Failures are caught per block and collected as "Sync[n]: message" lines, so later
 * blocks still run. All collected failures are thrown together as one ExecutionException at the
 * end.
 */
package LorlaTec;

class MultiSyncCommand extends SqlCommand
{
  @Override
  protected void prepare()
    throws Exception
  {
  }

  @Override
  protected QueryResult postProcess(QueryResult result)
    throws Exception
  {
    return result;
  }

  @Override
  protected QueryResult execute()
    throws Exception
  {
    BatchExecutor batch = null;

    SyncBlockParser parser = new SyncBlockParser(this.command.getStatementInfo().getSqlText());

    StringBuilder errors = new StringBuilder();

    int blockNumber = 1;

    SyncBlock[] blocks = parser.getBlocks();

    // Several blocks are allowed only when the enable-multiple-syncs property is unset, empty or
    // true.
    if ((blocks.length > 1) && (!isMultipleSyncsEnabled().booleanValue())) {
      throw CrmErrorMessages.newException("ExecutionException", "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", new Object[0]);
    }

    int updateCount = 0;
    ValueConverter converter = this.context.getValueConverter();

    for (SyncBlock block : blocks) {
      try {
        if (block.size() == 1)
        {
          // a single statement is executed directly
          SyncStatement statement = block.get(0);

          // The statement is rendered for the SQL dialect of the current provider.
          String sql = statement.toSql(DialectResolver.resolve(getStatementContext().getProviderName()));

          // this.parameters is reused for every statement, so it is cleared before it is refilled.
          this.parameters.clear();

          for (SyncParameter parameter : statement.parameters) {
            // Each value is converted to the SQL type mapped from its XSD type name.
            int sqlType = XsdTypes.toSqlType(parameter.typeName);
            Object value = converter.convert(parameter.value, sqlType, 0);
            this.parameters.add(new Parameter(parameter.name, value));
          }

          QueryResult result = null;

          try
          {
            result = executeQuery(sql, this.parameters);
            // Only positive counts are added, so a result with no count leaves the total
            // unchanged.
            if (result.getUpdateCount() > 0) {
              updateCount += result.getUpdateCount();
            }
          }
          finally {
            // Closed in finally; the null check skips the close when executeQuery itself threw.
            if (result != null)
              result.close();
          }
        }
        else
        {
          // several statements are collected into one batch
          for (int k = 0; k < block.size(); k++) {
            SqlStatement sqlStatement = SqlStatement.parse(block.get(k).getStatementText());

            // The batch is created once, from the table name of the first batched statement.
            if (batch == null) {
              batch = this.context.createBatch(sqlStatement.getTableName());
            }

            this.parameters.clear();

            for (SyncParameter parameter : block.get(k).parameters) {
              int sqlType = XsdTypes.toSqlType(parameter.typeName);
              Object value = converter.convert(parameter.value, sqlType, 0);
              this.parameters.add(new Parameter(parameter.name, value));
            }

            batch.addBatch(sqlStatement, this.parameters);
          }
        }
      }
      catch (Exception ex) {
        // Messages are joined with the platform line separator; for example, a failure in the
        // second block adds "Sync[2]: ...".
        if (errors.length() > 0) {
          errors.append(System.getProperty("line.separator"));
        }
        errors.append("Sync[" + blockNumber + "]: " + ExceptionMessages.messageOf(ex));
      }

      // Batch results are read entry by entry: successful entries add their count, and failed ones
      // add a Sync message.
      if (batch != null) {
        int[] counts = batch.getUpdateCounts();
        if (counts != null)
          for (int n = 0; n < counts.length; n++) {
            Exception error = batch.getError(n);
            if (error == null) {
              updateCount += counts[n];
            } else {
              if (errors.length() > 0) {
                errors.append(System.getProperty("line.separator"));
              }
              errors.append("Sync[" + blockNumber + "]: " + ExceptionMessages.messageOf(error));
            }
          }
      }
      blockNumber++;
    }

    if (errors.length() > 0) {
      throw CrmErrorMessages.newException("ExecutionException", "Updategrams error: {0}", new Object[] { errors.toString() });
    }

    return new ResultBuilder(this.context, null).setUpdateCount(updateCount).build();
  }

  private QueryResult executeQuery(String sql, ParameterList parameters)
    throws Exception
  {
    return new QueryExecutor().prepare(this.context, 1, sql).run(parameters);
  }

  private Boolean isMultipleSyncsEnabled() throws CrmException {
    String value = this.context.getProperty("enablemultipesyncs");

    // Example: null or "" gives true, "false" gives false, and "true" gives true.
    return Boolean.valueOf((value == null) || (value.length() <= 0) || (StringUtil.toBoolean(value, false)));
  }
}
