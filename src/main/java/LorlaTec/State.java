package LorlaTec;

/** What SessionStateChecker finds of a persisted session: reusable, absent (or of other settings), expired, or unreadable. */
public enum State
{
  Valid, NotFound, Expired, Unknown
}
