package com.quarivo.mobilepro.dap.ui.formdata

/** The image editor's shared view model, as the form screen names it. */
typealias ImageEditorViewModel = app.editor.LoginViewModelHolder
