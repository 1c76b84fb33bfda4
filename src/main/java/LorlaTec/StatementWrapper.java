package LorlaTec;

/** A JDBC statement that holds a parsed SQL statement. */
public interface StatementWrapper
{
  /** The parsed statement; null when there is none. */
  SqlStatement getStatement();
}
