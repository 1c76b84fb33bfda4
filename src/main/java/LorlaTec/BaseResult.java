package LorlaTec;

/** The base of the library's result types; each adds what it holds. */
class BaseResult
{
}
