// Stand-in for the old Umeng social SDK's platform/account pair (SNSPair): no platform account exists here, so none is ever made.
package com.umeng.socialize.bean;

public class SNSPair {
}
