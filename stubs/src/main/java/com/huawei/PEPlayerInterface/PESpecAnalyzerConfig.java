// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the spectrum analyser visualisation's settings.
package com.huawei.PEPlayerInterface;

public class PESpecAnalyzerConfig {
    public int bands;
}
