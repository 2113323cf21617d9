// Stand-in for the Kuaishou monitor SDK's OAIDProxy (ad SDK): where TurboAgent asks for the OAID.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
