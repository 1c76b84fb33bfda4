package LorlaTec;

import java.sql.ParameterMetaData;
import java.util.List;

/**
 * The parameters of a prepared statement, all inputs: a parameter that names a column of the
 * statement's table takes that column's type, size and nullability, any other its own SQL type.
 */
public class PreparedParameterMetaDataImpl extends ParameterMetaDataImpl implements ParameterMetaData
{
  public PreparedParameterMetaDataImpl(List<Parameter> params, EntityMetadata metadata)
  {
    super(toCallableParameters(params, metadata));
  }

  private static CallableParameters toCallableParameters(List<Parameter> params, EntityMetadata metadata)
  {
    CallableParameters parameters = new CallableParameters();
    for (Parameter param : params)
    {
      String name = param.getName() != null && param.getName().startsWith("@") ? param.getName().substring(1) : param.getName();
      AttributeMetadata column = metadata == null ? null : metadata.getAttribute(name);
      if (column == null)
        column = new AttributeMetadata(param.getName(), param.getSqlType(), 0);
      parameters.add(column, parameterModeIn);
    }
    return parameters;
  }
}
