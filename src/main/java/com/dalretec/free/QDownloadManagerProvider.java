/*
 * Adds nothing to FileProvider; all file-sharing behavior is inherited.
 */
package com.dalretec.free;

import android.support.v4.content.FileProvider;

public class QDownloadManagerProvider extends FileProvider {
}
