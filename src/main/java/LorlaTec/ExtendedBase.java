package LorlaTec;

class ExtendedBase extends BaseEntry
{
}
