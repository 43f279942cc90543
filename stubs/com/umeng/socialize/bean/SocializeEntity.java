// Stand-in for the older Umeng social share API (a share service): what a finished share reports.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
