// Stand-in for the crash handler library com.netease.androidcrashhandler (the called members only):
// called while a crash is handled, before the report is posted.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
