/*
 * Checked exception that carries only a message and adds no fields of its own.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }
}
