// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: where the ids are reported.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
