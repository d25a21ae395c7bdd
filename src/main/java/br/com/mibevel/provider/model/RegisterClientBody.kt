package br.com.mibevel.provider.model

/**
 * Body of the register, update and external login requests. It carries the client fields, so
 * CorporateProfileFieldsView.fillClientData can fill it like any ClientData.
 */
class RegisterClientBody : ClientData()
