// Stand-in for the Umeng share SDK: content for one share platform.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
