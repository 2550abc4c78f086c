package com.quarivo.mobilepro.dap.store.entities.metadata

/**
 * The token payload as NetworkUtils reads it: the permissions sit under its "authz" key.
 */
data class TokenPermissionsHolder(var authz: TokenPermissions?)
