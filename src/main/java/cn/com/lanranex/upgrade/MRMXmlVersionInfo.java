/*
 * Holds the version string that MRMXmlParseUtils.parseXml reads from the first matching App
 * element.
 */
package cn.com.lanranex.upgrade;

public class MRMXmlVersionInfo {

    private String version; // 服务器上的版本号

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
