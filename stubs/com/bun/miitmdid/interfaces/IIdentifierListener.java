// Stand-in for the device-id library's result listener: told whether ids are supported and handed the ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onIdsResult(boolean supported, IdSupplier supplier);
}
