/*
 * Holds four public options; by default mutual authentication and integrity are on, while target
 * mapping and delegation are off.
 */
package LorlaTec;

class ToggleFlags
{
    public boolean mutualAuthentication;
    public boolean integrity;
    public boolean useTargetMapping;
    public boolean delegation;

    public ToggleFlags()
    {
        useTargetMapping = false;
        mutualAuthentication = true;
        integrity = true;
        delegation = false;
    }
}
