package br.com.mibevel.provider.model

/**
 * Body of the PIN authentication request (ClientService.loginPin).
 */
class ResetPassword
