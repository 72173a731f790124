/*
 * Contract for a request that gathers string fields and files for upload, each keyed by its
 * parameter name.
 */
package com.galberex.cn.net;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    void addStringUpload(String param, String value);
    void addFileUpload(String param, File file);
    Map<String,String> getStringUploads();
    Map<String, File> getFileUploads();
}
