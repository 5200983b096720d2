// Stand-in for the Umeng share SDK: the share session passed to listeners (nothing is read from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
