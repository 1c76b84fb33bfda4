package LorlaTec;

import java.util.ArrayList;

/** The entries a ConfigStore loads, saves and deletes together. */
public class ConfigCollection extends ArrayList<ConfigEntry> {
}
