package app.dap.landing

/** The form session state, the same one the form screen keeps. */
typealias FormSession = unnamed.FormSessionHelper
