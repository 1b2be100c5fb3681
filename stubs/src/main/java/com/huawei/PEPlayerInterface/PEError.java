// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the player's last error: its code and description.
package com.huawei.PEPlayerInterface;

public class PEError {
    public int code;
    public String spec;

    public PEError(int code, String spec) {
        this.code = code;
        this.spec = spec;
    }
}
