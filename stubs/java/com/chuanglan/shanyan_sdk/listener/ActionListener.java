// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk), which no registry serves: a status report.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int tag, int code, String result);
}
