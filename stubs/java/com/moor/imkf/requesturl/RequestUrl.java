// Stand-in for 7moor customer service's RequestUrl (not served): picks the 7moor server cluster;
// the stand-in talks to none.
package com.moor.imkf.requesturl;

public class RequestUrl {
    public static final int TENCENT_REQUEST = 1;

    public static void setRequestBasic(int requestBasic) {
    }
}
