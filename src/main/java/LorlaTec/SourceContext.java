package LorlaTec;

/** Where a system table reads what it lists from: the connection that runs the query. */
interface SourceContext
{
}
