// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the picture's rotation.
package com.huawei.PEPlayerInterface;

public class PERotation {
    public int rotZ;
}
