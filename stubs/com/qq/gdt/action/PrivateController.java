// Stand-in for the GDT action SDK's PrivateController (ad SDK): what the app lets the SDK read.
package com.qq.gdt.action;

public interface PrivateController {
    boolean isCanUsePhoneState();

    String getDevImei();
}
