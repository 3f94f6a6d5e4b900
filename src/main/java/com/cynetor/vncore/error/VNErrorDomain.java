/*
 * Maps string labels to error domain constants, with UnknownErrorDomain as the fallback for labels
 * that match no constant.
 */
package com.cynetor.vncore.error;

import com.cynetor.vncoredata.utils.Utils;

public enum VNErrorDomain {
    UnknownErrorDomain("unknown"),
    Cart2ValidationDomain("cart2.validation"),
    DisneyErrorDomain("disney"),
    ServerResponseErrorDomain("server.response"),
    ;

    private String label;

    /**
     * Linear scan with exact, case-sensitive equality: "disney" gives DisneyErrorDomain, while
     * "Disney", an unmatched label or one that Utils.Str.isEmpty rejects gives UnknownErrorDomain.
     */
    public static VNErrorDomain get(String label) {
        VNErrorDomain ret = UnknownErrorDomain;
        if (!Utils.Str.isEmpty(label)) {
            for (VNErrorDomain domain : VNErrorDomain.values()) {
                if (domain.getLabel().equals(label)) {
                    ret = domain;
                    break;
                }
            }
        }

        return ret;
    }

    public String getLabel() {
        return this.label;
    }

    VNErrorDomain(String label) {
        this.label = label;
    }

}
