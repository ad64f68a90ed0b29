/*
 * Stand-in for the store billing library (not product code): the payment gateways and their
 * plug-ins.
 */
package jp.naver.common.android.billing;

public enum PG {
    GOOGLE;

    private Object plugin;

    public Object getPlugin() {
        return plugin;
    }

    public void setPlugin(Object plugin) {
        this.plugin = plugin;
    }
}
