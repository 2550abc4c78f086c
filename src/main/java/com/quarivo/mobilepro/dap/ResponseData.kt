package com.quarivo.mobilepro.dap

/** The body of a report response (a PDF export or an e-mailed copy), or null when it failed. */
typealias ResponseData = okhttp3.ResponseBody
