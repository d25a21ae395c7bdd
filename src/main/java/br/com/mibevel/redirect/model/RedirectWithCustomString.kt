/*
 * Pairs a Redirect with an optional string, which may be null.
 */
package br.com.mibevel.redirect.model

import br.com.mibevel.provider.model.Redirect

data class RedirectWithCustomString(var redirect: Redirect, var string: String?)
