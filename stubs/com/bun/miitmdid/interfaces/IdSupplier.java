// Stand-in for the device-id library's id holder: gives the OAID the helper worked out.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
