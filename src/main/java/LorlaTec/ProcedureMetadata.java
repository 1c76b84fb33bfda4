package LorlaTec;

/** A procedure of a source: a row of its sys_procedures. */
class ProcedureMetadata extends ResultRow
{
}
