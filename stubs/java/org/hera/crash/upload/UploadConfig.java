// Stand-in for the crash SDK's upload settings (org.hera.crash), which cannot be had.
package org.hera.crash.upload;

public class UploadConfig {
    public String product;
    public String version;
    public String channel;
}
