package LorlaTec;

import java.util.List;

class MultiSyncCommand extends SqlCommand
{
  @Override
  protected void prepare()
    throws Exception
  {
  }

  @Override
  protected QueryResult postProcess(QueryResult paramQueryResult)
    throws Exception
  {
    return paramQueryResult;
  }

  @Override
  protected QueryResult execute()
    throws Exception
  {
    BatchExecutor localBatchExecutor = null;

    StatementInfo localStatementInfo = this.command.getStatementInfo();
    SyncBlockParser localSyncBlockParser = new SyncBlockParser(localStatementInfo.getSqlText());

    StringBuilder localStringBuilder = new StringBuilder();

    int i = 1;

    SyncBlock[] arrayOfSyncBlock = localSyncBlockParser.getBlocks();

    if ((arrayOfSyncBlock.length > 1) && (!isMultipleSyncsEnabled().booleanValue())) {
      throw CrmErrorMessages.newException("ExecutionException", "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", new Object[0]);
    }

    int j = 0;
    ValueConverter localValueConverter = this.context.getValueConverter();

    for (SyncBlock localSyncBlock : arrayOfSyncBlock) {
      try {
        if (localSyncBlock.size() == 1)
        {
          // a single statement is executed directly
          SyncStatement localSyncStatement = localSyncBlock.get(0);

          String str = localSyncStatement.toSql(DialectResolver.resolve(getStatementContext().getProviderName()));
          List localList = localSyncStatement.parameters;

          this.parameters.clear();

          for (SyncParameter localParameter : (List<SyncParameter>)localList) {
            int k = XsdTypes.toSqlType(localParameter.typeName);
            Object localObject = localValueConverter.convert(localParameter.value, k, 0);
            this.parameters.add(new Parameter(localParameter.name, localObject));
          }

          QueryResult localQueryResult = null;

          try
          {
            localQueryResult = executeQuery(str, this.parameters);
            if (localQueryResult.getUpdateCount() > 0) {
              j += localQueryResult.getUpdateCount();
            }
          }
          finally {
            if (localQueryResult != null)
              localQueryResult.close();
          }
        }
        else
        {
          // several statements are collected into one batch
          for (int k = 0; k < localSyncBlock.size(); k++) {
            SqlStatement localSqlStatement = SqlStatement.parse(localSyncBlock.get(k).getStatementText());

            if (localBatchExecutor == null) {
              localBatchExecutor = this.context.createBatch(localSqlStatement.getTableName());
            }
            List localList1 = localSyncBlock.get(k).parameters;

            this.parameters.clear();

            for (SyncParameter localParameter : (List<SyncParameter>)localList1) {
              int m = XsdTypes.toSqlType(localParameter.typeName);
              Object localObject = localValueConverter.convert(localParameter.value, m, 0);
              this.parameters.add(new Parameter(localParameter.name, localObject));
            }

            localBatchExecutor.addBatch(localSqlStatement, this.parameters);
          }
        }
      }
      catch (Exception localException) {
        if (localStringBuilder.length() > 0) {
          localStringBuilder.append(System.getProperty("line.separator"));
        }
        localStringBuilder.append("Sync[" + i + "]: " + ExceptionMessages.messageOf(localException));
      }

      if (localBatchExecutor != null) {
        int[] arrayOfInt = localBatchExecutor.getUpdateCounts();
        if (arrayOfInt != null)
          for (int i1 = 0; i1 < arrayOfInt.length; i1++) {
            Exception localException1 = localBatchExecutor.getError(i1);
            if (localException1 == null) {
              j += arrayOfInt[i1];
            } else {
              if (localStringBuilder.length() > 0) {
                localStringBuilder.append(System.getProperty("line.separator"));
              }
              localStringBuilder.append("Sync[" + i + "]: " + ExceptionMessages.messageOf(localException1));
            }
          }
      }
      i++;
    }

    if (localStringBuilder.length() > 0) {
      throw CrmErrorMessages.newException("ExecutionException", "Updategrams error: {0}", new Object[] { localStringBuilder.toString() });
    }

    return new ResultBuilder(this.context, null).setUpdateCount(j).build();
  }

  private QueryResult executeQuery(String paramString, ParameterList paramParameterList)
    throws Exception
  {
    QueryResult localQueryResult = new QueryExecutor().prepare(this.context, 1, paramString).run(paramParameterList);
    return localQueryResult;
  }

  private Boolean isMultipleSyncsEnabled() throws CrmException {
    String str = this.context.getProperty("enablemultipesyncs");

    return Boolean.valueOf((str == null) || (str.length() <= 0) || (StringUtil.toBoolean(str, false)));
  }
}
