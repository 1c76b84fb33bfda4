package LorlaTec;

/** The statements of one sync block of an updategram, in order. */
class SyncBlock extends java.util.ArrayList<SyncStatement>
{
}
