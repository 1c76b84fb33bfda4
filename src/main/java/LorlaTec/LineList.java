package LorlaTec;

import java.util.ArrayList;

/** A list of lines or list items. */
public class LineList extends ArrayList<String> {
}
