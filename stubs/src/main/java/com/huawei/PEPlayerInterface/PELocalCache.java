// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): where and how long streamed data is cached.
package com.huawei.PEPlayerInterface;

public class PELocalCache {
    public String cacheDir;
    public int cacheTime;
}
