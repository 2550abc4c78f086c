package com.quarivo.mobilepro.dap.ui.summery

import android.os.Build

fun FormSummeryFragment.exportPdfIfAllowed() {
    // Without content or an attached context, nothing is exported and no permission is requested.
    val content = formDataWithContent ?: return
    if (context == null) return
    // From API 33 on the export runs without asking for the file permission
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) doExportPDF(content)
    else if (isFilePermissionGranted()) doExportPDF(content) else requestFilePermission()
}
