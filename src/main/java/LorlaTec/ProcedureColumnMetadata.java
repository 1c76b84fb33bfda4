package LorlaTec;

/** A parameter of a procedure: a row of its source's sys_procedureparameters. */
class ProcedureColumnMetadata extends ResultRow
{
}
