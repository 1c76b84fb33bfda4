package LorlaTec;

/**
 * The candidate types a TypeDetector starts from (all by default), whether it tracks the longest value, whether a
 * currency may end with a percent sign, and the date formats (.NET patterns) it tries, else ValueParser's own.
 */
public class DetectorOptions
{
    public boolean mayBeBoolean = true;
    public boolean mayBeCurrency = true;
    public boolean mayBeTime = true;
    public boolean mayBeDate = true;
    public boolean mayBeDateTime = true;
    public boolean mayBeDouble = true;
    public boolean mayBeInteger = true;
    public boolean mayBeLong = true;
    public boolean trackLength = false;
    public boolean percentAllowed = false;
    public String[] formats = new String[0];
    public String formatHint = "";
}
